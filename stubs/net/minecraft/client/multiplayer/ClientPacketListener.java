// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener of Minecraft
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    private final FeatureFlagSet enabledFeatures = new FeatureFlagSet();

    public FeatureFlagSet m_247016_() { return enabledFeatures; }
}
