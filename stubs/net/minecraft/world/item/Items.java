// Stand-in for net.minecraft.world.item.Items of Minecraft
package net.minecraft.world.item;

public class Items {
    public static final Item OAK_PLANKS = new Item("minecraft:oak_planks", 64);
    public static final Item STICK = new Item("minecraft:stick", 64);
    public static final Item CRAFTING_TABLE = new Item("minecraft:crafting_table", 64);
    public static final Item IRON_HELMET = new Item("minecraft:iron_helmet", 1);
}
