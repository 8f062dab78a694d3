/*
 * Owns the mod's single network channel, registers each packet type on it with its encoder,
 * decoder and handler, and offers helpers to send to the server or to one player. register must
 * run before any of these packets are sent.
 */
package com.ag.saomcui.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class SAOPacketHandler {

    /**
     * A connection is accepted only when the other side reports this exact version string, so it
     * should change whenever any packet's wire layout changes.
     */
    private static final String PROTOCOL_VERSION = "1";
    
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("saomcui:main"),
        () -> PROTOCOL_VERSION,
        version -> PROTOCOL_VERSION.equals(version),
        version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Ids are handed out in registration order, so the order of the register calls is part of the
     * protocol: inserting or reordering one shifts every later id, and both sides must agree. A
     * second call to register would continue counting from nine.
     */
    private static int packetId = 0;

    public static void register() {
        CHANNEL.registerMessage(packetId++, ItemActionPacket.class, ItemActionPacket::write, ItemActionPacket::new, ItemActionPacket::handle);
        CHANNEL.registerMessage(packetId++, SocialPacket.class, SocialPacket::write, SocialPacket::new, SocialPacket::handle);
        CHANNEL.registerMessage(packetId++, SocialSyncPacket.class, SocialSyncPacket::write, SocialSyncPacket::new, SocialSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, InviteRequestPacket.class, InviteRequestPacket::write, InviteRequestPacket::new, InviteRequestPacket::handle);
        CHANNEL.registerMessage(packetId++, GlobalSocialSyncPacket.class, GlobalSocialSyncPacket::write, GlobalSocialSyncPacket::new, GlobalSocialSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, SAOInventorySyncPacket.class, SAOInventorySyncPacket::write, SAOInventorySyncPacket::new, SAOInventorySyncPacket::handle);
        CHANNEL.registerMessage(packetId++, ChatPacket.class, ChatPacket::write, ChatPacket::new, ChatPacket::handle);
        CHANNEL.registerMessage(packetId++, ConfigSyncPacket.class, ConfigSyncPacket::toBytes, ConfigSyncPacket::new, ConfigSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, CraftActionPacket.class, CraftActionPacket::toBytes, CraftActionPacket::new, CraftActionPacket::handle);
    }

    public static <MSG> void sendToServer(MSG message) {
        CHANNEL.sendToServer(message);
    }

    /**
     * Sends only to the given player's connection.
     */
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
