// Stand-in for net.minecraft.client.resources.sounds.SoundInstance of Minecraft
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
