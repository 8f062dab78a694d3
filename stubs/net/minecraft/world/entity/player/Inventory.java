// Stand-in for net.minecraft.world.entity.player.Inventory of Minecraft
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    public int f_35977_;

    /** Slots 0-35 are the main items (0-8 the hotbar), 36-39 the armour. */
    @Override
    public ItemStack m_8020_(int slot) {
        if (slot >= 0 && slot < 36) return f_35974_.get(slot);
        if (slot >= 36 && slot < 40) return f_35975_.get(slot - 36);
        // Slot 40 gives empty here; Minecraft's getItem returns the offhand stack there.
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 36) f_35974_.set(slot, stack);
        else if (slot >= 36 && slot < 40) f_35975_.set(slot - 36, stack);
    }

    /** Tops up matching stacks, then fills empty slots; the argument shrinks by what was taken. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Minecraft checks the selected hotbar slot and the offhand before the other slots; this
        // scans slots 0-35 in order.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                ItemStack slot = f_35974_.get(i);
                if (pass == 0 && !slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                    int move = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                    if (move > 0) {
                        slot.m_41769_(move);
                        stack.m_41774_(move);
                    }
                } else if (pass == 1 && slot.m_41619_()) {
                    f_35974_.set(i, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
                }
            }
        }
        return stack.m_41613_() < before;
    }
}
