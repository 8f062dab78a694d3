// Stand-in for net.minecraft.client.renderer.ShaderInstance of Minecraft
package net.minecraft.client.renderer;

public class ShaderInstance {
}
