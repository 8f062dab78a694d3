// Stand-in for net.minecraft.world.item.crafting.RecipeManager of Minecraft
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<CraftingRecipe> crafting = new ArrayList<>();

    public void add(CraftingRecipe recipe) { crafting.add(recipe); }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        // Only the crafting type is searched; Minecraft looks up recipes of every registered type.
        if (type != RecipeType.f_44107_) return Optional.empty();
        for (CraftingRecipe recipe : crafting) {
            if (((Recipe<C>) recipe).matches(container, level)) return Optional.of((T) recipe);
        }
        return Optional.empty();
    }
}
