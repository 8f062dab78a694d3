/*
 * Per-player store of 27 slots, each holding an item template plus a separate int count of up to
 * 9999, far past normal stack sizes. insertItem first tops up matching slots, then fills empty
 * ones. serializeNBT and deserializeNBT persist the contents and also carry them for client sync
 * and player clones. getSlots and getStackInSlot hand out the live slot objects, so callers that
 * change SAOStack.count change the inventory directly.
 */
package com.ag.saomcui.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.util.INBTSerializable;

public class SAOInventory implements INBTSerializable<CompoundTag> {
    public static final Capability<SAOInventory> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    
    public static final int MAX_SLOTS = 27;
    public static final int MAX_SLOT_SIZE = 9999;

    /**
     * The quantity is in count. The template item is stored with count 1 by insertItem and by
     * serialization.
     */
    public static class SAOStack {
        public ItemStack item;
        public int count;

        public SAOStack(ItemStack item, int count) {
            this.item = item;
            this.count = count;
        }
    }

    /**
     * The constructor fills the list with 27 entries. The methods here only replace entries, so
     * its size stays 27.
     */
    private final List<SAOStack> slots = new ArrayList<>(MAX_SLOTS);

    public SAOInventory() {
        // Prepopulate with 27 empty slots
        for (int i = 0; i < MAX_SLOTS; i++) {
            slots.add(new SAOStack(ItemStack.f_41583_, 0));
        }
    }

    public List<SAOStack> getSlots() {
        return slots;
    }

    public SAOStack getStackInSlot(int slot) {
        // An out-of-range index gets a fresh empty stack that is not in the list, so changes to it
        // are lost.
        if (slot < 0 || slot >= MAX_SLOTS) return new SAOStack(ItemStack.f_41583_, 0);
        return slots.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack, int count) {
        if (slot < 0 || slot >= MAX_SLOTS) return;
        // The given stack is stored as is, without copying, and the count is not clamped to
        // MAX_SLOT_SIZE.
        slots.set(slot, new SAOStack(stack, count));
    }

    public ItemStack insertItem(ItemStack stackIn) {
        if (stackIn.m_41619_()) return ItemStack.f_41583_;

        // Working on a copy leaves the caller's stack untouched. The overflow returned at the end
        // is this copy.
        ItemStack stack = stackIn.m_41777_();
        int amountToInsert = stack.m_41613_();

        // First, try to merge with existing slots
        for (int i = 0; i < MAX_SLOTS; i++) {
            SAOStack slotData = slots.get(i);
            // Only slots with the same item and tags merge. For example, a slot at 9990 takes 9 of
            // 20 incoming items, and the other 11 go to the empty-slot pass.
            if (!slotData.item.m_41619_() && ItemStack.m_150942_(slotData.item, stack)) {
                int space = MAX_SLOT_SIZE - slotData.count;
                if (space > 0) {
                    int toAdd = Math.min(amountToInsert, space);
                    slotData.count += toAdd;
                    amountToInsert -= toAdd;
                    if (amountToInsert <= 0) {
                        return ItemStack.f_41583_;
                    }
                }
            }
        }

        // Fill empty slots with remaining amount
        if (amountToInsert > 0) {
            for (int i = 0; i < MAX_SLOTS; i++) {
                SAOStack slotData = slots.get(i);
                // A slot counts as free when its item is empty or its count has dropped to 0 or
                // below.
                if (slotData.item.m_41619_() || slotData.count <= 0) {
                    // One empty slot takes at most 9999, so 25000 items fill three slots as 9999,
                    // 9999 and 5002.
                    int toAdd = Math.min(amountToInsert, MAX_SLOT_SIZE);
                    ItemStack base = stack.m_41777_();
                    // The template keeps count 1, because the real quantity lives in the SAOStack.
                    base.m_41764_(1);
                    slots.set(i, new SAOStack(base, toAdd));
                    amountToInsert -= toAdd;
                    if (amountToInsert <= 0) {
                        return ItemStack.f_41583_;
                    }
                }
            }
        }

        // If still remaining (inventory full), return the overflow stack
        stack.m_41764_(amountToInsert);
        // The returned stack is non-empty only when all 27 slots are full or hold other items.
        return stack;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        for (int i = 0; i < MAX_SLOTS; i++) {
            SAOStack slotData = slots.get(i);
            // Empty slots are not written. Each entry stores its own Slot index, so gaps come back
            // in the same places.
            if (!slotData.item.m_41619_() && slotData.count > 0) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.m_128405_("Slot", i);
                itemTag.m_128405_("CustomCount", slotData.count);
                
                ItemStack base = slotData.item.m_41777_();
                base.m_41764_(1);
                // The item is saved with count 1, and CustomCount carries the quantity, which can
                // be up to 9999.
                itemTag.m_128365_("ItemTag", base.m_41739_(new CompoundTag()));
                
                listTag.add(itemTag);
            }
        }
        tag.m_128365_("SAOItems", listTag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Clearing every slot first means slots missing from the tag end up empty instead of
        // keeping old contents.
        for (int i = 0; i < MAX_SLOTS; i++) {
            slots.set(i, new SAOStack(ItemStack.f_41583_, 0));
        }
        // Type 10 selects compound entries, so list entries of any other type are skipped.
        ListTag listTag = nbt.m_128437_("SAOItems", 10);
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag itemTag = listTag.m_128728_(i);
            int slot = itemTag.m_128451_("Slot");
            int count = itemTag.m_128451_("CustomCount");
            ItemStack item = ItemStack.m_41712_(itemTag.m_128469_("ItemTag"));
            // Entries with an out-of-range slot, an empty item or a count of zero or less are
            // dropped. If two entries share a slot index, the later one wins.
            if (slot >= 0 && slot < MAX_SLOTS && !item.m_41619_() && count > 0) {
                slots.set(slot, new SAOStack(item, count));
            }
        }
    }
}
