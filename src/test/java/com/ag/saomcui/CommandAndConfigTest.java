/*
 * Checks the /saocraft command end to end on a started game: who may run it, which arguments it
 * takes, that the setting is saved in the game folder and read back on the next start, and that it
 * reaches clients by ConfigSyncPacket, including a player who joins later. It also checks that a
 * crafting table opens the SAO menu or the vanilla crafting screen according to the setting. Each
 * test starts its own host on a JUnit temporary folder and stops it at the end.
 */
package com.ag.saomcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ag.saomcui.client.SAOMainMenuScreen;
import com.ag.saomcui.config.SAOConfig;
import com.ag.saomcui.network.ConfigSyncPacket;

import io.netty.buffer.Unpooled;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class CommandAndConfigTest {
    @TempDir
    Path gameDir;

    /** The crafting setting of the last ConfigSyncPacket that reached this (non-local) player's client. */
    static boolean lastSync(ServerPlayer player) {
        // The packet's field is private, so the last ConfigSyncPacket found is written to a fresh
        // buffer and its one boolean is read back.
        ConfigSyncPacket packet = null;
        for (Object p : player.receivedPackets) if (p instanceof ConfigSyncPacket c) packet = c;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        packet.toBytes(buf);
        return buf.readBoolean();
    }

    static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void saocraftSetsSavesAndSendsTheSettingAndRefusesNonOpsAndNonBooleans() throws Exception {
        // enableCrafting is static and outlives each test, so it is set before the start.
        SAOConfig.enableCrafting = true;
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer op = host.join("Heathcliff", 2);
        ServerPlayer other = host.join("Kuradeel", 0);
        host.command(op, "/saocraft false");
        assertEquals("§aSAO Crafting menu is now disabled globally.", lastMessage(op));
        assertFalse(SAOConfig.enableCrafting);
        // The sync reaches the other player's client as well, not only the one who ran the
        // command.
        assertFalse(lastSync(other));

        int sent = other.receivedPackets.size();
        host.command(other, "/saocraft true");
        // At level 0 the command fails as unknown, while at level 2 it ran above.
        assertTrue(lastMessage(other).startsWith("Unknown"));
        host.command(op, "/saocraft maybe");
        assertTrue(lastMessage(op).startsWith("Invalid boolean"));
        assertFalse(SAOConfig.enableCrafting);
        // Neither failed call sent a packet, so the count from before is unchanged.
        assertEquals(sent, other.receivedPackets.size());
        host.stop();

        // A new game process starts with the default and reads the saved setting back.
        SAOConfig.enableCrafting = true;
        // The same gameDir is reused, so this start reads the false that the first game saved.
        host = GameHost.start(SAOMCUI.class, gameDir);
        assertFalse(SAOConfig.enableCrafting);
        host.stop();
    }

    @Test
    void aJoiningPlayersClientGetsTheServersSetting() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        host.command(host.join("Kirito", 4), "/saocraft false");
        assertFalse(lastSync(host.join("Sachi", 0)));
        host.stop();
    }

    @Test
    void aCraftingTableOpensTheMenuOnItsCraftingCardOnlyWhenCraftingIsOn() throws Exception {
        SAOConfig.enableCrafting = true;
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Asuna", 4);
        // A block other than the crafting table opens no screen.
        host.useBlock(new BlockPos(5, 64, 5));
        assertNull(host.minecraft.f_91080_);

        host.useBlock(host.craftingTable);
        assertTrue(host.minecraft.f_91080_ instanceof SAOMainMenuScreen);
        assertTrue(host.render().text().contains("Crafting 3x3"));
        host.pressKey(GLFW.GLFW_KEY_G);
        for (int t = 0; t < 7; t++) host.tick();
        host.render();
        assertNull(host.minecraft.f_91080_);

        host.command(player, "/saocraft false");
        host.useBlock(host.craftingTable);
        // With crafting off, the table opens the vanilla crafting screen, whose title key is
        // container.crafting.
        assertEquals("container.crafting", host.minecraft.f_91080_.getTitle().getString());
        host.stop();
    }
}
