// Stand-in for net.minecraft.server.players.GameProfileCache of Minecraft
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    /**
     * Kept only in memory here; Minecraft also saves added profiles to its cache file.
     */
    public void add(GameProfile profile) { profiles.put(profile.getId(), profile); }

    public Optional<GameProfile> m_11002_(UUID uuid) { return Optional.ofNullable(profiles.get(uuid)); }
}
