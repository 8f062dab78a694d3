// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe of Minecraft
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    /** What each grid cell leaves behind after one craft: its item's remainder, else nothing. */
    default NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        NonNullList<ItemStack> left = NonNullList.withSize(container.getWidth() * container.getHeight(), ItemStack.f_41583_);
        for (int i = 0; i < left.size(); i++) {
            Item remainder = container.m_8020_(i).m_41619_() ? null : container.m_8020_(i).m_41720_().getCraftingRemainder();
            if (remainder != null) left.set(i, new ItemStack(remainder, 1));
        }
        return left;
    }
}
