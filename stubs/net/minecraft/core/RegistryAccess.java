// Stand-in for net.minecraft.core.RegistryAccess of Minecraft
package net.minecraft.core;

public interface RegistryAccess {
}
