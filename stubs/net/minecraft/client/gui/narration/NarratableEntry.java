// Stand-in for net.minecraft.client.gui.narration.NarratableEntry of Minecraft
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
