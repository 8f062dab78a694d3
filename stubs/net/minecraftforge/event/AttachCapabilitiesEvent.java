// Stand-in for net.minecraftforge.event.AttachCapabilitiesEvent of Forge
package net.minecraftforge.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T obj;
    private final Map<ResourceLocation, ICapabilityProvider> caps;

    /**
     * Adds go into the caller's map; Forge's event keeps its own map.
     */
    public AttachCapabilitiesEvent(T obj, Map<ResourceLocation, ICapabilityProvider> caps) {
        this.obj = obj;
        this.caps = caps;
    }

    public T getObject() { return obj; }

    public void addCapability(ResourceLocation key, ICapabilityProvider cap) {
        if (caps.containsKey(key)) throw new IllegalStateException("Duplicate Capability Key: " + key);
        caps.put(key, cap);
    }
}
