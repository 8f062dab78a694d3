/*
 * Sends the SAO inventory as one CompoundTag from server to client, where handle passes it to
 * SAOClientOnly.handleInventorySync on the game thread.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.client.SAOClientOnly;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SAOInventorySyncPacket {
    private final CompoundTag data;

    public SAOInventorySyncPacket(CompoundTag data) {
        this.data = data;
    }

    public SAOInventorySyncPacket(FriendlyByteBuf buf) {
        this.data = buf.m_130260_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130079_(data);
    }

    public static void handle(SAOInventorySyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // unsafeRunWhenOn runs the inner lambda only when on Dist.CLIENT, so on a dedicated
            // server the client handler is never called.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SAOClientOnly.handleInventorySync(msg.data));
        });
        context.setPacketHandled(true);
    }
}
