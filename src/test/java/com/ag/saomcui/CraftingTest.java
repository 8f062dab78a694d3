/*
 * Drives the SAO menu's crafting card by keys and clicks, and checks both what it draws and what
 * the server does with the bag. Clicks are given in menu units and scaled by S into screen
 * coordinates, toCraftingCard walks the menu to the card, and inv reads a player's SAOInventory
 * for the asserts. One test sends CraftActionPacket straight to the server to check which crafts
 * it accepts; the rest check moves between bag and grid, the shift craft and which card opens.
 */
package com.ag.saomcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ag.saomcui.inventory.SAOInventory;
import com.ag.saomcui.network.CraftActionPacket;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.ShapedRecipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class CraftingTest {
    @TempDir
    Path gameDir;

    /**
     * The capability is read inside a lambda, so a one-element array carries the result out; it
     * stays null if the entity has none.
     */
    static SAOInventory inv(Entity e) {
        SAOInventory[] found = new SAOInventory[1];
        e.getCapability(SAOInventory.CAPABILITY).ifPresent(i -> found[0] = i);
        return found[0];
    }

    // The menu draws at 1.3 / gui scale 4 on the 480x270 scaled screen; x, y are menu units.
    static final float S = 1.3f / 4;
    /**
     * With S = 0.325, the scaled screen is about 1476.9 by 830.8 menu units, so CARD_X is about
     * 738.5 - 60 + 50 = 728.5 and CARD_Y is about 415.4 - 130 = 285.4.
     */
    static final double CARD_X = 480 / S / 2 - 60 + 50, CARD_Y = 270 / S / 2 - 130;

    static void click(GameHost host, double x, double y, int button) {
        host.click(x * S, y * S, button);
    }

    /**
     * The cast binds to CARD_X before the addition, giving gx = 728 + 50 = 778, gy = 285 + 90 =
     * 375, bagX = 1053 and bagY = 350; grid cells are 45 units apart.
     */
    static final int gx = (int) CARD_X + 50, gy = (int) CARD_Y + 90, bagX = (int) CARD_X + 325, bagY = (int) CARD_Y + 65;

    /** From the menu just opened. */
    static void toCraftingCard(GameHost host) {
        for (int t = 0; t < 6; t++) host.tick(); // the menu has slid in
        for (int key : new int[] { GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_RIGHT }) {
            host.pressKey(key); // Profile > Crafting
        }
    }

    @Test
    void theCraftingCardCraftsFromTheBagAndTheBagShowsTheNewCounts() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Klein", 0);
        host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 10));
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_E);
        toCraftingCard(host);
        click(host, bagX, bagY, 1); // half of the ten planks
        // cell % 2 picks the column and cell / 2 the row, so four right clicks put one plank on
        // each 2x2 cell and leave one of the five on the cursor.
        for (int cell = 0; cell < 4; cell++) click(host, gx + cell % 2 * 45, gy + cell / 2 * 45, 1);
        // The bag then holds 5 + 1 = 6, which the frame shows next to the crafting table output.
        click(host, bagX, bagY, 0); // the last plank back
        GameHost.Frame frame = host.render();
        assertTrue(frame.text().contains("Crafting 2x2"));
        assertTrue(frame.strings().contains("6"));
        assertTrue(frame.items().stream().anyMatch(s -> s.m_41720_() == Items.CRAFTING_TABLE));

        click(host, gx + 145, gy + 22, 0); // the output box
        host.tick();
        SAOInventory bag = inv(player);
        // The grid's planks are used, the bag's six stay in slot 0, and the new table takes slot
        // 1.
        assertEquals(6, bag.getStackInSlot(0).count);
        assertEquals(Items.CRAFTING_TABLE, bag.getStackInSlot(1).item.m_41720_());
        assertTrue(player.m_9236_().sounds.contains(SoundEvents.f_12494_));
        frame = host.render();
        assertTrue(frame.strings().contains("6"));
        assertFalse(frame.strings().contains("2"));
        assertEquals(1, frame.items().stream().filter(s -> s.m_41720_() == Items.CRAFTING_TABLE).count());
        host.stop();
    }

    /**
     * Nine empty cells with one oak plank at each index given; with no arguments the grid is all
     * empty.
     */
    static ItemStack[] grid(int... planks) {
        ItemStack[] grid = new ItemStack[9];
        java.util.Arrays.fill(grid, ItemStack.f_41583_);
        for (int i : planks) grid[i] = new ItemStack(Items.OAK_PLANKS, 1);
        return grid;
    }

    @Test
    void theServerCraftsOnlyAMatchingRecipeFromTheBag() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Agil", 0);
        inv(player).insertItem(new ItemStack(Items.OAK_PLANKS, 3));
        // These 64 hotbar planks are there to show that the craft never takes from them.
        player.m_150109_().m_6836_(0, new ItemStack(Items.OAK_PLANKS, 64));
        // Short stock: the vanilla inventory is never used.
        host.sendFromClient(player, new CraftActionPacket(grid(0, 1, 2, 3), false, false));
        host.tick();
        // Four planks are asked for and only three are in the bag, so nothing is crafted: the bag
        // keeps 3 and the hotbar keeps 64.
        assertEquals(3, inv(player).getStackInSlot(0).count);
        assertEquals(64, player.m_150109_().m_8020_(0).m_41613_());

        inv(player).insertItem(new ItemStack(Items.OAK_PLANKS, 1));
        host.sendFromClient(player, new CraftActionPacket(grid(0), false, false)); // no recipe
        host.tick();
        assertEquals(4, inv(player).getStackInSlot(0).count);

        // The 2x2 table recipe in the lower right corner of the 3x3 grid.
        host.sendFromClient(player, new CraftActionPacket(grid(4, 5, 7, 8), true, false));
        host.tick();
        // All four planks are used, so slot 0 now holds the table and slot 1 is empty.
        assertEquals(Items.CRAFTING_TABLE, inv(player).getStackInSlot(0).item.m_41720_());
        assertEquals(1, inv(player).getStackInSlot(0).count);
        assertTrue(inv(player).getStackInSlot(1).item.m_41619_());

        // A milk bucket leaves its empty bucket in the bag.
        Item bucket = new Item("minecraft:bucket", 16), milk = new Item("minecraft:milk_bucket", 1, bucket);
        // A recipe one cell wide and two tall, milk over a stick, making a crafting table, is
        // added to the host for this test only.
        host.recipes.add(new ShapedRecipe(1, 2, new Item[] { milk, Items.STICK }, new ItemStack(Items.CRAFTING_TABLE, 1)));
        inv(player).insertItem(new ItemStack(milk, 1));
        inv(player).insertItem(new ItemStack(Items.STICK, 1));
        ItemStack[] withMilk = grid();
        withMilk[0] = new ItemStack(milk, 1);
        withMilk[2] = new ItemStack(Items.STICK, 1);
        host.sendFromClient(player, new CraftActionPacket(withMilk, false, false));
        host.tick();
        // The new table joins the one in slot 0, making 1 + 1 = 2, and the bucket takes slot 1,
        // which the milk and stick had left free.
        assertEquals(2, inv(player).getStackInSlot(0).count);
        assertEquals(bucket, inv(player).getStackInSlot(1).item.m_41720_());
        host.stop();
    }

    @Test
    void aBagCellWhollyOnTheGridKeepsItsPlaceSoAClickTakesWhatACellShows() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Yui", 0);
        host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 10));
        host.touchItem(player, new ItemStack(Items.STICK, 5));
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_E);
        toCraftingCard(host);
        // The left click takes all ten planks and the next one puts them on the first grid cell,
        // which empties the bag cell they came from.
        click(host, bagX, bagY, 0); // all ten planks
        click(host, gx, gy, 0); // onto the grid
        GameHost.Frame frame = host.render();
        int at = 0;
        while (frame.items().get(at).m_41720_() != Items.STICK) at++;
        // The sticks are found by their place in the frame's item list, and itemsAt gives where
        // that item was drawn.
        host.click(frame.itemsAt().get(at).x + 1, frame.itemsAt().get(at).y + 1, 1); // half the sticks, where drawn
        // Half of five splits into a 2 and a 3, so both numbers show only if the click landed on
        // the sticks.
        assertTrue(host.render().strings().containsAll(java.util.List.of("2", "3")));
        host.stop();
    }

    @Test
    void aStackPutDownOnAnotherCellOfTheSameItemGoesBackWhereItCameFrom() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Sinon", 0);
        // Cells hold at most 9999 here, so 10001 fills one cell with 9999 and the next with 2.
        host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 10001)); // 9999 and 2
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_E);
        toCraftingCard(host);
        click(host, bagX, bagY, 0); // 64 from the first cell
        click(host, bagX + 35, bagY, 1); // one down on the second
        click(host, bagX + 35, bagY, 0); // the rest too
        // Both put-downs end on the first cell: 9935 + 1 + 63 = 9999, and the second cell stays at
        // 2.
        assertTrue(host.render().strings().containsAll(java.util.List.of("9999", "2")));
        host.stop();
    }

    @Test
    void theInventoryKeyAndTheChoiceWindowOpenThe2x2CardAfterATableMenuWasLeftUnclosed() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Lisbeth", 0);
        host.tick();
        // Runs once in survival and once in creative; in creative, E first shows a choice window,
        // whose SAO button is clicked.
        for (boolean creative : new boolean[] { false, true }) {
            host.useBlock(host.craftingTable);
            host.minecraft.m_91152_(null); // left without closeMenu, as by dying
            player.creative = creative;
            host.tick();
            host.pressKey(GLFW.GLFW_KEY_E);
            if (creative) host.click(211, 162, 0); // the choice window's SAO button
            toCraftingCard(host);
            // Each time the 2x2 card is shown, although the last menu came from a crafting table.
            assertTrue(host.render().text().contains("Crafting 2x2"));
            host.minecraft.m_91152_(null);
        }
        host.stop();
    }

    @Test
    void shiftCraftsAsManyResultsAsTheGridHolds() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Silica", 0);
        host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 12));
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_E);
        toCraftingCard(host);
        click(host, bagX, bagY, 0);
        // i % 2 picks the column and i % 4 / 2 the row, so the twelve right clicks cycle over the
        // four cells and leave three planks on each.
        for (int i = 0; i < 12; i++) click(host, gx + i % 2 * 45, gy + i % 4 / 2 * 45, 1); // three on each cell
        Screen.shiftDown = true;
        click(host, gx + 145, gy + 22, 0);
        host.tick();
        assertEquals(Items.CRAFTING_TABLE, inv(player).getStackInSlot(0).item.m_41720_());
        // Three sets of four planks make three tables and leave nothing else in the bag.
        assertEquals(3, inv(player).getStackInSlot(0).count);
        assertTrue(inv(player).getStackInSlot(1).item.m_41619_());
        host.stop();
    }
}
