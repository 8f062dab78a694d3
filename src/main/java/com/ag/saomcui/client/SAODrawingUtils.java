/*
 * Draws flat-colored shapes, segmented arched bars, slanted health bars, a triangular marker and a
 * textured quad, each placed through a caller-supplied Matrix4f. Every method sets blend, depth
 * and shader state through RenderSystem, then takes the shared Tesselator's BufferBuilder and
 * fills it one batch per layer, ending each batch with t.m_85914_ before the next m_166779_
 * begins. Layers are issued back to front, so later ones (border, then background, then fill)
 * cover earlier ones. Colors arrive as packed ARGB ints, and every method except drawTexture turns
 * depth testing back on when it returns, whatever its state was on entry.
 */
package com.ag.saomcui.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Holds no state; all methods are static and share only the global render state and the Tesselator
 * instance.
 */
public class SAODrawingUtils {
    /**
     * Emits the four corners in the order given as one quad, so callers must pass them around the
     * outline rather than crosswise.
     */
    public static void fillQuad(Matrix4f matrix, float x1, float y1, float x2, float y2, float x3, float y3, float x4,
            float y4, int color) {
        // Unpacks ARGB, e.g. 0x80FF0000 gives a=128, r=255, g=0, b=0.
        int a = (color >> 24) & 0xFF, r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        // With culling off the quad shows whichever way its corners wind.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // Resets any tint left by an earlier caller so only the per-vertex color applies.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(matrix, x1, y1, 0).m_6122_(r, g, b, a).m_5752_();
        bb.m_252986_(matrix, x2, y2, 0).m_6122_(r, g, b, a).m_5752_();
        bb.m_252986_(matrix, x3, y3, 0).m_6122_(r, g, b, a).m_5752_();
        bb.m_252986_(matrix, x4, y4, 0).m_6122_(r, g, b, a).m_5752_();
        t.m_85914_();
        // Cull and depth test are switched on unconditionally rather than restored, and blending
        // is left enabled.
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    /**
     * Same state setup and cleanup as fillQuad, but the three points form one triangle.
     */
    public static void fillTriangle(Matrix4f matrix, float x1, float y1, float x2, float y2, float x3, float y3,
            int color) {
        int a = (color >> 24) & 0xFF, r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        bb.m_252986_(matrix, x1, y1, 0).m_6122_(r, g, b, a).m_5752_();
        bb.m_252986_(matrix, x2, y2, 0).m_6122_(r, g, b, a).m_5752_();
        bb.m_252986_(matrix, x3, y3, 0).m_6122_(r, g, b, a).m_5752_();
        t.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    /**
     * Draws a bar whose segments follow a half-sine arch: a translucent white track over the full
     * width w, then a colored fill over the first w * fillPct of it. Culling is left untouched
     * here and is not re-enabled.
     */
    public static void drawCurvedBar(Matrix4f matrix, float x, float y, float w, float h, float fillPct, int color) {
        int segments = 20;
        float segmentW = w / segments;
        // Track color is fixed translucent white (alpha 77 of 255); only the fill uses the color
        // argument.
        int a = 77, r = 255, g = 255, b = 255;
        int af = (color >> 24) & 0xFF, rf = (color >> 16) & 0xFF, gf = (color >> 8) & 0xFF, bf = color & 0xFF;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        // Segments are lifted along a half-sine arc, peaking 10 units up at the middle
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < segments; i++) {
            float xs = x + i * segmentW, xe = x + (i + 1) * segmentW;
            float rxs = (float) i / segments, rxe = (float) (i + 1) / segments;
            // With 20 segments, segment i starts at height sin(i/20 * PI) * 10, so i = 10 sits 10
            // units up and both ends sit at 0.
            float ys = (float) (Math.sin(rxs * Math.PI) * 10.0), ye = (float) (Math.sin(rxe * Math.PI) * 10.0);
            // Subtracting the arc height moves the edge toward smaller y; each quad spans h below
            // its top edge, giving a constant thickness.
            bb.m_252986_(matrix, xs, y - ys, 0).m_6122_(r, g, b, a).m_5752_();
            bb.m_252986_(matrix, xe, y - ye, 0).m_6122_(r, g, b, a).m_5752_();
            bb.m_252986_(matrix, xe, y - ye + h, 0).m_6122_(r, g, b, a).m_5752_();
            bb.m_252986_(matrix, xs, y - ys + h, 0).m_6122_(r, g, b, a).m_5752_();
        }
        t.m_85914_();
        // A fillPct of zero or below draws no fill; values above 1 are not clamped, but the loop
        // stops at the last segment, so the fill never passes x + w.
        if (fillPct > 0) {
            float fw = w * fillPct;
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < segments; i++) {
                float xs = x + i * segmentW, xe = x + (i + 1) * segmentW;
                // E.g. w = 100, fillPct = 0.33: segmentW = 5 and fw = 33, segment 6 is cut from 35
                // to 33, and segment 7 starts at 35, so the loop stops.
                if (xs >= x + fw)
                    break;
                if (xe > x + fw)
                    xe = x + fw;
                // The end fraction comes from the clipped xe, so a partial segment's right edge
                // stays on the arch (0.33 in the example above).
                float rxs = (float) i / segments, rxe = (float) (xe - x) / w;
                float ys = (float) (Math.sin(rxs * Math.PI) * 10.0), ye = (float) (Math.sin(rxe * Math.PI) * 10.0);
                bb.m_252986_(matrix, xs, y - ys, 0).m_6122_(rf, gf, bf, af).m_5752_();
                bb.m_252986_(matrix, xe, y - ye, 0).m_6122_(rf, gf, bf, af).m_5752_();
                bb.m_252986_(matrix, xe, y - ye + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
                bb.m_252986_(matrix, xs, y - ys + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
            }
            t.m_85914_();
        }
        RenderSystem.enableDepthTest();
    }

    /**
     * Three arched layers on 24 segments: an opaque white border widened by bPad, a
     * half-transparent black track, then the colored fill clipped as in drawCurvedBar.
     */
    public static void drawPremiumCurvedBar(Matrix4f matrix, float x, float y, float w, float h, float fillPct,
            int color) {
        int segments = 24, a = 255, r = 255, g = 255, b = 255;
        float segmentW = w / segments, bPad = 1.0f;
        int af = (color >> 24) & 0xFF, rf = (color >> 16) & 0xFF, gf = (color >> 8) & 0xFF, bf = color & 0xFF;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        // White border: the same arc, widened by bPad on every side
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < segments; i++) {
            // Padding both sides of every segment makes neighbouring border quads overlap by 2 *
            // bPad, and the ends reach bPad past x and x + w.
            float xs = x + i * segmentW - bPad, xe = x + (i + 1) * segmentW + bPad;
            float rxs = (float) i / segments, rxe = (float) (i + 1) / segments;
            float ys = (float) (Math.sin(rxs * Math.PI) * 10.0), ye = (float) (Math.sin(rxe * Math.PI) * 10.0);
            bb.m_252986_(matrix, xs, y - ys - bPad, 0).m_6122_(r, g, b, a).m_5752_();
            bb.m_252986_(matrix, xe, y - ye - bPad, 0).m_6122_(r, g, b, a).m_5752_();
            bb.m_252986_(matrix, xe, y - ye + h + bPad, 0).m_6122_(r, g, b, a).m_5752_();
            bb.m_252986_(matrix, xs, y - ys + h + bPad, 0).m_6122_(r, g, b, a).m_5752_();
        }
        t.m_85914_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // The black track (alpha 128) is drawn on top of the border, leaving only the bPad-wide
        // rim white.
        for (int i = 0; i < segments; i++) {
            float xs = x + i * segmentW, xe = x + (i + 1) * segmentW;
            float rxs = (float) i / segments, rxe = (float) (i + 1) / segments;
            float ys = (float) (Math.sin(rxs * Math.PI) * 10.0), ye = (float) (Math.sin(rxe * Math.PI) * 10.0);
            bb.m_252986_(matrix, xs, y - ys, 0).m_6122_(0, 0, 0, 128).m_5752_();
            bb.m_252986_(matrix, xe, y - ye, 0).m_6122_(0, 0, 0, 128).m_5752_();
            bb.m_252986_(matrix, xe, y - ye + h, 0).m_6122_(0, 0, 0, 128).m_5752_();
            bb.m_252986_(matrix, xs, y - ys + h, 0).m_6122_(0, 0, 0, 128).m_5752_();
        }
        t.m_85914_();
        // Same clipping as drawCurvedBar: fill stops at x + w * fillPct, and nothing is drawn for
        // zero or negative fillPct.
        if (fillPct > 0) {
            float fw = w * fillPct;
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < segments; i++) {
                float xs = x + i * segmentW, xe = x + (i + 1) * segmentW;
                if (xs >= x + fw)
                    break;
                if (xe > x + fw)
                    xe = x + fw;
                float rxs = (float) i / segments, rxe = (float) (xe - x) / w;
                float ys = (float) (Math.sin(rxs * Math.PI) * 10.0), ye = (float) (Math.sin(rxe * Math.PI) * 10.0);
                bb.m_252986_(matrix, xs, y - ys, 0).m_6122_(rf, gf, bf, af).m_5752_();
                bb.m_252986_(matrix, xe, y - ye, 0).m_6122_(rf, gf, bf, af).m_5752_();
                bb.m_252986_(matrix, xe, y - ye + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
                bb.m_252986_(matrix, xs, y - ys + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
            }
            t.m_85914_();
        }
        RenderSystem.enableDepthTest();
    }

    /**
     * Draws a slanted bar in three layers (white border, dark background, colored fill), each
     * shifted further along Z on the caller's matrix, which is mutated and then shifted back.
     */
    public static void drawSAOEntityHPBar(Matrix4f matrix, float x, float y, float w, float h, float fillPct, int color,
            boolean disableDepthTest) {
        int af = (color >> 24) & 0xFF, rf = (color >> 16) & 0xFF, gf = (color >> 8) & 0xFF, bf = color & 0xFF;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The caller chooses whether depth testing applies; either way it is enabled again on
        // return.
        if (disableDepthTest)
            RenderSystem.disableDepthTest();
        else
            RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        // s is the slant: the bottom-right corner sits s units further right than the top-right,
        // so each layer is a trapezoid.
        float s = 6f, bPad = 1.0f;

        // Layer 1: BORDER (Z = -0.01)
        matrix.translate(0, 0, -0.01f);
        // The translate changes the caller's matrix in place, so offsets add up: border at -0.01,
        // background at -0.02, fill at -0.03.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Corners run bottom-left, bottom-right, top-right, top-left; the border pads every side
        // by bPad and keeps the slant.
        bb.m_252986_(matrix, x - bPad, y + h + bPad, 0).m_6122_(255, 255, 255, 255).m_5752_();
        bb.m_252986_(matrix, x + w + bPad + s, y + h + bPad, 0).m_6122_(255, 255, 255, 255).m_5752_();
        bb.m_252986_(matrix, x + w + bPad, y - bPad, 0).m_6122_(255, 255, 255, 255).m_5752_();
        bb.m_252986_(matrix, x - bPad, y - bPad, 0).m_6122_(255, 255, 255, 255).m_5752_();
        t.m_85914_();

        // Layer 2: BACKGROUND (Z = -0.01)
        matrix.translate(0, 0, -0.01f);
        // The background is 200 alpha black with the same slant, inset bPad from the border.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(matrix, x, y + h, 0).m_6122_(0, 0, 0, 200).m_5752_();
        bb.m_252986_(matrix, x + w + s, y + h, 0).m_6122_(0, 0, 0, 200).m_5752_();
        bb.m_252986_(matrix, x + w, y, 0).m_6122_(0, 0, 0, 200).m_5752_();
        bb.m_252986_(matrix, x, y, 0).m_6122_(0, 0, 0, 200).m_5752_();
        t.m_85914_();

        // Layer 3: FILL (Z = -0.01)
        matrix.translate(0, 0, -0.01f);
        // The third translate sits before this check, so the final +0.03 balances it even when no
        // fill is drawn.
        if (fillPct > 0) {
            // The slant scales with fillPct, e.g. w = 50, fillPct = 0.5: the top edge ends at x +
            // 25 and the bottom at x + 28; at fillPct = 1 it matches the background's edge.
            float fw = w * fillPct, fs = s * fillPct;
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            bb.m_252986_(matrix, x, y + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
            bb.m_252986_(matrix, x + fw + fs, y + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
            bb.m_252986_(matrix, x + fw, y, 0).m_6122_(rf, gf, bf, af).m_5752_();
            bb.m_252986_(matrix, x, y, 0).m_6122_(rf, gf, bf, af).m_5752_();
            t.m_85914_();
        }
        // Cleanup offset
        matrix.translate(0, 0, 0.03f);
        // The matrix is back at its entry offset here; cull and depth test are switched on
        // regardless of the flag.
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    /**
     * Defaults to drawing with depth testing disabled.
     */
    public static void drawStraightBar(Matrix4f matrix, float x, float y, float w, float h, float fillPct, int color) {
        drawStraightBar(matrix, x, y, w, h, fillPct, color, true);
    }

    /**
     * Draws a rectangular bar: 1-unit white border, opaque black track, then a fill w * fillPct
     * wide from the left edge.
     */
    public static void drawStraightBar(Matrix4f matrix, float x, float y, float w, float h, float fillPct, int color,
            boolean disableDepthTest) {
        int af = (color >> 24) & 0xFF, rf = (color >> 16) & 0xFF, gf = (color >> 8) & 0xFF, bf = color & 0xFF;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (disableDepthTest)
            RenderSystem.disableDepthTest();
        else
            RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        float b = 1.0f;
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(matrix, x - b, y - b, 0).m_6122_(255, 255, 255, 255).m_5752_();
        bb.m_252986_(matrix, x - b, y + h + b, 0).m_6122_(255, 255, 255, 255).m_5752_();
        bb.m_252986_(matrix, x + w + b, y + h + b, 0).m_6122_(255, 255, 255, 255).m_5752_();
        bb.m_252986_(matrix, x + w + b, y - b, 0).m_6122_(255, 255, 255, 255).m_5752_();
        t.m_85914_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(matrix, x, y, 0).m_6122_(0, 0, 0, 255).m_5752_();
        bb.m_252986_(matrix, x, y + h, 0).m_6122_(0, 0, 0, 255).m_5752_();
        bb.m_252986_(matrix, x + w, y + h, 0).m_6122_(0, 0, 0, 255).m_5752_();
        bb.m_252986_(matrix, x + w, y, 0).m_6122_(0, 0, 0, 255).m_5752_();
        t.m_85914_();
        if (fillPct > 0) {
            // fillPct is not clamped, so values above 1 extend the fill past x + w over the
            // border.
            float cw = w * fillPct;
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            bb.m_252986_(matrix, x, y, 0).m_6122_(rf, gf, bf, af).m_5752_();
            bb.m_252986_(matrix, x, y + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
            bb.m_252986_(matrix, x + cw, y + h, 0).m_6122_(rf, gf, bf, af).m_5752_();
            bb.m_252986_(matrix, x + cw, y, 0).m_6122_(rf, gf, bf, af).m_5752_();
            t.m_85914_();
        }
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    /**
     * Draws a triangle with a black outline: its base spans size at y and its tip sits size away
     * at y + size.
     */
    public static void drawSAOEntityCursor(Matrix4f matrix, float x, float y, float size, int color,
            boolean disableDepthTest) {
        int a = (color >> 24) & 0xFF, r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (disableDepthTest)
            RenderSystem.disableDepthTest();
        else
            RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        float bPad = 0.5f;
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        // The outline is padded by bPad at the base and 1.5 * bPad at the tip, e.g. size = 8: tip
        // at y + 8.75, base corners at x ± 4.5, y - 0.5.
        bb.m_252986_(matrix, x, y + size + (bPad * 1.5f), 0).m_6122_(0, 0, 0, 255).m_5752_();
        bb.m_252986_(matrix, x - (size / 2f) - bPad, y - bPad, 0).m_6122_(0, 0, 0, 255).m_5752_();
        bb.m_252986_(matrix, x + (size / 2f) + bPad, y - bPad, 0).m_6122_(0, 0, 0, 255).m_5752_();
        t.m_85914_();
        // The colored triangle goes on top of the outline, leaving only the padded rim black.
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        bb.m_252986_(matrix, x, y + size, 0).m_6122_(r, g, b, a).m_5752_();
        bb.m_252986_(matrix, x - (size / 2f), y, 0).m_6122_(r, g, b, a).m_5752_();
        bb.m_252986_(matrix, x + (size / 2f), y, 0).m_6122_(r, g, b, a).m_5752_();
        t.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    /**
     * Maps the whole texture bound to slot 0 onto an axis-aligned rectangle; depth and cull state
     * are neither set nor restored here.
     */
    public static void drawTexture(Matrix4f matrix, ResourceLocation tex, float x, float y, float w, float h) {
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder b = t.m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // UV (0,0) goes to (x, y) and (1,1) to (x + w, y + h), so the image is stretched to fit w
        // by h without cropping.
        b.m_252986_(matrix, x, y, 0).m_7421_(0, 0).m_5752_();
        b.m_252986_(matrix, x, y + h, 0).m_7421_(0, 1).m_5752_();
        b.m_252986_(matrix, x + w, y + h, 0).m_7421_(1, 1).m_5752_();
        b.m_252986_(matrix, x + w, y, 0).m_7421_(1, 0).m_5752_();
        t.m_85914_();
    }
}
