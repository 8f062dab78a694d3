// Stand-in for net.minecraft.world.item.crafting.RecipeType of Minecraft
package net.minecraft.world.item.crafting;

public class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> f_44107_ = new RecipeType<>();
}
