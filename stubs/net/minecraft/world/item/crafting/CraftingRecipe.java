// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe of Minecraft
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
}
