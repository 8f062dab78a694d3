// Stand-in for net.minecraft.server.level.ServerLevel of Minecraft
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, RecipeManager recipeManager) {
        super(false, recipeManager);
        this.server = server;
    }

    @Override
    public List<ServerPlayer> m_6907_() { return server.m_6846_().m_11314_(); }
}
