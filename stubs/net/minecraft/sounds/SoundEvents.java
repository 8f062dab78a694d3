// Stand-in for net.minecraft.sounds.SoundEvents of Minecraft
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** A vanilla sound; the stand-in names it by its production name. */
    public static final SoundEvent f_12494_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12494_"));
}
