// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder of Minecraft
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Keeps the vertices of a batch: position after the matrix, and colour as ARGB. */
public class BufferBuilder implements VertexConsumer {
    public static final class Vertex {
        public final float x, y, z;
        public int color = 0xFFFFFFFF;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /** A textured batch names the shader texture it was drawn with. */
    public record Batch(VertexFormat.Mode mode, VertexFormat format, ResourceLocation texture, List<Vertex> vertices) {}

    private VertexFormat.Mode mode;
    private VertexFormat format;
    private List<Vertex> vertices = new ArrayList<>();
    private Vertex current;

    /**
     * Starts a batch by dropping the old vertex list, with no check that the previous batch ended,
     * unlike the game, which throws when already building.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f p = matrix.transform(new Vector4f(x, y, z, 1));
        current = new Vertex(p.x, p.y, p.z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        // Packs the colour into one ARGB int on the vertex; for example 255, 0, 0, 255 gives
        // 0xFFFF0000.
        current.color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) { return this; }

    @Override
    public void m_5752_() { vertices.add(current); }

    Batch finish() {
        // Only batches in format f_85817_ record the texture set on unit 0 when the batch ends,
        // others get null; the game's finished buffer keeps no texture.
        ResourceLocation texture = format == DefaultVertexFormat.f_85817_ ? RenderSystem.getShaderTexture(0) : null;
        return new Batch(mode, format, texture, vertices);
    }
}
