/*
 * Client-only helpers kept in a separate class, reached through DistExecutor by callers such as
 * SAOBlockInteractionHandler. They open the SAO main menu, load synced NBT into the local player's
 * SAOInventory capability, and post a notice for chat from other players.
 */
package com.ag.saomcui.client;

import com.ag.saomcui.inventory.SAOInventory;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class SAOClientOnly {

    public static void openMainMenu(boolean as3x3) {
        SAOMainMenuScreen.openAs3x3 = as3x3;
        Minecraft.m_91087_().m_91152_(new SAOMainMenuScreen());
    }

    public static void handleInventorySync(CompoundTag data) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
                // Does nothing when there is no local player or the capability is absent;
                // otherwise deserializeNBT loads the received data into the local capability.
                inv.deserializeNBT(data);
            });
        }
    }

    public static void handleChatMessage(String senderName, String message, String channelName, String targetTag) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // Messages whose sender matches the local player's own name get no notice.
            if (!senderName.equals(mc.f_91074_.m_7755_().getString())) {
                String prefix = "";
                // Channel names other than PARTY, GUILD and PRIVATE get no prefix.
                if (channelName.equals("PARTY")) prefix = "[Party] ";
                if (channelName.equals("GUILD")) prefix = "[Guild] ";
                if (channelName.equals("PRIVATE")) prefix = "[Private] ";

                mc.f_91074_.m_213846_(Component.m_237113_("§e" + prefix + "Message from " + senderName));
            }
        }
    }
}
