/*
 * Carries the server's crafting flag to a client as one boolean; the buffer constructor reads what
 * toBytes writes, and handle stores the value into SAOConfig.enableCrafting on the game thread.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.config.SAOConfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ConfigSyncPacket {
    private final boolean enableCrafting;

    public ConfigSyncPacket(boolean enableCrafting) {
        this.enableCrafting = enableCrafting;
    }

    /**
     * Reads the single boolean that toBytes writes, so the two must stay in step.
     */
    public ConfigSyncPacket(FriendlyByteBuf buf) {
        this.enableCrafting = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(enableCrafting);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The client's menu reads this flag, so it follows the server's setting.
            SAOConfig.enableCrafting = enableCrafting;
        });
        ctx.get().setPacketHandled(true);
    }
}
