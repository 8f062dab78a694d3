// Stand-in for net.minecraft.client.gui.Font of Minecraft
package net.minecraft.client.gui;

/** Every character is 6 pixels wide. */
public class Font {
    public int m_92895_(String text) { return text.length() * 6; }
}
