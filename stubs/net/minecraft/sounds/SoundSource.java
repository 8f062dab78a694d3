// Stand-in for net.minecraft.sounds.SoundSource of Minecraft
package net.minecraft.sounds;

public enum SoundSource { PLAYERS }
