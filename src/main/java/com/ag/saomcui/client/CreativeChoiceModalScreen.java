/*
 * Shows a centred modal that asks whether to open the SAO menu or the creative inventory, and
 * routes a click to the chosen screen. Rendering and clicking each derive the same layout from
 * baseScale, which is 1.3 divided by the window's m_85449_ value. All positions are worked in
 * screen size divided by that scale. Choosing SAO clears SAOMainMenuScreen.openAs3x3 before
 * opening the main menu. Choosing Creative raises SAOClientEventHandler.bypassCreativeInventory,
 * so the screen-opening hook lets the creative screen through instead of showing this modal again.
 */
package com.ag.saomcui.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class CreativeChoiceModalScreen extends Screen {

    /**
     * btnOn is drawn while the mouse is over a button and btnOff otherwise.
     */
    private final ResourceLocation btnOn = new ResourceLocation("saomcui", "textures/gui/buttons/yes_on.png");
    private final ResourceLocation btnOff = new ResourceLocation("saomcui", "textures/gui/buttons/yes.png");

    public CreativeChoiceModalScreen() {
        super(Component.m_237113_("Creative Choice"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);

        float maxScale = 1.3f;
        // With m_85449_ at 2, baseScale is 0.65 and a f_96543_ of 480 gives w of about 738, so the
        // 350-wide window starts at winX of about 194.
        float baseScale = maxScale / (float) this.f_96541_.m_91268_().m_85449_();
        float w = this.f_96543_ / baseScale;
        float h = this.f_96544_ / baseScale;

        // Modal dimensions
        float winW = 350;
        float winH = 250;
        float winX = (w / 2f) - (winW / 2f);
        float winY = (h / 2f) - (winH / 2f);

        // Render Background Box (Using blank window texture and crisp text)
        graphics.m_280168_().m_85836_();
        // Everything up to the matching pop is scaled by baseScale, which is why positions are
        // computed in w by h units rather than raw screen units.
        graphics.m_280168_().m_85841_(baseScale, baseScale, 1.0f);

        graphics.m_280163_(new ResourceLocation("saomcui", "textures/gui/window_blank.png"), (int)winX, (int)winY, 0, 0, (int)winW, (int)winH, (int)winW, (int)winH);

        // --- TITLE ---
        String title = "Open which Menu?";
        graphics.m_280168_().m_85836_();
        float titleScale = 1.6f;
        graphics.m_280168_().m_252880_(winX + winW / 2f, winY + 25, 0);
        graphics.m_280168_().m_85841_(titleScale, titleScale, 1f);
        // The text is centred by translating to the centre point and drawing at minus half its
        // unscaled width; the later scale applies to both, so the text stays centred.
        graphics.m_280056_(this.f_96547_, title, -this.f_96547_.m_92895_(title) / 2, 0, 0xFF303030, false);
        graphics.m_280168_().m_85849_();

        // --- CONTEXT ---
        String context = "Choose your inventory mode.";
        graphics.m_280168_().m_85836_();
        float contextScale = 1.2f;
        graphics.m_280168_().m_252880_(winX + winW / 2f, winY + winH / 2f - 20, 0);
        graphics.m_280168_().m_85841_(contextScale, contextScale, 1f);
        graphics.m_280056_(this.f_96547_, context, -this.f_96547_.m_92895_(context) / 2, 0, 0xFF303030, false);
        graphics.m_280168_().m_85849_();

        // Buttons
        float btnSize = 50;
        // Button centres sit at a quarter and three quarters of the window width: with winW 350
        // these are 87.5 and 262.5 from winX, giving saoX = winX + 62.5 for a 50-wide button.
        float saoX = winX + (winW / 4) - (btnSize / 2);
        float saoY = winY + winH - 65;

        float mcX = winX + (3 * winW / 4) - (btnSize / 2);
        float mcY = saoY;

        // Mouse coordinates are divided by baseScale to compare them in the same scaled space as
        // the buttons; each edge counts as inside.
        boolean hoverSao = (mouseX / baseScale) >= saoX && (mouseX / baseScale) <= saoX + btnSize && (mouseY / baseScale) >= saoY && (mouseY / baseScale) <= saoY + btnSize;
        boolean hoverMc = (mouseX / baseScale) >= mcX && (mouseX / baseScale) <= mcX + btnSize && (mouseY / baseScale) >= mcY && (mouseY / baseScale) <= mcY + btnSize;

        // Draw SAO Button
        graphics.m_280411_(hoverSao ? btnOn : btnOff, (int)saoX, (int)saoY, (int)btnSize, (int)btnSize, 0, 0, 256, 256, 256, 256);
        String saoText = "SAO";
        graphics.m_280056_(this.f_96547_, saoText, (int)(saoX + btnSize/2 - this.f_96547_.m_92895_(saoText)/2), (int)(saoY - 15), 0xFF303030, false);

        // Draw Creative Button
        graphics.m_280411_(hoverMc ? btnOn : btnOff, (int)mcX, (int)mcY, (int)btnSize, (int)btnSize, 0, 0, 256, 256, 256, 256);
        String mcText = "Creative";
        graphics.m_280056_(this.f_96547_, mcText, (int)(mcX + btnSize/2 - this.f_96547_.m_92895_(mcText)/2), (int)(mcY - 15), 0xFF303030, false);

        // Pops the outer baseScale push made before the background was drawn.
        graphics.m_280168_().m_85849_();

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The layout is recomputed with the same constants as rendering; if the two drift apart,
        // clicks stop matching the drawn buttons.
        float maxScale = 1.3f;
        float baseScale = maxScale / (float) this.f_96541_.m_91268_().m_85449_();
        float w = this.f_96543_ / baseScale;
        float h = this.f_96544_ / baseScale;

        float winW = 350;
        float winH = 250;
        float winX = (w / 2f) - (winW / 2f);
        float winY = (h / 2f) - (winH / 2f);
        float btnSize = 50;
        float saoX = winX + (winW / 4) - (btnSize / 2);
        float saoY = winY + winH - 65;
        float mcX = winX + (3 * winW / 4) - (btnSize / 2);
        float mcY = saoY;

        // SAO Button
        if ((mouseX / baseScale) >= saoX && (mouseX / baseScale) <= saoX + btnSize && (mouseY / baseScale) >= saoY && (mouseY / baseScale) <= saoY + btnSize) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvent.m_262824_(new ResourceLocation("saomcui", "ui.click")), 1.0f));
            // openAs3x3 is a static flag, so it is set before the menu screen is constructed.
            SAOMainMenuScreen.openAs3x3 = false;
            this.f_96541_.m_91152_(new SAOMainMenuScreen());
            return true;
        }

        // MC Button
        if ((mouseX / baseScale) >= mcX && (mouseX / baseScale) <= mcX + btnSize && (mouseY / baseScale) >= mcY && (mouseY / baseScale) <= mcY + btnSize) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvent.m_262824_(new ResourceLocation("saomcui", "ui.click")), 1.0f));
            // The flag must be raised before the creative screen is set, because
            // SAOClientEventHandler.onScreenOpen consumes it on that opening and otherwise
            // redirects back to this modal.
            SAOClientEventHandler.bypassCreativeInventory = true;
            this.f_96541_.m_91152_(new CreativeModeInventoryScreen(this.f_96541_.f_91074_, this.f_96541_.f_91074_.f_108617_.m_247016_(), this.f_96541_.f_91066_.m_257871_().m_231551_()));
            return true;
        }

        // Clicks outside both buttons fall through to the base Screen handling.
        return super.m_6375_(mouseX, mouseY, button);
    }
}
