// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen of Minecraft
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    /**
     * Ignores the player, from which Minecraft builds the inventory menu.
     */
    public InventoryScreen(Player player) { super(Component.m_237115_("container.crafting")); }

    /** No model is drawn here. */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
    }
}
