// Stand-in for com.mojang.blaze3d.systems.RenderSystem of Minecraft
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** No GPU here: state calls do nothing but the shader texture, which batches record. */
public class RenderSystem {
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];

    /**
     * These state calls do nothing here, where the game sets OpenGL state or queues it for the
     * render thread.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void setShaderColor(float red, float green, float blue, float alpha) {}

    /**
     * Keeps the location itself, while the game looks the texture up through the texture manager
     * and stores its GL id.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures[unit] = texture; }

    /**
     * Returns that location or null, not the game's int texture id.
     */
    public static ResourceLocation getShaderTexture(int unit) { return shaderTextures[unit]; }
}
