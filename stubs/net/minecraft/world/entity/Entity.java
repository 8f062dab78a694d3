// Stand-in for net.minecraft.world.entity.Entity of Minecraft
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements ICapabilityProvider {
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private boolean capsValid = true;
    private final UUID uuid;
    private final String name;
    protected Level level;
    public double x, y, z;
    public float height = 1.8f;
    public boolean invisible;
    private boolean removed;

    /** Capabilities are gathered when the entity is made, as Forge does. */
    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
        MinecraftForge.EVENT_BUS.post(new AttachCapabilitiesEvent<Entity>(this, caps));
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!capsValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : caps.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public void reviveCaps() { capsValid = true; }
    /**
     * Only clears the flag here; Forge also invalidates every attached provider's LazyOptional
     * values, so holders see them go away.
     */
    public void invalidateCaps() { capsValid = false; }

    @SuppressWarnings("unchecked")
    public CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        caps.forEach((key, provider) -> {
            if (provider instanceof INBTSerializable<?> s) tag.m_128365_(key.toString(), ((INBTSerializable<CompoundTag>) s).serializeNBT());
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void deserializeCaps(CompoundTag tag) {
        caps.forEach((key, provider) -> {
            // Each serializable provider gets the tag under its key even when that key is absent;
            // Forge deserializes only the providers whose key is present.
            if (provider instanceof INBTSerializable<?> s) ((INBTSerializable<CompoundTag>) s).deserializeNBT(tag.m_128469_(key.toString()));
        });
    }

    public UUID m_20148_() { return uuid; }
    public Component m_7755_() { return Component.m_237113_(name); }
    /**
     * Plain name here; Minecraft's display name also carries team formatting and a hover event.
     */
    public Component m_5446_() { return Component.m_237113_(name); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public float m_20206_() { return height; }
    public boolean m_20145_() { return invisible; }
    public Level m_9236_() { return level; }
    public boolean isRemoved() { return removed; }
    public boolean m_6084_() { return !removed; }

    public float m_20270_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public void m_146870_() {
        removed = true;
        level.entities.remove(this);
    }

    /** Entities other than players ignore system messages. */
    public void m_213846_(Component message) {
    }
}
