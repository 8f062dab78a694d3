/*
 * Bootstraps the mod. The constructor hooks capability registration and common setup on the mod
 * event bus, and registers the instance on the Forge bus for server lifecycle, command and login
 * events. Common setup loads SAOConfig before registering packets. Social data is loaded when the
 * server has started and saved when it stops, and each joining server player is sent the crafting
 * switch in a ConfigSyncPacket. On the client only, a nested class adds the SAO HUD overlay and
 * subscribes the client event handler.
 */
package com.ag.saomcui;

import com.ag.saomcui.client.SAOClientEventHandler;
import com.ag.saomcui.client.SAOHudRenderer;
import com.ag.saomcui.command.SAOCommand;
import com.ag.saomcui.config.SAOConfig;
import com.ag.saomcui.inventory.SAOInventory;
import com.ag.saomcui.network.ConfigSyncPacket;
import com.ag.saomcui.network.SAOPacketHandler;
import com.ag.saomcui.social.SocialStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(SAOMCUI.MODID)
public class SAOMCUI {
    public static final String MODID = "saomcui";

    public SAOMCUI() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onRegisterCapabilities);

        // Registering the instance is what delivers Forge bus events to the non-static
        // @SubscribeEvent methods below; the two mod-bus listeners are added separately above.
        MinecraftForge.EVENT_BUS.register(this);
    }

    public void onRegisterCapabilities(final RegisterCapabilitiesEvent event) {
        event.register(SAOInventory.class);
    }

    public void commonSetup(final FMLCommonSetupEvent event) {
        // Config is loaded first so later readers of SAOConfig.enableCrafting, such as the login
        // sync below, see the loaded value.
        SAOConfig.load();
        SAOPacketHandler.register();
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        SocialStorage.load(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        SocialStorage.save();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        SAOCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerJoinConfigSync(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are synced, so the client's copy of the crafting switch
        // comes from the server's current value.
        if (event.getEntity() instanceof ServerPlayer sp) {
            SAOPacketHandler.sendToPlayer(new ConfigSyncPacket(SAOConfig.enableCrafting), sp);
        }
    }

    /**
     * This class is on the mod bus and limited to the client, so overlay registration and client
     * setup never run on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            // The HUD is layered just above vanilla health; SAOClientEventHandler cancels the
            // vanilla health, armor, food and hotbar overlays.
            event.registerAbove(
                    VanillaGuiOverlay.PLAYER_HEALTH.id(),
                    "sao_hud",
                    (gui, graphics, partialTicks, width, height) -> SAOHudRenderer.renderSAOHud(graphics, partialTicks)
            );
        }

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Registering the class rather than an instance subscribes its static handlers to the
            // Forge bus.
            MinecraftForge.EVENT_BUS.register(SAOClientEventHandler.class);
        }
    }
}
