// Stand-in for net.minecraft.world.item.crafting.ShapedRecipe of Minecraft
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final Item[] pattern;
    private final ItemStack result;

    /** pattern holds width*height items row by row; null is an empty cell. */
    public ShapedRecipe(int width, int height, Item[] pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = pattern;
        this.result = result;
    }

    /** Matches at any offset of the grid; every cell outside the pattern must be empty. */
    @Override
    public boolean matches(CraftingContainer grid, Level level) {
        // Mirrored placements are not tried; Minecraft's shaped recipes also match the pattern
        // flipped left to right.
        for (int ox = 0; ox + width <= grid.getWidth(); ox++) {
            for (int oy = 0; oy + height <= grid.getHeight(); oy++) {
                if (matchesAt(grid, ox, oy)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingContainer grid, int ox, int oy) {
        for (int x = 0; x < grid.getWidth(); x++) {
            for (int y = 0; y < grid.getHeight(); y++) {
                int px = x - ox, py = y - oy;
                Item want = px >= 0 && px < width && py >= 0 && py < height ? pattern[py * width + px] : null;
                ItemStack have = grid.m_8020_(y * grid.getWidth() + x);
                // Cells compare by exact item; Minecraft tests each cell against an ingredient
                // that may accept several items.
                if (want == null ? !have.m_41619_() : have.m_41619_() || have.m_41720_() != want) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }
}
