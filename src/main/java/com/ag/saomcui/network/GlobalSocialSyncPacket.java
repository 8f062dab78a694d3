/*
 * Ships a map from player UUID to emblem string and, once received, passes the decoded map to
 * SocialManager.updateGlobalEmblems on the main thread.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.social.SocialManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class GlobalSocialSyncPacket {
    private final Map<UUID, String> playerEmblems;

    public GlobalSocialSyncPacket(Map<UUID, String> playerEmblems) {
        this.playerEmblems = playerEmblems;
    }

    public GlobalSocialSyncPacket(FriendlyByteBuf buf) {
        // An int entry count comes first, then one UUID and string pair per entry, in the order
        // write emits them.
        int size = buf.readInt();
        // Decoding fills a new HashMap, so the sender's iteration order is not preserved.
        this.playerEmblems = new HashMap<>();
        for(int i = 0; i < size; i++) {
            UUID uuid = buf.m_130259_();
            String url = buf.m_130277_();
            playerEmblems.put(uuid, url);
        }
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeInt(playerEmblems.size());
        for(Map.Entry<UUID, String> entry : playerEmblems.entrySet()) {
            buf.m_130077_(entry.getKey());
            // Null emblem values are written as empty strings, so the receiver never sees a null
            // value.
            buf.m_130070_(entry.getValue() != null ? entry.getValue() : "");
        }
    }

    public static void handle(GlobalSocialSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            SocialManager.updateGlobalEmblems(msg.playerEmblems);
        });
        ctx.get().setPacketHandled(true);
    }
}
