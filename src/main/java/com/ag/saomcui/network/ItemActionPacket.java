/*
 * Applies one of five inventory moves that a client asks for, between the player's vanilla
 * inventory and the SAOInventory capability. The client builds the packet from a slot and an
 * action, write and the buffer constructor carry it, and handle queues apply on the server's game
 * thread for the sending player. Each move that changes something ends by sending the SAO
 * inventory back through SAOForgeEventHandler.syncInventory; a move with nothing to do returns
 * before that, so no sync is sent.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.inventory.SAOForgeEventHandler;
import com.ag.saomcui.inventory.SAOInventory;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ItemActionPacket {
    public enum ActionType { STOW_HOTBAR, EQUIP_SAO, DROP_SAO, DESTROY_SAO, UNEQUIP_ARMOR }

    private final int slot;
    private final ActionType action;

    /**
     * The slot is a hotbar index for STOW_HOTBAR, an armour index (0-3) for UNEQUIP_ARMOR and an
     * SAO inventory index for the rest.
     */
    public ItemActionPacket(int slot, ActionType action) {
        this.slot = slot;
        this.action = action;
    }

    /**
     * Reads the fields in the order write puts them: the int slot first, then the action.
     */
    public ItemActionPacket(FriendlyByteBuf buf) {
        this.slot = buf.readInt();
        this.action = buf.m_130066_(ActionType.class);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeInt(slot);
        buf.m_130068_(action);
    }

    public static void handle(ItemActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A packet with no sending player is ignored.
            if (sender != null) {
                msg.apply(sender);
            }
        });
        context.setPacketHandled(true);
    }

    private void apply(ServerPlayer player) {
        // A player without the capability gets no change and no sync.
        player.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
            Inventory vanilla = player.m_150109_();
            // Read for every action, though only the three SAO cases use it.
            SAOInventory.SAOStack sao = inv.getStackInSlot(slot);
            switch (action) {
                case STOW_HOTBAR: {
                    ItemStack held = vanilla.m_8020_(slot);
                    if (held.m_41619_()) return;
                    // insertItem hands back what did not fit, and that stays in the hotbar slot.
                    vanilla.m_6836_(slot, inv.insertItem(held));
                    break;
                }
                case EQUIP_SAO: {
                    if (sao.item.m_41619_() || sao.count <= 0) return;
                    // The vanilla inventory holds ordinary stacks, so at most one full stack moves.
                    int amount = Math.min(sao.count, sao.item.m_41741_());
                    ItemStack moved = sao.item.m_41777_();
                    moved.m_41764_(amount);
                    // add shrinks the stack by what it took; the rest stays in the SAO slot.
                    vanilla.m_36054_(moved);
                    // If 10 of those 64 are left in moved, count falls by 54, from 100 to 46.
                    sao.count -= amount - moved.m_41613_();
                    if (sao.count <= 0) inv.setStackInSlot(slot, ItemStack.f_41583_, 0);
                    break;
                }
                case DROP_SAO: {
                    if (sao.item.m_41619_() || sao.count <= 0) return;
                    ItemStack dropped = sao.item.m_41777_();
                    dropped.m_41764_(sao.count);
                    // The whole count leaves as one dropped stack, and the slot is cleared after
                    // it.
                    player.m_36176_(dropped, false);
                    inv.setStackInSlot(slot, ItemStack.f_41583_, 0);
                    break;
                }
                case DESTROY_SAO: {
                    if (sao.item.m_41619_() || sao.count <= 0) return;
                    inv.setStackInSlot(slot, ItemStack.f_41583_, 0);
                    break;
                }
                case UNEQUIP_ARMOR: {
                    // The slot indexes f_35975_ directly, so it must be 0-3 as the constructor
                    // note says.
                    ItemStack worn = vanilla.f_35975_.get(slot);
                    if (worn.m_41619_()) return;
                    vanilla.f_35975_.set(slot, inv.insertItem(worn));
                    break;
                }
            }
            SAOForgeEventHandler.syncInventory(player);
        });
    }
}
