// Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance of Minecraft
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    private SimpleSoundInstance(ResourceLocation location) { this.location = location; }

    /**
     * Pitch is ignored here, unlike Minecraft.
     */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound.getLocation()); }

    @Override
    public ResourceLocation getLocation() { return location; }
}
