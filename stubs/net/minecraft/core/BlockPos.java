// Stand-in for net.minecraft.core.BlockPos of Minecraft
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
