// Stand-in for net.minecraft.world.flag.FeatureFlagSet of Minecraft
package net.minecraft.world.flag;

public class FeatureFlagSet {
}
