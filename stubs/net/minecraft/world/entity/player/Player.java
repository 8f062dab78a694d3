// Stand-in for net.minecraft.world.entity.player.Player of Minecraft
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    public int f_36078_;
    public boolean creative;

    protected Player(Level level, UUID uuid, String name) { super(level, uuid, name); }

    public Inventory m_150109_() { return inventory; }
    public FoodData m_36324_() { return foodData; }
    public boolean m_7500_() { return creative; }

    /** Puts the stack into the world at the player's feet. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // At the feet with no motion or pickup delay; Minecraft drops from near eye height with a
        // delay.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.entities.add(item);
        return item;
    }
}
