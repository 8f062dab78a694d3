// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui of Forge
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
