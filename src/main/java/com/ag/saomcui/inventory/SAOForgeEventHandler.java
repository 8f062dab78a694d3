/*
 * Keeps each player's SAOInventory attached, carried across player clones and mirrored to the
 * client. Login, respawn, dimension change and each pickup that moves items all resend the full
 * serialized inventory through syncInventory. Item pickups outside creative mode go into the SAO
 * inventory instead of the vanilla one. The pickup is cancelled only when nothing fits.
 */
package com.ag.saomcui.inventory;

import com.ag.saomcui.SAOMCUI;
import com.ag.saomcui.network.SAOInventorySyncPacket;
import com.ag.saomcui.network.SAOPacketHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SAOMCUI.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SAOForgeEventHandler {

    public static final ResourceLocation INVENTORY_CAP = new ResourceLocation("saomcui", "sao_inventory");

    @SubscribeEvent
    public static void onAttachCapabilitiesEntity(AttachCapabilitiesEvent<Entity> event) {
        // The presence check keeps a second provider from being added under the same key if a
        // capability is already there.
        if (event.getObject() instanceof Player && !event.getObject().getCapability(SAOInventory.CAPABILITY).isPresent()) {
            event.addCapability(INVENTORY_CAP, new SAOInventoryProvider());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();
        
        // The original player's capabilities are invalidated when it is removed, so without
        // reviving them getCapability would find nothing and the inventory would not carry over.
        // invalidateCaps afterwards puts them back in that state.
        oldPlayer.reviveCaps();
        oldPlayer.getCapability(SAOInventory.CAPABILITY).ifPresent(oldCap -> {
            newPlayer.getCapability(SAOInventory.CAPABILITY).ifPresent(newCap -> {
                // Copying through NBT gives the new player its own SAOStack objects instead of
                // sharing the old list. deserializeNBT clears all slots first, so nothing stale
                // survives.
                newCap.deserializeNBT(oldCap.serializeNBT());
            });
        });
        oldPlayer.invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            syncInventory(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            syncInventory(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            syncInventory(sp);
        }
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        Player player = event.getEntity();
        // In creative mode the handler returns before touching the event, so the pickup goes ahead
        // unchanged.
        if (player.m_7500_()) return; // Ignore creative mode pickups

        ItemEntity itemEntity = event.getItem();
        ItemStack stack = itemEntity.m_32055_();

        player.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
            // insertItem works on a copy, so stack keeps its original count for the comparison
            // below.
            ItemStack remaining = inv.insertItem(stack);
            
            if (remaining.m_41619_()) {
                // Successfully consumed completely
                itemEntity.m_146870_();
                event.setResult(Event.Result.ALLOW);
                
                if (player instanceof ServerPlayer sp) {
                    syncInventory(sp);
                }
            } else if (remaining.m_41613_() < stack.m_41613_()) {
                // Partially consumed
                itemEntity.m_32045_(remaining);
                event.setResult(Event.Result.ALLOW);
                
                if (player instanceof ServerPlayer sp) {
                    syncInventory(sp);
                }
            } else {
                // Not consumed at all (SAO inventory full), block the pickup
                event.setCanceled(true);
            }
        });
    }

    /**
     * Sends the whole serialized inventory rather than a change, and does nothing if the player
     * has no SAOInventory.
     */
    public static void syncInventory(ServerPlayer player) {
        player.getCapability(SAOInventory.CAPABILITY).ifPresent(cap -> {
            SAOPacketHandler.sendToPlayer(
                new SAOInventorySyncPacket(cap.serializeNBT()), 
                player
            );
        });
    }
}
