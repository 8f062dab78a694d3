// Stand-in for com.mojang.blaze3d.vertex.Tesselator of Minecraft
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    /** Every finished batch, until the host clears them for a new frame. */
    public final List<BufferBuilder.Batch> batches = new ArrayList<>();

    public static Tesselator m_85913_() { return INSTANCE; }

    public BufferBuilder m_85915_() { return builder; }

    /**
     * Records the batch rather than drawing it.
     */
    public void m_85914_() { batches.add(builder.finish()); }
}
