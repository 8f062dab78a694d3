// Stand-in for net.minecraft.world.level.block.Block of Minecraft
package net.minecraft.world.level.block;

public class Block {
}
