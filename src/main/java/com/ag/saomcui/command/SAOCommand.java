/*
 * Registers an operator-only "saocraft" command that takes one true/false argument. It sets the
 * global crafting flag in SAOConfig, saves it and sends a ConfigSyncPacket with the new value to
 * every player online. It then reports the new state to the caller.
 */
package com.ag.saomcui.command;

import com.ag.saomcui.config.SAOConfig;
import com.ag.saomcui.network.ConfigSyncPacket;
import com.ag.saomcui.network.SAOPacketHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class SAOCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("saocraft")
            .requires(source -> source.m_6761_(2)) // Requires OP level 2
            .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                .executes(context -> {
                    boolean enabled = BoolArgumentType.getBool(context, "enabled");
                    
                    // Update static config values
                    SAOConfig.enableCrafting = enabled;
                    // Saving before the broadcast means the stored config already holds the value
                    // clients are told about.
                    SAOConfig.save();

                    // Broadcast sync packet to all players
                    ConfigSyncPacket pkt = new ConfigSyncPacket(enabled);
                    // The packet goes only to players online at this moment.
                    context.getSource().m_81377_().m_6846_().m_11314_().forEach(player -> {
                        SAOPacketHandler.sendToPlayer(pkt, player);
                    });

                    // The true flag also lets the feedback go to other operators and the log, not
                    // only to the caller.
                    context.getSource().m_288197_(() -> 
                        Component.m_237113_("§aSAO Crafting menu is now " + (enabled ? "enabled" : "disabled") + " globally."), 
                    true);
                    // Returning 1 tells Brigadier the command succeeded once.
                    return 1;
                })
            )
        );
    }
}
