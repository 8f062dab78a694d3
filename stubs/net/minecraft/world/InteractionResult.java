// Stand-in for net.minecraft.world.InteractionResult of Minecraft
package net.minecraft.world;

public enum InteractionResult { SUCCESS }
