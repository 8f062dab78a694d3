// Stand-in for net.minecraft.server.MinecraftServer of Minecraft
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerLevel level;

    public MinecraftServer(Path worldFolder, RecipeManager recipeManager) {
        this.worldFolder = worldFolder;
        this.level = new ServerLevel(this, recipeManager);
    }

    public PlayerList m_6846_() { return playerList; }
    public GameProfileCache m_129927_() { return profileCache; }
    public ServerLevel overworld() { return level; }

    public Path m_129843_(LevelResource resource) { return worldFolder.resolve(resource.getId()).normalize(); }
}
