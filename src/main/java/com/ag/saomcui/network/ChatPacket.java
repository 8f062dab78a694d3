/*
 * Carries one chat message (channel, sender name, text and target tag) in both directions, and the
 * buffer constructor reads the fields in the same order that write puts them. On the server, the
 * handler passes the message and the sending player to SocialManager.handleChatMessage. On the
 * client, it stores every message in SAOChatManager and raises a UI notification for every channel
 * except SYSTEM. Both branches run on the main thread through enqueueWork.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.client.SAOChatManager;
import com.ag.saomcui.client.SAOClientOnly;
import com.ag.saomcui.social.SocialManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ChatPacket {
    /**
     * SYSTEM messages are stored on the client like the others, but handle skips the notification
     * step for them.
     */
    public enum Channel { PRIVATE, PARTY, GUILD, SYSTEM }

    private final Channel channel;
    private final String senderName;
    private final String message;
    private final String targetTag;

    /**
     * Null strings become empty strings so write never has to encode a null; channel gets no such
     * default and is taken as given.
     */
    public ChatPacket(Channel channel, String senderName, String message, String targetTag) {
        this.channel = channel;
        this.senderName = (senderName == null) ? "" : senderName;
        this.message = (message == null) ? "" : message;
        this.targetTag = (targetTag == null) ? "" : targetTag;
    }

    /**
     * Reads must follow write's order exactly: channel, then sender, message and target tag; any
     * mismatch would shift every later field.
     */
    public ChatPacket(FriendlyByteBuf buf) {
        this.channel = buf.m_130066_(Channel.class);
        this.senderName = buf.m_130277_();
        this.message = buf.m_130277_();
        this.targetTag = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130068_(channel);
        buf.m_130070_(senderName != null ? senderName : "");
        buf.m_130070_(message != null ? message : "");
        buf.m_130070_(targetTag != null ? targetTag : "");
    }

    public Channel getChannel() { return channel; }
    public String getSenderName() { return senderName; }
    public String getMessage() { return message; }
    public String getTargetTag() { return targetTag; }

    public static void handle(ChatPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // One handler serves both directions, so the reception side decides whether the
            // message goes to the social manager or to the client chat.
            if (context.getDirection().getReceptionSide().isServer()) {
                ServerPlayer sender = context.getSender();
                System.out.println("[SERVER] Received CHAT PACKET from " + (sender != null ? sender.m_7755_().getString() : "Unknown") + " | Channel: " + msg.channel.name() + " | To: " + msg.targetTag + " | Msg: " + msg.message);
                // A packet with no sending player is only logged and goes no further.
                if (sender != null) {
                    SocialManager.handleChatMessage(sender, msg);
                }
            } else {
                // The client-only classes are reached through DistExecutor, so the server side
                // never has to load them.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    System.out.println("[CLIENT] Received CHAT PACKET from " + msg.senderName + " | Channel: " + msg.channel.name() + " | To: " + msg.targetTag + " | Msg: " + msg.message);
                    
                    // Store messages for all channels including System
                    SAOChatManager.receiveMessage(msg.channel, msg.senderName, msg.message, msg.targetTag);
                    
                    // Notify for everything EXCEPT system messages
                    if (msg.channel != Channel.SYSTEM) {
                        SAOClientOnly.handleChatMessage(msg.senderName, msg.message, msg.channel.name(), msg.targetTag);
                    }
                });
            }
        });
        // The packet is marked handled at once, before the queued work has actually run.
        context.setPacketHandled(true);
    }
}
