// Stand-in for net.minecraft.world.entity.LivingEntity of Minecraft
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /**
     * Plain fields; Minecraft reads these from synced data and attributes.
     */
    public float health = 20;
    public float maxHealth = 20;
    public int armorValue;

    protected LivingEntity(Level level, UUID uuid, String name) { super(level, uuid, name); }

    public float m_21223_() { return health; }
    public float m_21233_() { return maxHealth; }
    public int m_21230_() { return armorValue; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }
}
