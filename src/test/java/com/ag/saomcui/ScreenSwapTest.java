/*
 * Checks which screen the mod leaves open: E in survival gives SAOMainMenuScreen, while E in
 * creative, or opening the creative inventory, gives CreativeChoiceModalScreen, whose SAO and
 * Creative buttons lead on. Each test starts its own GameHost in a temporary game directory, and
 * stop() shuts it afterwards. Results are read from host.minecraft.f_91080_, the screen m_91152_
 * keeps after ScreenEvent.Opening listeners may swap it.
 */
package com.ag.saomcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ag.saomcui.client.CreativeChoiceModalScreen;
import com.ag.saomcui.client.SAOMainMenuScreen;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class ScreenSwapTest {
    @TempDir
    Path gameDir;
    GameHost host;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** The creative inventory as the game builds it. */
    static CreativeModeInventoryScreen creative(Minecraft mc) {
        return new CreativeModeInventoryScreen(mc.f_91074_, mc.f_91074_.f_108617_.m_247016_(), false);
    }

    @Test
    void theInventoryKeyOpensTheMenuOrTheChoiceWindow() throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        ServerPlayer player = host.join("Sachi", 0);
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_E);
        assertInstanceOf(SAOMainMenuScreen.class, host.minecraft.f_91080_);

        // Closes the menu and makes the player creative, so the same E press now yields the choice
        // window.
        host.minecraft.m_91152_(null);
        player.creative = true;
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_E);
        assertInstanceOf(CreativeChoiceModalScreen.class, host.minecraft.f_91080_);
        // After the HUD's four strings.
        assertEquals(List.of("Open which Menu?", "Choose your inventory mode.", "SAO", "Creative"), host.render().strings().subList(4, 8));
        // The SAO button, at a quarter of the 350 x 250 window centred at 1.3 / 4 scale.
        host.click(211, 162, 0);
        assertInstanceOf(SAOMainMenuScreen.class, host.minecraft.f_91080_);
        // The click sound is read as the second sound the SoundManager recorded.
        assertEquals("saomcui:ui.click", host.minecraft.m_91106_().played.get(1).getLocation().toString());
    }

    @Test
    void theCreativeButtonOpensTheCreativeInventoryOnce() throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        host.join("Kuradeel", 0).creative = true;
        host.tick();
        host.minecraft.m_91152_(creative(host.minecraft));
        assertInstanceOf(CreativeChoiceModalScreen.class, host.minecraft.f_91080_);
        // 268 is three quarters across that window: 350 x 1.3 / 4 gives 113.75 units, centred in
        // the 480-unit-wide screen from about 183 to 297, so the quarters fall near 211 and 268,
        // and the middle, 240, lies between the buttons.
        host.click(268, 162, 0);
        assertInstanceOf(CreativeModeInventoryScreen.class, host.minecraft.f_91080_);

        host.minecraft.m_91152_(null);
        // Opening again shows the choice, so only the button's own opening passes through
        // unswapped.
        host.minecraft.m_91152_(creative(host.minecraft));
        assertInstanceOf(CreativeChoiceModalScreen.class, host.minecraft.f_91080_);
        // A click beside the buttons does nothing.
        host.click(240, 162, 0);
        assertInstanceOf(CreativeChoiceModalScreen.class, host.minecraft.f_91080_);
    }
}
