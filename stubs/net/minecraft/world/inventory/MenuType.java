// Stand-in for net.minecraft.world.inventory.MenuType of Minecraft
package net.minecraft.world.inventory;

public class MenuType<T> {
}
