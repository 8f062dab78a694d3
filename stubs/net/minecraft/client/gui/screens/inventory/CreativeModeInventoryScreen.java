// Stand-in for net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen of Minecraft
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeInventoryScreen extends Screen {
    /**
     * All three arguments are ignored here, unlike Minecraft's screen.
     */
    public CreativeModeInventoryScreen(Player player, FeatureFlagSet enabledFeatures, boolean displayOperatorCreativeTab) {
        super(Component.m_237115_("itemGroup.search"));
    }
}
