// Stand-in for net.minecraft.world.level.block.Blocks of Minecraft
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    public static final Block f_50091_ = new Block();
}
