// Stand-in for net.minecraft.commands.CommandSourceStack of Minecraft
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer entity;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer entity, MinecraftServer server, int permissionLevel) {
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public MinecraftServer m_81377_() { return server; }

    /**
     * Ignores allowLogging, so no operator is told, unlike Minecraft.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        entity.m_213846_(message.get());
    }
}
