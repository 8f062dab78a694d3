// Stand-in for net.minecraft.client.gui.components.AbstractWidget of Minecraft
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, NarratableEntry {
    protected int x, y, width, height;
    protected final Component message;
    protected boolean visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }

    /** mouseClicked: true for a left click on the shown widget. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a hit test: unlike Minecraft, active is ignored, and no click sound or onClick
        // follows.
        return visible && button == 0 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean isFocused() { return focused; }
}
