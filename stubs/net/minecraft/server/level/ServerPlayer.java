// Stand-in for net.minecraft.server.level.ServerPlayer of Minecraft
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import standin.GameHost;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public int opLevel;
    public boolean disconnected;
    /** System messages this player was sent. */
    public final List<Component> messages = new ArrayList<>();
    /** Messages that reached this player's client, for players other than the local one. */
    public final List<Object> receivedPackets = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
    public boolean m_9232_() { return disconnected; }

    /**
     * Permission comes from opLevel here; Minecraft asks the server for the profile's level.
     */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, f_8924_, opLevel); }

    @Override
    public void m_213846_(Component message) {
        messages.add(message);
        if (this == GameHost.get().localServerPlayer()) GameHost.get().receiveSystemChat(message);
    }
}
