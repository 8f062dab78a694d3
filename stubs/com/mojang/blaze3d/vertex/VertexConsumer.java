// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer of Minecraft
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /**
     * Abstract here, while the game's interface supplies this matrix form as a default that
     * transforms and forwards the position.
     */
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);
    VertexConsumer m_7421_(float u, float v);
    void m_5752_();
}
