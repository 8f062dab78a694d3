/*
 * Cancels right-clicks on the one block tested below while SAOConfig.enableCrafting is on, and on
 * the client opens the SAO main menu in its 3x3 mode instead.
 */
package com.ag.saomcui;

import com.ag.saomcui.client.SAOClientOnly;
import com.ag.saomcui.config.SAOConfig;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SAOMCUI.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SAOBlockInteractionHandler {

    @SubscribeEvent
    public static void onBlockClick(PlayerInteractEvent.RightClickBlock event) {
        if (!SAOConfig.enableCrafting) return;
        // Right-clicking a crafting table opens the SAO menu instead of the vanilla crafting screen
        if (event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50091_)) {
            // Cancelling with a SUCCESS result stops the block's own use handling but still
            // reports the click as handled; this runs on both sides, so each side cancels the
            // interaction.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            
            if (event.getLevel().f_46443_) {
                // DistExecutor keeps the client-only SAOClientOnly class from being loaded on a
                // dedicated server.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    SAOClientOnly.openMainMenu(true);
                });
            }
        }
    }
}
