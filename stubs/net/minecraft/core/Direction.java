// Stand-in for net.minecraft.core.Direction of Minecraft
package net.minecraft.core;

public enum Direction {
}
