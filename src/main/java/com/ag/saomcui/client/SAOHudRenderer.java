/*
 * Draws a custom HUD for the local player: a large health bar with name, HP text and level,
 * smaller bars for party members who are loaded nearby, a guild emblem in the top-right corner,
 * armour and hunger strips, and a nine-slot item bar. renderSAOHud is the entry point. It scales
 * the pose stack so the top-left panel keeps a fixed on-screen size at any GUI scale, and draws
 * the bars and the emblem inside that scaled frame. It then restores the frame before
 * renderBottomBars and renderHotbar draw in plain GUI coordinates. drawSAOBar builds each bar from
 * layered quads through SAODrawingUtils, while SocialManager and WebTextureHelper supply the party
 * names and the emblem.
 */
package com.ag.saomcui.client;

import com.ag.saomcui.social.SocialManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class SAOHudRenderer {

    /**
     * Both slot images are 22x22; the selected slot gets the on variant and all others the off
     * variant.
     */
    private static final ResourceLocation HOTBAR_OFF = new ResourceLocation("saomcui", "textures/gui/hotbar/in_hand_off.png");
    private static final ResourceLocation HOTBAR_ON = new ResourceLocation("saomcui", "textures/gui/hotbar/in_hand_on.png");

    public static void renderSAOHud(GuiGraphics graphics, float partialTicks) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns without drawing when the options flag tested here is set or there is no local
        // player, so the later player accesses can assume a non-null player.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;

        // Resets the shader colour to opaque white so a tint left by earlier rendering does not
        // colour the quads and textures.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        
        // === MASSIVE PROFESSIONAL LAYOUT SCALE ===
        float actualGuiScale = (float) mc.m_91268_().m_85449_();
        // Dividing by the GUI scale cancels it, so one panel unit is always 1.8 screen pixels: at
        // GUI scale 3 the factor is 0.6 and at scale 2 it is 0.9, and in both cases the 300-unit
        // width covers 540 pixels.
        float scale = 1.8F / actualGuiScale; 
        // Pushes a pose entry that is popped just before the bottom bars, so every bar and the
        // emblem in between use the scaled frame.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        
        float mainStartX = 10.0f;
        float mainStartY = 10.0f;
        float mainW = 300.0f; 
        float mainH = 62.0f;  

        // 1. Renderizar Barra Principal
        drawSAOBar(graphics, mc.f_91074_.m_5446_().getString(), 
            mc.f_91074_.m_21223_(), mc.f_91074_.m_21233_(), 
            mc.f_91074_.f_36078_,
            mainStartX, mainStartY, mainW, mainH, false, -1);

        // 2. Renderizar Barras de Party si existe party
        float nextY = mainStartY + mainH + 10.0f;
        // Party bars stack below the main bar, starting at nextY = 10 + 62 + 10 = 82 scaled units.
        if (SocialManager.isClientInParty()) {
            float partyX = mainStartX + 20.0f; // Un poco a la derecha
            float partyY = nextY;
            // Each step is partyH + 8 = 57.6 units; the bar geometry itself comes from the
            // shrunken flag passed to drawSAOBar.
            float partyW = mainW * 0.70f; // un poco mas pequeno
            float partyH = mainH * 0.80f; 

            for (String n : SocialManager.getClientPartyMembers()) {
                // Remover prefijos de lider
                String memberName = n;
                // Names may carry a four-character "[L] " or "[O] " prefix, which is stripped so
                // the name can match a player entity's name.
                if (memberName.startsWith("[L] ")) memberName = memberName.substring(4);
                else if (memberName.startsWith("[O] ")) memberName = memberName.substring(4);
                
                // No dibujarnos a nosotros mismos dos veces
                if (memberName.equals(mc.f_91074_.m_7755_().getString())) continue;

                // Intentar encontrar al jugador para sacar su vida real si esta cerca
                Player memberEntity = null;
                // Linear search of the players in the client world by name; a member who is not
                // found gets no bar.
                for (Player p : mc.f_91073_.m_6907_()) {
                    if (p.m_7755_().getString().equals(memberName)) {
                        memberEntity = p;
                        break;
                    }
                }

                if (memberEntity != null) {
                    // Party members usan el color por defecto
                    drawSAOBar(graphics, memberName, 
                        memberEntity.m_21223_(), memberEntity.m_21233_(), 
                        memberEntity.f_36078_,
                        partyX, partyY, partyW, partyH, true, -1);
                    // The offset grows only when a bar was drawn, so members out of range leave no
                    // gap.
                    partyY += partyH + 8.0f;
                }
            }
        }

        // 3. Renderizar Escudo de Guild si tenemos uno y estamos en una
        String emblemUrl = SocialManager.getClientEmblemUrl();
        // Draws only for a non-empty URL, and only if the helper returns a location.
        if (emblemUrl != null && !emblemUrl.isEmpty()) {
            ResourceLocation emblem = WebTextureHelper.getOrCreateWebTexture(emblemUrl);
            if (emblem != null) {
                float emblemSize = 48.0f;
                // Screen width in GUI units divided by the scale gives the width of the scaled
                // frame, so the emblem's right edge sits 10 units from the screen edge.
                float screenW = mc.m_91268_().m_85445_() / scale;
                float emblemX = screenW - emblemSize - 10.0f; // Esquina superior derecha
                float emblemY = 10.0f;
                
                // The region size equals the stated texture size, so the whole image is drawn once
                // into the 48x48 square.
                graphics.m_280163_(emblem, (int)emblemX, (int)emblemY, 0.0F, 0.0F, (int)emblemSize, (int)emblemSize, (int)emblemSize, (int)emblemSize);
            }
        }

        // Pops the scaled pose; the bottom bars and the hotbar are sized in unscaled GUI units.
        graphics.m_280168_().m_85849_();

        // Barras inferiores Hunger y Armor
        renderBottomBars(graphics, mc);

        // Is in Hand bar reemplazando el hotbar de Minecraft
        renderHotbar(graphics, mc, partialTicks);
    }

    /**
     * Draws nine 22-unit slots side by side, centred horizontally and 2 units above the screen
     * bottom, with each hotbar item centred in its slot.
     */
    private static void renderHotbar(GuiGraphics graphics, Minecraft mc, float partialTicks) {
        if (mc.f_91074_ == null) return;

        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();

        int slotSize = 22; // Tamano original de las imagenes
        int totalW = 9 * slotSize;
        // Example: a 480-unit-wide screen gives totalW 198 and startX (480 - 198) / 2 = 141.
        int startX = (screenW - totalW) / 2;
        int startY = screenH - slotSize - 2; // Pegadito abajo

        // Index of the selected hotbar slot; the loop compares it with i to choose the on texture.
        int selectedSlot = mc.f_91074_.m_150109_().f_35977_;

        // Necesitamos blending para archivos con transparencia
        RenderSystem.enableBlend();
        // Blending stays enabled for the whole loop and is switched off after it, so the
        // translucent PNG pixels mix with the world behind.
        RenderSystem.defaultBlendFunc();

        for (int i = 0; i < 9; ++i) {
            int x = startX + i * slotSize;
            int y = startY;

            // Renderizar textura sin estirar
            ResourceLocation tex = (i == selectedSlot) ? HOTBAR_ON : HOTBAR_OFF;
            graphics.m_280163_(tex, x, y, 0.0F, 0.0F, slotSize, slotSize, slotSize, slotSize);

            // Renderizar item centrado
            ItemStack stack = mc.f_91074_.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                // Items are 16 units, so (22 - 16) / 2 = 3 units of margin centre them in the
                // slot.
                int itemX = x + (slotSize - 16) / 2;
                int itemY = y + (slotSize - 16) / 2;
                graphics.m_280480_(stack, itemX, itemY);
                // The second call draws the stack's overlay at the same spot after the item
                // itself.
                graphics.m_280370_(mc.f_91062_, stack, itemX, itemY);
            }
        }
        
        RenderSystem.disableBlend();
    }

    /**
     * Draws an armour strip left of centre and a hunger strip right of centre, 35 units above the
     * screen bottom. Each strip is a slanted plate with a proportional fill and a one-unit white
     * top line, and a half-size label beside it.
     */
    private static void renderBottomBars(GuiGraphics graphics, Minecraft mc) {
        if (mc.f_91074_ == null) return;

        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();

        int centerX = screenW / 2;
        int bottomY = screenH - 35; // Un poco mas arriba del hotbar para dar espacio a los chips

        // Armour and food are both read against a maximum of 20; the armour strip is drawn only
        // when armour is above zero, while the food strip is always drawn.
        float armor = mc.f_91074_.m_21230_();
        float food = mc.f_91074_.m_36324_().m_38702_();

        // Estilo
        int colPlate = 0x80000000;
        int colArmorFill = 0xFF2896C8;
        int colFoodFill = 0xFFD2691E;
        int colWhite = 0xFFFFFFFF;

        graphics.m_280168_().m_85836_();
        
        // --- BARRA DE ARMADURA (Izquierda) ---
        if (armor > 0) {
            float aX = centerX - 80;
            float aY = bottomY;
            float aW = 70;
            float aH = 5; 
            
            // Capped at 1 so values over 20 still show a full bar; for example armour 10 gives 0.5
            // and a 35-unit fill.
            float fillPct = Math.min(armor / 20.0f, 1.0f);

            // Placa base semi-transparente
            SAODrawingUtils.fillQuad(graphics.m_280168_().m_85850_().m_252922_(), aX, aY, aX + aW, aY, aX + aW + 2, aY + aH, aX - 2, aY + aH, colPlate);
            
            // Relleno PRO
            if (fillPct > 0) {
                float fW = aW * fillPct;
                // The bottom-right offset is 2 * fillPct, so at full fill the slant matches the
                // plate's +2 edge.
                SAODrawingUtils.fillQuad(graphics.m_280168_().m_85850_().m_252922_(), aX, aY, aX + fW, aY, aX + fW + (2 * fillPct), aY + aH, aX - 2, aY + aH, colArmorFill);
            }

            // Linea blanca superior ultrafina para dar look "High Tech"
            SAODrawingUtils.fillQuad(graphics.m_280168_().m_85850_().m_252922_(), aX, aY, aX + aW, aY, aX + aW, aY + 1, aX, aY + 1, colWhite);

            // ARM text small
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(0.5f, 0.5f, 1.0f);
            // Text is drawn at half scale, so the coordinates are divided by 0.5 to land at (aX -
            // 15, aY + 1) in GUI units.
            graphics.m_280056_(mc.f_91062_, "ARM", (int)((aX - 15) / 0.5f), (int)((aY + 1) / 0.5f), colWhite, true);
            graphics.m_280168_().m_85849_();
        }

        // --- BARRA DE COMIDA (Derecha) ---
        {
            float fX = centerX + 10;
            float fY = bottomY;
            float fW = 70;
            float fH = 5;
            
            // Same 20-point scale as armour; a food level of 0 leaves only the plate and the white
            // line.
            float fillPct = Math.min(food / 20.0f, 1.0f);

            SAODrawingUtils.fillQuad(graphics.m_280168_().m_85850_().m_252922_(), fX, fY, fX + fW, fY, fX + fW + 2, fY + fH, fX - 2, fY + fH, colPlate);
            
            if (fillPct > 0) {
                float fWFill = fW * fillPct;
                SAODrawingUtils.fillQuad(graphics.m_280168_().m_85850_().m_252922_(), fX, fY, fX + fWFill, fY, fX + fWFill + (2 * fillPct), fY + fH, fX - 2, fY + fH, colFoodFill);
            }

            SAODrawingUtils.fillQuad(graphics.m_280168_().m_85850_().m_252922_(), fX, fY, fX + fW, fY, fX + fW, fY + 1, fX, fY + 1, colWhite);

            // HUN text small
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(0.5f, 0.5f, 1.0f);
            // The label sits 8 units past the right end of the strip.
            graphics.m_280056_(mc.f_91062_, "HUN", (int)((fX + fW + 8) / 0.5f), (int)((fY + 1) / 0.5f), colWhite, true);
            graphics.m_280168_().m_85849_();
        }

        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws one bar from layered quads: a translucent plate, the name, a three-segment gauge
     * (white outline, black inset, translucent inner), a coloured fill, HP and level boxes under
     * the plate, and a bracket on the left edge. shrunken switches every size to a smaller set of
     * constants.
     */
    private static void drawSAOBar(GuiGraphics graphics, String displayName, float current, float max, int level, float x, float y, float w, float h, boolean shrunken, int colFillOverride) {
        // With max 0 and current 0 the ratio is NaN, which survives both clamps and fails the
        // fillPct > 0 test below, so no fill is drawn; a positive current over max 0 gives
        // infinity, which clamps to 1.
        float fillPct = Math.max(0.0f, Math.min(current / max, 1.0f));
        // All quads use this matrix, taken before the text scaling below.
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();

        int colPlate = 0x4DFFFFFF;      
        int colWhite = 0xFFFFFFFF;
        int colBlack = 0xFF000000;      
        int colGreen = 0xFF71AF1B;      
        int colDrawer = 0x4DFFFFFF;
        int colText = 0xFFFFFFFF;

        float pW = shrunken ? 250 : 350;
        float pH_L = shrunken ? 24 : 32;
        float pH_R = shrunken ? 16 : 20;
        // The plate's left part is pH_L tall up to pKinkX; the right part runs from the kink to pW
        // at the top and narrows to pRightX at its shorter bottom edge.
        float pKinkX = shrunken ? 130 : 187;
        float pRightX = shrunken ? 235 : 330; 

        SAODrawingUtils.fillQuad(matrix, x, y, x + pKinkX, y, x + pKinkX, y + pH_L, x, y + pH_L, colPlate);
        SAODrawingUtils.fillQuad(matrix, x + pKinkX, y, x + pW, y, x + pRightX, y + pH_R, x + pKinkX, y + pH_R, colPlate);

        float nameW = shrunken ? 55 : 75;
        float nameY = shrunken ? y + 6 : y + 12;

        graphics.m_280168_().m_85836_();
        if (shrunken) graphics.m_280168_().m_85841_(0.8f, 0.8f, 1.0f);
        // Under the 0.8 scale the x is divided by 0.8 so the name still starts at x + 10 in
        // unscaled units.
        float nameDrawX = shrunken ? (x + 10) / 0.8f : x + 12;
        float nameDrawY = shrunken ? nameY / 0.8f : nameY;
        
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, displayName, (int)nameDrawX, (int)nameDrawY, colText, true);
        graphics.m_280168_().m_85849_();

        float bX = x + nameW;
        float bY = y + (shrunken ? 3 : 4);
        float bW = shrunken ? 180 : 265;
        float bH_L = shrunken ? 18 : 24;
        float bH_R = shrunken ? 10 : 12;

        // The gauge has three segments: full height up to bK1, a taper from bH_L to bH_R between
        // bK1 and bK2, and a short right part whose bottom ends at bR, giving a slanted end.
        float bK1 = shrunken ? 75 : 110.5f;
        float bK2 = shrunken ? 85 : 120.5f;
        float bR = shrunken ? 175 : 255; 

        SAODrawingUtils.fillQuad(matrix, bX, bY, bX + bK1, bY, bX + bK1, bY + bH_L, bX, bY + bH_L, colWhite);
        SAODrawingUtils.fillQuad(matrix, bX + bK1, bY, bX + bK2, bY, bX + bK2, bY + bH_R, bX + bK1, bY + bH_L, colWhite);
        SAODrawingUtils.fillQuad(matrix, bX + bK2, bY, bX + bW, bY, bX + bR, bY + bH_R, bX + bK2, bY + bH_R, colWhite);
        // The triangle fills the top-right corner left between the third quad and the slanted end.
        SAODrawingUtils.fillTriangle(matrix, bX + bW, bY, bX + bW, bY + 4, bX + bR, bY + bH_R, colWhite);

        // The black layer is inset one unit from the white one, and the inner layer below is inset
        // one more unit.
        float iX = bX + 1;
        float iY = bY + 1;
        float iW = bW - 1;
        float iH_L = bH_L - 2;
        float iH_R = bH_R - 2;
        float rK1 = bK1 - 0.5f;
        float rK2 = bK2 - 0.5f;
        float rR = bR - 1;

        SAODrawingUtils.fillQuad(matrix, iX, iY, iX + rK1, iY, iX + rK1, iY + iH_L, iX, iY + iH_L, colBlack);
        SAODrawingUtils.fillQuad(matrix, iX + rK1, iY, iX + rK2, iY, iX + rK2, iY + iH_R, iX + rK1, iY + iH_L, colBlack);
        SAODrawingUtils.fillQuad(matrix, iX + rK2, iY, iX + iW, iY, iX + rR, iY + iH_R, iX + rK2, iY + iH_R, colBlack);

        float gX = iX + 1;
        float gY = iY + 1;
        float gW = iW - 2;
        float gH_L = iH_L - 2;
        float gH_R = iH_R - 2;
        float gK1 = rK1 - 1;
        float gK2 = rK2 - 1;
        float gR = rR - 1;

        SAODrawingUtils.fillQuad(matrix, gX, gY, gX + gK1, gY, gX + gK1, gY + gH_L, gX, gY + gH_L, colPlate);
        SAODrawingUtils.fillQuad(matrix, gX + gK1, gY, gX + gK2, gY, gX + gK2, gY + gH_R, gX + gK1, gY + gH_L, colPlate);
        SAODrawingUtils.fillQuad(matrix, gX + gK2, gY, gX + gW, gY, gX + gR, gY + gH_R, gX + gK2, gY + gH_R, colPlate);

        if (fillPct > 0.0f) {
            int colFill = colFillOverride != -1 ? colFillOverride : colGreen;
            if (colFillOverride == -1) {
                // Default colours by ratio: at most 25% is red, at most 50% yellow, otherwise
                // green; for example 8/20 = 0.4 is yellow. Any override other than -1 replaces all
                // three.
                if (fillPct <= 0.25f) colFill = 0xFFB41919; 
                else if (fillPct <= 0.5f) colFill = 0xFFE6D219; 
            }

            // Full-size example: gW = 262, gK1 = 109, gK2 = 119, so a 0.5 ratio gives curW 131.
            // That makes a square 109-unit first segment, a full 10-unit middle segment and a
            // 12-unit third segment with a 10-unit slant.
            float curW = gW * fillPct;
            float hSlope = shrunken ? 7 : 10;

            if (curW > 0) {
                float seg1W = Math.min(curW, gK1);
                // Only the segment where the fill ends gets the slanted leading edge; segments
                // filled past their end are drawn square.
                float s1Slope = (curW <= gK1) ? hSlope : 0;
                SAODrawingUtils.fillQuad(matrix, gX, gY, gX + seg1W, gY, gX + seg1W - s1Slope, gY + gH_L, gX, gY + gH_L, colFill);

                if (curW > gK1) {
                    float seg2W = Math.min(curW - gK1, gK2 - gK1);
                    float tPct = seg2W / (gK2 - gK1);
                    // The middle segment's right-side height is interpolated between the left and
                    // right heights by how far the fill reaches into it.
                    float curH = gH_L + (gH_R - gH_L) * tPct;
                    float s2Slope = (curW <= gK2) ? hSlope : 0;
                    SAODrawingUtils.fillQuad(matrix, gX + gK1, gY, gX + gK1 + seg2W, gY, gX + gK1 + seg2W - s2Slope, gY + curH, gX + gK1, gY + gH_L, colFill);

                    if (curW > gK2) {
                        float seg3W = curW - gK2;
                        // The third segment always slants by hSlope, even when it is completely
                        // filled.
                        SAODrawingUtils.fillQuad(matrix, gX + gK2, gY, gX + gK2 + seg3W, gY, gX + gK2 + seg3W - hSlope, gY + gH_R, gX + gK2, gY + gH_R, colFill);
                    }
                }
            }
        }

        // The indicator boxes hang one unit below the short right part of the plate.
        float indY = y + pH_R + 1;
        float indH = shrunken ? 11 : 14;
        float hpX = x + (shrunken ? 135 : 192);
        float hpW = shrunken ? 55 : 80;

        SAODrawingUtils.fillQuad(matrix, hpX, indY, hpX + hpW, indY, hpX + hpW, indY + indH, hpX, indY + indH, colDrawer);

        // Values are cut to int, so 19.5 of 20 shows "19 / 20".
        String hpStr = (int)current + " / " + (int)max;
        graphics.m_280168_().m_85836_();
        if (shrunken) graphics.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);
        // Centring: in the shrunken case the text width is multiplied by 0.7 to get its on-screen
        // width, and the result is divided by 0.7 to return to scaled coordinates.
        float hpTextX = shrunken ? (hpX + hpW / 2f - Minecraft.m_91087_().f_91062_.m_92895_(hpStr) * 0.7f / 2f) / 0.7f : hpX + hpW / 2f - Minecraft.m_91087_().f_91062_.m_92895_(hpStr) / 2;
        float hpTextY = shrunken ? (indY + 2) / 0.7f : indY + 3;
        
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, hpStr, (int)hpTextX, (int)hpTextY, colText, true);
        graphics.m_280168_().m_85849_();

        // The level box is drawn only when level is non-negative.
        if (level >= 0) {
            float lvlX = hpX + hpW + 2;
            float lvlW = shrunken ? 40 : 55;
            SAODrawingUtils.fillQuad(matrix, lvlX, indY, lvlX + lvlW, indY, lvlX + lvlW, indY + indH, lvlX, indY + indH, colDrawer);

            String lvlStr = "LV: " + level;
            graphics.m_280168_().m_85836_();
            if (shrunken) graphics.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);
            float lvlTextX = shrunken ? (lvlX + lvlW / 2f - Minecraft.m_91087_().f_91062_.m_92895_(lvlStr) * 0.7f / 2f) / 0.7f : lvlX + lvlW / 2f - Minecraft.m_91087_().f_91062_.m_92895_(lvlStr) / 2;
            float lvlTextY = shrunken ? (indY + 2) / 0.7f : indY + 3;
            graphics.m_280056_(Minecraft.m_91087_().f_91062_, lvlStr, (int)lvlTextX, (int)lvlTextY, colText, true);
            graphics.m_280168_().m_85849_();
        }

        // The left bracket is a 2-unit vertical strip along the plate's height, plus a 4x8 tab at
        // its top and at its bottom.
        SAODrawingUtils.fillQuad(matrix, x - 2, y, x, y, x, y + pH_L, x - 2, y + pH_L, colWhite); 
        SAODrawingUtils.fillQuad(matrix, x - 6, y - 2, x - 2, y - 2, x - 2, y + 6, x - 6, y + 6, colWhite); 
        SAODrawingUtils.fillQuad(matrix, x - 6, y + pH_L - 6, x - 2, y + pH_L - 6, x - 2, y + pH_L + 2, x - 6, y + pH_L + 2, colWhite); 
    }
}
