package com.ag.saomcui.inventory;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attaches one SAOInventory to a player and saves it with the player through its NBT form.
 */
public class SAOInventoryProvider implements ICapabilitySerializable<CompoundTag> {
    private final SAOInventory inventory = new SAOInventory();
    /**
     * One LazyOptional for the provider's life, so every lookup hands out the same inventory.
     */
    private final LazyOptional<SAOInventory> optional = LazyOptional.of(() -> inventory);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Any other capability is left to other providers on the same player.
        return cap == SAOInventory.CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    /**
     * Both directions pass through to the inventory, so the saved form is whatever SAOInventory
     * writes and reads.
     */
    @Override
    public CompoundTag serializeNBT() {
        return inventory.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        inventory.deserializeNBT(nbt);
    }
}
