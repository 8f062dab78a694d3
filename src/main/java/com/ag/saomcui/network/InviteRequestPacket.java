/*
 * Carries an invite notice (inviter name, invite kind and one extra string) and displays it
 * through SAOMainMenuScreen.showExternalInvite on the main thread.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.client.SAOMainMenuScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class InviteRequestPacket {
    public enum Type { PARTY, GUILD, FRIEND }

    private final String inviterName;
    private final Type type;
    private final String extraData; 

    /**
     * Unlike the chat and sync packets, values are stored and later written without null checks,
     * so callers should pass non-null strings and type.
     */
    public InviteRequestPacket(String inviterName, Type type, String extraData) {
        this.inviterName = inviterName;
        this.type = type;
        this.extraData = extraData;
    }

    /**
     * The order is name, type, then extra data, mirroring write.
     */
    public InviteRequestPacket(FriendlyByteBuf buf) {
        this.inviterName = buf.m_130277_();
        this.type = buf.m_130066_(Type.class);
        this.extraData = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(inviterName);
        buf.m_130068_(type);
        buf.m_130070_(extraData);
    }

    public static void handle(InviteRequestPacket payload, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            SAOMainMenuScreen.showExternalInvite(payload.inviterName, payload.type, payload.extraData);
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
