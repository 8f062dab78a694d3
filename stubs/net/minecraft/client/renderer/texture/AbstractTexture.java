// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture of Minecraft
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
