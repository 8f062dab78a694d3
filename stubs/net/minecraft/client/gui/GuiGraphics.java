// Stand-in for net.minecraft.client.gui.GuiGraphics of Minecraft
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/** Draws nothing: keeps the strings, texture locations and items it is asked to draw. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<String> strings = new ArrayList<>();
    public final List<ResourceLocation> textures = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    /** The scaled-screen position of each of items, after the pose. */
    public final List<Vector3f> itemsAt = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(text);
        return x + font.m_92895_(text);
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void m_280163_(ResourceLocation atlas, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        textures.add(atlas);
    }

    public void m_280411_(ResourceLocation atlas, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        textures.add(atlas);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        items.add(stack.m_41777_());
        itemsAt.add(pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f()));
    }

    /** The count is drawn as text when it is not 1, as the game does. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        // Only the count is recorded; the game also draws the durability bar and cooldown overlay.
        if (!stack.m_41619_() && stack.m_41613_() != 1) strings.add(String.valueOf(stack.m_41613_()));
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280618_() {
    }
}
