/*
 * Sends a snapshot of the crafting grid plus two flags (is3x3 and shift) from the client, and on
 * the server hands them to SAOCraftingHandler.handleCraft for the sending player.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.inventory.SAOCraftingHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class CraftActionPacket {
    private final ItemStack[] gridStacks;
    private final boolean is3x3;
    private final boolean isShift;

    public CraftActionPacket(ItemStack[] gridStacks, boolean is3x3, boolean isShift) {
        this.gridStacks = gridStacks;
        this.is3x3 = is3x3;
        this.isShift = isShift;
    }

    public CraftActionPacket(FriendlyByteBuf buf) {
        // Exactly nine stacks are always decoded, matching toBytes, whatever grid size the is3x3
        // flag marks.
        gridStacks = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            gridStacks[i] = buf.m_130267_();
        }
        is3x3 = buf.readBoolean();
        isShift = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        for (int i = 0; i < 9; i++) {
            // Null slots are sent as the empty stack, but gridStacks must hold at least nine
            // entries or this loop runs past its end.
            buf.m_130055_(gridStacks[i] == null ? ItemStack.f_41583_ : gridStacks[i]);
        }
        buf.writeBoolean(is3x3);
        buf.writeBoolean(isShift);
    }

    public ItemStack[] getGridStacks() { return gridStacks; }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player there is no one to craft for, so the packet is ignored.
            if (player != null) {
                SAOCraftingHandler.handleCraft(player, gridStacks, is3x3, isShift);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
