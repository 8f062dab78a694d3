/*
 * Client-side Forge handlers that reshape the vanilla UI. All incoming chat is mirrored into
 * SAOChatManager's SYSTEM channel, and opening an inventory screen is redirected to an SAO screen.
 * Four vanilla HUD overlays are hidden, nearby living entities get an HP bar with an optional
 * player emblem above them, and party members' name tags are recoloured. bypassCreativeInventory
 * is shared with CreativeChoiceModalScreen, which raises it so one creative screen opening passes
 * through.
 */
package com.ag.saomcui.client;

import com.ag.saomcui.network.ChatPacket;
import com.ag.saomcui.social.SocialManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Quaternionf;

public class SAOClientEventHandler {

    
    @SubscribeEvent
    public static void onClientChatReceived(ClientChatReceivedEvent event) {
        String msg = event.getMessage().getString();
        // The empty sender and target mark these as plain incoming chat; because the channel is
        // SYSTEM, they never set the unread flag.
        SAOChatManager.receiveMessage(ChatPacket.Channel.SYSTEM, "", msg, "");
    }
    
    /**
     * A one-shot flag: it lets through exactly the next creative screen opening and is then
     * cleared.
     */
    public static boolean bypassCreativeInventory = false;

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                if (bypassCreativeInventory) {
                    // Clearing here means only one opening is let through; the next one shows the
                    // modal again.
                    bypassCreativeInventory = false;
                } else {
                    event.setNewScreen(new CreativeChoiceModalScreen());
                }
            }
        } else if (event.getScreen() instanceof InventoryScreen) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // When m_7500_ is true, the player gets the modal choice; otherwise the survival
                // inventory is always replaced by the full SAO menu.
                if (mc.f_91074_.m_7500_()) {
                    event.setNewScreen(new CreativeChoiceModalScreen());
                } else {
                    SAOMainMenuScreen.openAs3x3 = false;
                    event.setNewScreen(new SAOMainMenuScreen());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        ResourceLocation overlayId = event.getOverlay().id();


        // Cancelling these overlays leaves only the SAO HUD registered in SAOMCUI to draw that
        // information.
        if (VanillaGuiOverlay.PLAYER_HEALTH.id().equals(overlayId) ||
            VanillaGuiOverlay.ARMOR_LEVEL.id().equals(overlayId) ||
            VanillaGuiOverlay.FOOD_LEVEL.id().equals(overlayId) ||
            VanillaGuiOverlay.HOTBAR.id().equals(overlayId)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity == null) return;

        Minecraft mc = Minecraft.m_91087_();
        Player localPlayer = mc.f_91074_;
        if (localPlayer == null) return;

        // Skips the local player, entities for which m_6084_ is false and those for which m_20145_
        // is true.
        if (livingEntity == localPlayer || !livingEntity.m_6084_() || livingEntity.m_20145_()) return;

        if (mc.f_91066_.f_92062_) return;
        // Only entities within 10 blocks of the local player get a bar.
        if (localPlayer.m_20270_(livingEntity) > 10) return;

        PoseStack poseStack = event.getPoseStack();
        EntityRenderDispatcher dispatcher = mc.m_91290_();

        poseStack.m_85836_();
        // The pose is moved above the entity by m_20206_() plus 0.85 and turned by the
        // dispatcher's rotation. It is then scaled by 0.025 with x and y negated, so the 2D
        // drawing units below map to small world distances.
        poseStack.m_85837_(0, livingEntity.m_20206_() + 0.85, 0);
        Quaternionf rotation = dispatcher.m_253208_();
        poseStack.m_252781_(rotation);
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

        float hp = livingEntity.m_21223_();
        float maxHp = livingEntity.m_21233_();
        // The ratio is clamped to 0..1. For example, 15 of 20 gives 0.75 (green band), 8 of 20
        // gives 0.4 (yellow band), and 5 of 20 gives exactly 0.25, which falls to the red band
        // because the test is strict.
        float pct = Math.max(0, Math.min(hp / maxHp, 1.0f));

        int color = (pct > 0.50) ? 0xFF71AF1B : (pct > 0.25) ? 0xFFE6D219 : 0xFFB41919;

        // x of -20 with width 40 centres the bar on the entity.
        SAODrawingUtils.drawSAOEntityHPBar(poseStack.m_85850_().m_252922_(), -20, 26, 40, 4, pct, color, false);

        if (livingEntity instanceof Player otherPlayer) {
            String emblemUrl = SocialManager.getGlobalEmblem(otherPlayer.m_20148_());
            // Emblems are drawn only for players with a non-empty emblem URL, and only once
            // WebTextureHelper returns a texture.
            if (emblemUrl != null && !emblemUrl.isEmpty()) {
                ResourceLocation emblemTex = WebTextureHelper.getOrCreateWebTexture(emblemUrl);
                if (emblemTex != null) {
                    float emblemSize = 12f;
                    // The 12-unit emblem is centred horizontally at y -6.
                    SAODrawingUtils.drawTexture(poseStack.m_85850_().m_252922_(), emblemTex, -emblemSize / 2f, -6f, emblemSize, emblemSize);
                }
            }
        }

        poseStack.m_85849_();
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof LivingEntity living) {
            Minecraft mc = Minecraft.m_91087_();
            if (living == mc.f_91074_) return;

            // Each living entity's name tag except the local player's is raised by 0.35.
            event.getPoseStack().m_85837_(0, 0.35, 0);

            if (living instanceof Player player && SocialManager.isClientInParty()) {
                for (String entry : SocialManager.getClientPartyMembers()) {
                    String memberName = entry;
                    // Party entries may carry a four-character "[L] " or "[O] " prefix, which is
                    // stripped before comparing with the player's name.
                    if (entry.startsWith("[L] ")) memberName = entry.substring(4);
                    else if (entry.startsWith("[O] ")) memberName = entry.substring(4);

                    if (memberName.equals(player.m_7755_().getString())) {
                        Component original = event.getContent();
                        // The tag is rebuilt from plain text with a section-sign colour code, so
                        // any styling on the original content is dropped.
                        event.setContent(Component.m_237113_("§a" + original.getString()));
                        break;
                    }
                }
            }
        }
    }
}
