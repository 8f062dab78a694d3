// Stand-in for net.minecraft.world.level.block.state.BlockState of Minecraft
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean m_60713_(Block other) { return block == other; }
}
