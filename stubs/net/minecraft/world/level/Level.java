// Stand-in for net.minecraft.world.level.Level of Minecraft
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess() {};

    public final boolean f_46443_;
    public final Map<BlockPos, Block> blocks = new HashMap<>();
    /** Entities other than players: dropped items and mobs. */
    public final List<Entity> entities = new ArrayList<>();
    /** Every sound played in this level, in order. */
    public final List<SoundEvent> sounds = new ArrayList<>();
    private final RecipeManager recipeManager;

    protected Level(boolean isClientSide, RecipeManager recipeManager) {
        this.f_46443_ = isClientSide;
        this.recipeManager = recipeManager;
    }

    public BlockState m_8055_(BlockPos pos) { return new BlockState(blocks.getOrDefault(pos, Blocks.AIR)); }
    public RecipeManager m_7465_() { return recipeManager; }
    public RegistryAccess m_9598_() { return REGISTRY_ACCESS; }

    public abstract List<? extends Player> m_6907_();

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the sound and ignores the other arguments; Minecraft sends it to players in
        // range.
        sounds.add(sound);
    }
}
