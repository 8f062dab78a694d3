package com.ag.saomcui.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;

public class SAOCraftingHandler {

    /**
     * Crafts one result from the given grid using only items in the player's SAO inventory, never
     * the vanilla one. With shiftCraft it crafts as many results as the grid holds, the smallest
     * count among its filled cells, or fewer if stock runs short, then syncs once. Does nothing if
     * the player lacks the capability, no recipe matches, the result is empty or stock is short
     * for even one craft.
     */
    public static void handleCraft(ServerPlayer player, ItemStack[] grid, boolean is3x3, boolean shiftCraft) {
        player.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
            // grid must hold at least size*size entries (4 or 9); null entries are treated as
            // empty.
            int size = is3x3 ? 3 : 2;
            
            // Prepare a transient crafting container to look up the recipe
            TransientCraftingContainer container = new TransientCraftingContainer(new AbstractContainerMenu(null, -1) {
                @Override public ItemStack m_7648_(Player viewer, int index) { return ItemStack.f_41583_; }
                @Override public boolean m_6875_(Player viewer) { return true; }
            }, size, size);

            for (int i = 0; i < size * size; i++) {
                container.m_6836_(i, grid[i] == null ? ItemStack.f_41583_ : grid[i]);
            }

            Optional<CraftingRecipe> recipeOpt = player.m_284548_().m_7465_().m_44015_(RecipeType.f_44107_, container, player.m_284548_());

            if (!recipeOpt.isPresent()) {
                return; // Invalid combination
            }

            CraftingRecipe recipe = recipeOpt.get();
            // The result is taken from the recipe before any stock is removed, so a missing recipe
            // leaves the inventory untouched.
            ItemStack result = recipe.m_5874_(container, player.m_284548_().m_9598_());
            if (result.m_41619_()) {
                return;
            }

            // Calculate and merge needed ingredients
            List<ItemStack> needed = new ArrayList<>();
            int times = shiftCraft ? Integer.MAX_VALUE : 1;
            // Each filled grid cell costs one item. Equal items are merged, so a grid with three
            // planks and one stick yields needed = [planks x3, stick x1].
            for (int i = 0; i < size * size; i++) {
                if (grid[i] != null && !grid[i].m_41619_()) {
                    times = Math.min(times, grid[i].m_41613_());
                    boolean found = false;
                    for (ItemStack n : needed) {
                        if (ItemStack.m_150942_(n, grid[i])) {
                            n.m_41769_(1);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        ItemStack copy = grid[i].m_41777_();
                        copy.m_41764_(1);
                        needed.add(copy);
                    }
                }
            }

            // Verify player stock
            for (ItemStack req : needed) {
                int available = 0;
                for (int slot = 0; slot < inv.getSlots().size(); slot++) {
                    SAOInventory.SAOStack sao = inv.getStackInSlot(slot);
                    if (ItemStack.m_150942_(sao.item, req)) available += sao.count;
                }
                if (available < req.m_41613_()) {
                    return;
                }
                // Each craft costs req again, so stock may allow fewer crafts than the grid holds.
                times = Math.min(times, available / req.m_41613_());
            }

            // Deduct requirements directly
            for (ItemStack req : needed) {
                int remainingToDeduct = req.m_41613_() * times;
                // Slots are drained in index order until the requirement is met; the check above
                // guarantees it can be met.
                for (int slot = 0; slot < inv.getSlots().size() && remainingToDeduct > 0; slot++) {
                    SAOInventory.SAOStack sao = inv.getStackInSlot(slot);
                    if (ItemStack.m_150942_(sao.item, req)) {
                        int take = Math.min(sao.count, remainingToDeduct);
                        sao.count -= take;
                        remainingToDeduct -= take;
                        // A slot emptied to zero is reset so it counts as free for later inserts.
                        if (sao.count <= 0) {
                            inv.setStackInSlot(slot, ItemStack.f_41583_, 0);
                        }
                    }
                }
            }

            // Containers the ingredients leave behind, such as the empty bucket of a milk bucket,
            // go back into the SAO inventory, one set for each craft.
            for (ItemStack left : recipe.m_7457_(container)) {
                if (!left.m_41619_()) { left.m_41764_(left.m_41613_() * times); inv.insertItem(left); }
            }

            // Successful craft! Place result into SAO inventory
            result.m_41764_(result.m_41613_() * times);
            inv.insertItem(result);
            
            // Play a feedback sound
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12494_, SoundSource.PLAYERS, 1.0f, 1.0f);

            // Sync state to client
            SAOForgeEventHandler.syncInventory(player);
        });
    }
}
