// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener of Minecraft
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char codePoint, int modifiers) { return false; }
    void m_93692_(boolean focused);
    boolean isFocused();
}
