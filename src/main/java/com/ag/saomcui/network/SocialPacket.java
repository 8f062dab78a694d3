/*
 * Sends one social action with a target name and a free-form value string, and the server passes
 * it, together with the sender, to SocialManager.handleAction on the main thread.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.social.SocialManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SocialPacket(SocialPacket.ActionType action, String targetName, String value) {
    
    /**
     * Delegates to the canonical constructor, whose argument order fixes the read order as action,
     * target name, value, which write mirrors.
     */
    public SocialPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130066_(ActionType.class), buffer.m_130277_(), buffer.m_130277_());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130068_(action);
        // Neither string is defaulted, so both must be non-null when the packet is sent.
        buffer.m_130070_(targetName);
        buffer.m_130070_(value);
    }

    /**
     * Both sides must share this exact constant list, because a received action is decoded back
     * against this enum.
     */
    public enum ActionType {
        PARTY_INVITE, PARTY_CREATE, PARTY_LEAVE, PARTY_KICK, PARTY_PROMOTE, PARTY_ACCEPT, PARTY_DECLINE,
        GUILD_INVITE, GUILD_CREATE, GUILD_LEAVE, GUILD_KICK, GUILD_SET_ROLE, GUILD_SET_EMBLEM, GUILD_ACCEPT, GUILD_DECLINE,
        FRIEND_ADD, FRIEND_REMOVE, FRIEND_ACCEPT, FRIEND_DECLINE, TRADE_REQUEST
    }

    public static void handle(SocialPacket payload, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            SocialManager.handleAction(context.getSender(), payload.action(), payload.targetName(), payload.value());
        });
        context.setPacketHandled(true);
    }
}
