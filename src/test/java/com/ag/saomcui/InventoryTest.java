/*
 * Tests the SAO bag, a 27-slot store where each slot holds up to 9999 of one item, with the count
 * kept beside the stack. Items a non-creative player touches go into it rather than the vanilla
 * inventory, the client copy follows the server's, and the contents survive respawn, dimension
 * change, relog and an NBT round trip. The menu and direct ItemActionPacket sends move items
 * between the bag, the hotbar and the armour slots. Each test starts its own GameHost on the
 * temporary game folder and stops it at the end.
 */
package com.ag.saomcui;

import static com.ag.saomcui.CraftingTest.inv;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ag.saomcui.inventory.SAOInventory;
import com.ag.saomcui.network.ItemActionPacket;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class InventoryTest {
    /**
     * JUnit gives each test a fresh temporary directory here, so no world data carries over
     * between tests.
     */
    @TempDir
    Path gameDir;

    /**
     * Reads the client player's bag through CraftingTest.inv; the tests tick the host before each
     * read so the server's sync has reached the client.
     */
    static int clientCount(GameHost host, int slot) {
        return inv(host.minecraft.f_91074_).getStackInSlot(slot).count;
    }

    @Test
    void touchedItemsGoIntoTheBagWhichTheClientFollowsThroughDeathTravelAndRelog() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Silica", 0);
        // 300 planks are more than one vanilla stack of 64, yet they all land in bag slot 0, while
        // vanilla slot 0 stays empty.
        ItemEntity item = host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 300));
        assertTrue(item.isRemoved());
        assertTrue(player.m_150109_().m_8020_(0).m_41619_());
        host.tick();
        assertEquals(300, clientCount(host, 0));

        // Respawn hands back a new ServerPlayer, so the variable is replaced and the bag has to
        // carry over to it.
        player = host.respawn(player);
        host.tick();
        assertEquals(300, inv(player).getStackInSlot(0).count);
        assertEquals(300, clientCount(host, 0));
        host.changeDimension(player);
        host.tick();
        assertEquals(300, clientCount(host, 0));
        host.leave(player);
        // Joining again under the same name gives a new player whose bag must come back from the
        // saved data.
        player = host.join("Silica", 0);
        host.tick();
        assertEquals(300, inv(player).getStackInSlot(0).count);
        assertEquals(300, clientCount(host, 0));
        host.stop();
    }

    @Test
    void aFullBagTakesWhatFitsAndCreativePlayersPickUpAsUsual() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Lisbeth", 0);
        // 27 * 9999 - 10 fills slots 0 to 25 and leaves 9989 in slot 26, with room for exactly 10
        // more planks.
        inv(player).insertItem(new ItemStack(Items.OAK_PLANKS, 27 * 9999 - 10));
        ItemEntity part = host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 30));
        ItemEntity none = host.touchItem(player, new ItemStack(Items.STICK, 5));
        // Only 10 of the 30 planks fit, which tops slot 26 up to 9999, so 20 stay on the ground;
        // the sticks find no free slot, so all 5 stay.
        assertEquals(20, part.m_32055_().m_41613_());
        assertEquals(9999, inv(player).getStackInSlot(26).count);
        assertEquals(5, none.m_32055_().m_41613_());
        assertFalse(part.isRemoved() || none.isRemoved());
        assertTrue(player.m_150109_().m_8020_(0).m_41619_());

        // A creative player skips the bag, and the sticks go to vanilla slot 0.
        player.creative = true;
        assertTrue(host.touchItem(player, new ItemStack(Items.STICK, 5)).isRemoved());
        assertEquals(5, player.m_150109_().m_8020_(0).m_41613_());
        host.stop();
    }

    @Test
    void theBagMergesSplitsAt9999HoldsTwentySevenSlotsAndRoundTrips() {
        SAOInventory bag = new SAOInventory();
        bag.insertItem(new ItemStack(Items.STICK, 5));
        // With sticks in slot 0, slots 1 and 2 take 9999 each and slot 3 takes the other 5002; the
        // empty return means everything fit.
        assertTrue(bag.insertItem(new ItemStack(Items.OAK_PLANKS, 25000)).m_41619_());
        assertEquals(5002, bag.getStackInSlot(3).count);
        bag.setStackInSlot(0, ItemStack.f_41583_, 0);
        bag.insertItem(new ItemStack(Items.OAK_PLANKS, 5000)); // tops up slot 3 before the free slot 0
        // 5000 = 4997 to fill slot 3 + 3 into the emptied slot 0.
        assertEquals(9999, bag.getStackInSlot(3).count);
        assertEquals(3, bag.getStackInSlot(0).count);

        SAOInventory copy = new SAOInventory();
        copy.insertItem(new ItemStack(Items.STICK, 1));
        // The copy starts with stale contents in slots 0 and 9, so the loop checks that
        // deserialising overwrites every slot, not just the filled ones.
        copy.setStackInSlot(9, new ItemStack(Items.STICK, 1), 4);
        copy.deserializeNBT(bag.serializeNBT());
        for (int slot = 0; slot < 27; slot++) {
            assertEquals(bag.getStackInSlot(slot).count, copy.getStackInSlot(slot).count);
            assertEquals(bag.getStackInSlot(slot).item.m_41720_(), copy.getStackInSlot(slot).item.m_41720_());
        }

        ItemStack over = bag.insertItem(new ItemStack(Items.OAK_PLANKS, 24 * 9999 + 4)); // slot 0 takes 9996 of it
        // 24 * 9999 + 4 - 9996 = 23 * 9999 + 7; the 23 empty slots 4 to 26 take 23 * 9999, so 7
        // planks come back.
        assertEquals(7, over.m_41613_());
        assertEquals(Items.OAK_PLANKS, over.m_41720_());
    }

    @Test
    void theMenuStowsEquipsDropsDestroysAndUnequipsAndTheClientShowsIt() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Yui", 0);
        Inventory vanilla = player.m_150109_();
        host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 100));
        vanilla.m_6836_(0, new ItemStack(Items.STICK, 5));
        vanilla.f_35975_.set(3, new ItemStack(Items.IRON_HELMET, 1));
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_E);
        for (int t = 0; t < 7; t++) host.tick(); // the menu has slid in
        keys(host, GLFW.GLFW_KEY_DOWN); // Profile
        // The menu is drawn at 1.3 / 4 of its own units, so the click lands near 155.0, 174.5 in
        // GUI units.
        float s = 1.3f / 4;
        host.click(477 * s, 537 * s, 0); // the leftmost armour box of the profile card: the helmet
        // Equipment > Stick x5 > Stow in Items
        keys(host, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_ENTER);
        // Back to Equipment, then Items > Oak Planks x100 > Equip
        keys(host, GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_ENTER);
        // Iron Helmet > Drop; Enter with no choice made, then again with Yes
        keys(host, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_ENTER);
        // The helmet that the armour click moved into bag slot 1 is still there, because the
        // Enters with no answer dropped nothing; the next keys pick Drop again and confirm it with
        // Right, then Enter.
        assertEquals(Items.IRON_HELMET, inv(player).getStackInSlot(1).item.m_41720_());
        keys(host, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_ENTER);
        // The row now holds Stick x5: Destroy, Yes
        keys(host, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_ENTER);

        SAOInventory bag = inv(player);
        // 100 planks minus the 64 equipped leaves 36.
        assertEquals(36, bag.getStackInSlot(0).count);
        assertTrue(bag.getStackInSlot(1).item.m_41619_() && bag.getStackInSlot(2).item.m_41619_());
        assertEquals(64, vanilla.m_8020_(0).m_41613_());
        assertTrue(vanilla.f_35975_.get(3).m_41619_());
        // The dropped helmet is the only entity, because Destroy removes the sticks without
        // dropping them.
        assertEquals(1, player.m_9236_().entities.size());
        assertEquals(Items.IRON_HELMET, ((ItemEntity) player.m_9236_().entities.get(0)).m_32055_().m_41720_());
        String shown = host.render().text();
        assertTrue(shown.contains("Oak Planks x36") && !shown.contains("Stick x5"));
        host.stop();
    }

    /** Each key goes to the open screen; the game ticks and draws a frame after it, as it does. */
    static void keys(GameHost host, int... keys) {
        for (int key : keys) {
            host.pressKey(key);
            host.tick();
            host.render();
        }
    }

    @Test
    void itemActionsOnEmptySlotsDoNothingAndWhatDoesNotFitStays() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        host.join("Kirito", 0);
        ServerPlayer player = host.join("Strea", 0);
        // A baseline count, so the check below shows that the actions on empty slots send nothing
        // back.
        int received = player.receivedPackets.size();
        // Every action type is tried on slot 2, which is empty for a player who has just joined.
        for (ItemActionPacket.ActionType action : ItemActionPacket.ActionType.values()) {
            host.sendFromClient(player, new ItemActionPacket(2, action));
        }
        host.tick();
        assertEquals(received, player.receivedPackets.size());
        assertTrue(player.m_9236_().entities.isEmpty());

        // 27 * 9999 - 1 leaves room for one plank, in slot 26.
        inv(player).insertItem(new ItemStack(Items.OAK_PLANKS, 27 * 9999 - 1));
        Inventory vanilla = player.m_150109_();
        vanilla.m_6836_(0, new ItemStack(Items.OAK_PLANKS, 5));
        vanilla.f_35975_.set(3, new ItemStack(Items.IRON_HELMET, 1));
        // Only 1 of the 5 planks fits, so 4 stay in hotbar slot 0; after that the bag is full, so
        // the helmet cannot be unequipped.
        host.sendFromClient(player, new ItemActionPacket(0, ItemActionPacket.ActionType.STOW_HOTBAR));
        host.sendFromClient(player, new ItemActionPacket(3, ItemActionPacket.ActionType.UNEQUIP_ARMOR));
        host.sendFromClient(player, new ItemActionPacket(1, ItemActionPacket.ActionType.EQUIP_SAO));
        host.tick();
        assertEquals(64, vanilla.m_8020_(0).m_41613_()); // the 4 left over, topped up by one stack
        // Equipping moves one stack of 64: 60 top hotbar slot 0 up from 4 to 64, and the last 4 go
        // to slot 1.
        assertEquals(4, vanilla.m_8020_(1).m_41613_());
        assertEquals(Items.IRON_HELMET, vanilla.f_35975_.get(3).m_41720_());
        // 9999 - 64 = 9935 left in bag slot 1.
        assertEquals(9999 - 64, inv(player).getStackInSlot(1).count);
        host.stop();
    }
}
