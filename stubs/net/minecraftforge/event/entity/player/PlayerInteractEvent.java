// Stand-in for net.minecraftforge.event.entity.player.PlayerInteractEvent of Forge
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    public PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().m_9236_(); }
    /** The hand swing it asks for is not shown here. */
    public void setCancellationResult(InteractionResult result) {}

    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * Forge's constructor also takes the hand and the hit result.
         */
        public RightClickBlock(Player player, BlockPos pos) { super(player, pos); }
    }
}
