/*
 * Checks a full load of the mod: the bag capability is registered at startup, and a joining
 * player's client gets that capability. The join's config sync overrides the client's own value,
 * the HUD replaces the vanilla bars, and the /saocraft command answers the player who runs it.
 */
package com.ag.saomcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ag.saomcui.config.SAOConfig;
import com.ag.saomcui.inventory.SAOInventory;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

class LoadTest {
    @TempDir
    Path gameDir;

    @Test
    void theHostLoadsTheModAndAPlayerJoins() throws Exception {
        GameHost host = GameHost.start(SAOMCUI.class, gameDir);
        // Registration has to be in place as soon as the host starts, before any player joins.
        assertTrue(SAOInventory.CAPABILITY.isRegistered());

        ServerPlayer player = host.join("Kirito", 4);
        // The join's sync packet carries the server's value; a stale client value is replaced.
        SAOConfig.enableCrafting = false;
        host.tick();
        assertTrue(SAOConfig.enableCrafting);
        // The client's own player also carries the bag, which the client-side menus read.
        assertTrue(host.minecraft.f_91074_.getCapability(SAOInventory.CAPABILITY).isPresent());

        // The HUD overlay took the place of the vanilla bars.
        GameHost.Frame frame = host.render();
        assertTrue(frame.vanillaOverlays().isEmpty());
        assertTrue(frame.strings().contains("Kirito"));

        host.command(player, "/saocraft false");
        // The reply is the last message the player received.
        assertEquals("§aSAO Crafting menu is now disabled globally.", player.messages.get(player.messages.size() - 1).getString());
    }
}
