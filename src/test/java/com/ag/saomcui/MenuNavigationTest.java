package com.ag.saomcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.ag.saomcui.client.SAOMainMenuScreen;
import com.ag.saomcui.network.SocialPacket;
import com.ag.saomcui.network.SocialPacket.ActionType;
import com.ag.saomcui.social.SocialManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

/**
 * The game renders frames between key presses, so each key here is followed by a frame. Clicks
 * are in GUI units: the menu is drawn at 1.3 / 4 of its own units, roots centred at x 220.5 from
 * y 90.3 every 17.9, their entries centred at x 258.5 and each deeper level 58.5 further right.
 */
class MenuNavigationTest {
    @TempDir
    Path gameDir;
    GameHost host;
    ServerPlayer player;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A player with five planks in the SAO bag and the menu slid in. */
    void openMenu(String name) throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        player = host.join(name, 0);
        host.touchItem(player, new ItemStack(Items.OAK_PLANKS, 5));
        host.tick();
        host.pressKey(GLFW_KEY_E);
        assertInstanceOf(SAOMainMenuScreen.class, host.minecraft.f_91080_);
        waitAndRender();
    }

    /** 300 ms of ticks, then a frame. */
    GameHost.Frame waitAndRender() {
        // Seven ticks are enough for both the slide-in and the fade-out.
        for (int i = 0; i < 7; i++) host.tick();
        return host.render();
    }

    List<String> keys(int... keys) {
        // With no keys the result is null.
        List<String> strings = null;
        for (int key : keys) {
            host.pressKey(key);
            // Only the frame drawn after the last key is returned.
            strings = host.render().strings();
        }
        return strings;
    }

    List<String> click(double x, double y) {
        host.click(x, y, 0);
        return host.render().strings();
    }

    @Test
    void keysWalkEveryLevelRunActionsAndConfirm() throws Exception {
        openMenu("Argo");
        assertTrue(host.minecraft.m_91106_().played.stream().anyMatch(s -> s.getLocation().toString().equals("saomcui:ui.open")));
        assertTrue(keys(GLFW_KEY_DOWN).containsAll(List.of("Equipment", "Items", "Crafting", "Skills")));
        // Up from Profile wraps to Settings; Down, Down shows Social's list without entering it.
        assertTrue(keys(GLFW_KEY_UP).contains("Logout"));
        assertTrue(keys(GLFW_KEY_DOWN, GLFW_KEY_DOWN).containsAll(List.of("Nearby", "Friends", "Guild", "Party")));
        // Into Social, down to Party, into it: Create runs.
        keys(GLFW_KEY_RIGHT, GLFW_KEY_DOWN, GLFW_KEY_DOWN, GLFW_KEY_DOWN, GLFW_KEY_RIGHT, GLFW_KEY_ENTER);
        host.tick();
        assertEquals("§6Party created!", player.messages.get(player.messages.size() - 1).getString());
        assertTrue(host.render().strings().contains("[L] Argo"));

        // Out of Social's list, Up to Profile, then Items > Oak Planks x5 > Drop, a third level.
        assertTrue(keys(GLFW_KEY_ESCAPE, GLFW_KEY_UP, GLFW_KEY_RIGHT, GLFW_KEY_DOWN).contains("Oak Planks x5"));
        assertTrue(keys(GLFW_KEY_RIGHT).containsAll(List.of("Equip", "Drop", "Destroy")));
        // Right enters the item's actions, and Down moves from Equip to Drop.
        assertTrue(keys(GLFW_KEY_RIGHT, GLFW_KEY_DOWN, GLFW_KEY_ENTER).contains("Drop Oak Planks x5?"));
        // Right picks Yes, Enter runs it: the server drops the planks and the bag follows.
        keys(GLFW_KEY_RIGHT, GLFW_KEY_ENTER);
        host.tick();
        // The dropped entity carries all 5 planks.
        assertEquals(5, ((ItemEntity) player.m_9236_().entities.get(0)).m_32055_().m_41613_());
        assertFalse(host.render().strings().contains("Oak Planks x5"));
        // Left leaves the bag and Profile's list; Profile stays selected, so Down moves to Social.
        assertTrue(keys(GLFW_KEY_LEFT, GLFW_KEY_LEFT).contains("Equipment"));
        assertTrue(keys(GLFW_KEY_DOWN).contains("Nearby"));
        // Every sound the menu played is an event of sounds.json whose file ships with the mod.
        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/assets/saomcui/sounds.json"))).getAsJsonObject();
        for (SoundInstance sound : host.minecraft.m_91106_().played) {
            // substring(8) strips the 8-character "saomcui:" namespace, so "saomcui:ui.open"
            // becomes the sounds.json key "ui.open". The same cut turns the file entry into a path
            // under sounds/.
            String file = sounds.getAsJsonObject(sound.getLocation().toString().substring(8)).getAsJsonArray("sounds").get(0).getAsString();
            assertNotNull(getClass().getResource("/assets/saomcui/sounds/" + file.substring(8) + ".ogg"));
        }
    }

    @Test
    void escapeClosesTheDialogThenTheTextBoxThenEachLevelThenTheMenu() throws Exception {
        openMenu("Yui");
        // Social > Guild > Create.
        keys(GLFW_KEY_DOWN, GLFW_KEY_DOWN, GLFW_KEY_RIGHT, GLFW_KEY_DOWN, GLFW_KEY_DOWN, GLFW_KEY_RIGHT, GLFW_KEY_ENTER);
        host.typeText("Aincrad");
        assertTrue(host.render().strings().contains("Aincrad"));
        // With the name box open, clicks walk Profile > Items > Oak Planks > Drop.
        click(220.5, 90.3);
        // 258.5 is the column of the root's entries, and 317 is 258.5 + 58.5, one level deeper.
        click(258.5, 84.5);
        click(317, 84.5);
        // The dialog opens while the name box is still open, so Escape must close the layers one
        // at a time, dialog first.
        assertTrue(click(372.3, 84.5).contains("Drop Oak Planks x5?"));

        List<String> dialogClosed = keys(GLFW_KEY_ESCAPE);
        assertFalse(dialogClosed.contains("Drop Oak Planks x5?"));
        assertTrue(dialogClosed.containsAll(List.of("Aincrad", "Drop")));
        List<String> boxClosed = keys(GLFW_KEY_ESCAPE);
        assertFalse(boxClosed.contains("Aincrad"));
        assertTrue(boxClosed.contains("Drop"));
        List<String> itemClosed = keys(GLFW_KEY_ESCAPE);
        assertFalse(itemClosed.contains("Drop"));
        assertTrue(itemClosed.contains("Oak Planks x5"));
        List<String> itemsClosed = keys(GLFW_KEY_ESCAPE);
        assertFalse(itemsClosed.contains("Oak Planks x5"));
        assertTrue(itemsClosed.contains("Items"));
        // With Items' list closed only the roots remain. The next Escape starts the close, and the
        // screen goes only after the fade.
        assertFalse(keys(GLFW_KEY_ESCAPE).contains("Items"));
        assertInstanceOf(SAOMainMenuScreen.class, host.minecraft.f_91080_);
        keys(GLFW_KEY_ESCAPE);
        waitAndRender();
        assertNull(host.minecraft.f_91080_);
    }

    @Test
    void anEmptyClickOrGClosesTheMenuOnceItHasFaded() throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        host.join("Kizmel", 0);
        host.tick();
        host.pressKey(GLFW_KEY_E);
        host.render();
        // Still sliding in from above, Profile is not yet where it ends: the click hits nothing.
        host.click(220.5, 90.3, 0);
        // The click starts the close, and the ticks below let the fade finish.
        host.render();
        assertInstanceOf(SAOMainMenuScreen.class, host.minecraft.f_91080_);
        waitAndRender();
        assertNull(host.minecraft.f_91080_);

        host.pressKey(GLFW_KEY_E);
        waitAndRender();
        host.pressKey(GLFW_KEY_G);
        waitAndRender();
        assertNull(host.minecraft.f_91080_);
        // There is one close sound for the click and one for G.
        assertEquals(2, host.minecraft.m_91106_().played.stream().filter(s -> s.getLocation().toString().equals("saomcui:ui.close")).count());
    }

    @Test
    void logoutLeavesTheWorldForTheTitleScreen() throws Exception {
        openMenu("Kayaba");
        ClientLevel level = host.minecraft.f_91073_;
        // Up from nothing to Map, Down to Settings, into it onto Logout.
        keys(GLFW_KEY_UP, GLFW_KEY_DOWN, GLFW_KEY_RIGHT, GLFW_KEY_ENTER);
        // Logout disconnects the level and clears the client's level and player.
        assertInstanceOf(TitleScreen.class, host.minecraft.f_91080_);
        assertTrue(level.disconnected);
        assertNull(host.minecraft.f_91073_);
        assertNull(host.minecraft.f_91074_);
    }

    @Test
    void scrollingMovesTheFriendList() throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer me = host.join("Eugeo", 0);
        for (int i = 0; i < 15; i++) {
            ServerPlayer pal = host.join("Pal" + i, 0);
            host.sendFromClient(me, new SocialPacket(ActionType.FRIEND_ADD, "Pal" + i, ""));
            host.sendFromClient(pal, new SocialPacket(ActionType.FRIEND_ACCEPT, "Eugeo", ""));
        }
        host.tick();
        host.pressKey(GLFW_KEY_E);
        waitAndRender();
        // Friend entries are split on "|", and the second field is the name.
        List<String> pals = SocialManager.getClientFriends().stream().map(f -> f.split("\\|")[1]).toList();
        // Messages opens on the Friends tab with its list of 14.
        assertEquals(pals.subList(0, 14), click(220.5, 126.2).stream().filter(s -> s.startsWith("Pal")).toList());
        host.scroll(240, 135, -1);
        host.scroll(240, 135, -1);
        // 15 friends in 14 rows leave one row to scroll, so the second scroll down stops at the
        // end.
        assertEquals(pals.subList(1, 15), host.render().strings().stream().filter(s -> s.startsWith("Pal")).toList());
        host.scroll(240, 135, 1);
        // One scroll up is enough to get back to the start.
        assertEquals(pals.subList(0, 14), host.render().strings().stream().filter(s -> s.startsWith("Pal")).toList());
    }
}
