package com.ag.saomcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ag.saomcui.client.WebTextureHelper;
import com.ag.saomcui.network.SocialPacket;
import com.ag.saomcui.network.SocialPacket.ActionType;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

class HudTest {
    static final int WHITE = 0xFFFFFFFF, BACK = 0xC8000000, GREEN = 0xFF71AF1B, YELLOW = 0xFFE6D219, RED = 0xFFB41919;
    static final String EMBLEM = "http://example.com/emblem.png";

    @TempDir
    Path gameDir;
    GameHost host;
    ServerPlayer me, mate;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Two players near each other, in one party and in one guild with an emblem. */
    void partyAndGuild(String myName, String mateName) throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        me = host.join(myName, 0);
        mate = host.join(mateName, 0);
        // At 3 blocks the mate stays within the 10-block range the bars use.
        mate.x = 3;
        host.sendFromClient(me, new SocialPacket(ActionType.PARTY_INVITE, mateName, ""));
        host.sendFromClient(mate, new SocialPacket(ActionType.PARTY_ACCEPT, "", ""));
        host.sendFromClient(me, new SocialPacket(ActionType.GUILD_CREATE, "Guild of " + myName, ""));
        host.sendFromClient(me, new SocialPacket(ActionType.GUILD_SET_EMBLEM, "", EMBLEM));
        host.sendFromClient(me, new SocialPacket(ActionType.GUILD_INVITE, mateName, ""));
        host.sendFromClient(mate, new SocialPacket(ActionType.GUILD_ACCEPT, "", ""));
        host.tick();
    }

    /** The batches of the entity HP bars (and emblems): the only ones drawn near the origin. */
    static List<BufferBuilder.Batch> bars(GameHost.Frame frame) {
        // Entity bars are built in the entity's own pose, so every x stays within 1 of it.
        return frame.batches().stream().filter(b -> b.vertices().stream().allMatch(v -> Math.abs(v.x) < 1)).toList();
    }

    static List<Integer> colours(GameHost.Frame frame) {
        // Each batch is one colour, and its first vertex stands for it.
        return bars(frame).stream().map(b -> b.vertices().get(0).color).toList();
    }

    @Test
    void theHudReplacesTheVanillaBars() throws Exception {
        partyAndGuild("Klein", "Lisbeth");
        // 15 of 20 health shows as "15 / 20", and the 7 shows as "LV: 7".
        me.health = 15;
        me.f_36078_ = 7;
        me.armorValue = 5;
        me.m_150109_().m_6836_(2, new ItemStack(Items.STICK, 3));
        me.m_150109_().f_35977_ = 2;

        GameHost.Frame frame = host.render();
        assertTrue(frame.vanillaOverlays().isEmpty());
        // Own bar, the party member's bar, the armour and hunger bars, the stick's count in the hotbar.
        assertEquals(List.of("Klein", "15 / 20", "LV: 7", "Lisbeth", "20 / 20", "LV: 0", "ARM", "HUN", "3"), frame.strings());
        ResourceLocation emblem = WebTextureHelper.getOrCreateWebTexture(EMBLEM);
        assertTrue(frame.textures().contains(emblem));
        assertEquals(EMBLEM, ((HttpTexture) host.minecraft.m_91097_().getTexture(emblem)).urlString);
        // The armour fill, and the selected slot (2) highlighted.
        assertTrue(frame.batches().stream().anyMatch(b -> b.vertices().get(0).color == 0xFF2896C8));
        ResourceLocation on = new ResourceLocation("saomcui", "textures/gui/hotbar/in_hand_on.png");
        ResourceLocation off = new ResourceLocation("saomcui", "textures/gui/hotbar/in_hand_off.png");
        assertEquals(1, Collections.frequency(frame.textures(), on));
        // Slots 0 and 1 draw the off texture, then slot 2 draws the single on texture, two places
        // after the first off.
        assertEquals(2, frame.textures().indexOf(on) - frame.textures().indexOf(off));
        assertEquals(List.of(Items.STICK), frame.items().stream().map(ItemStack::m_41720_).toList());
    }

    @Test
    void entitiesNearbyGetBarsEmblemsAndRaisedNameTags() throws Exception {
        partyAndGuild("Silica", "Keita");
        // 8 of 20 health is 40%, in the same yellow band as the 50% mob in the next test.
        LivingEntity boar = host.addMob("Boar", 0, 64, 4, 8, 20);

        GameHost.Frame frame = host.render();
        // §a is Minecraft's green formatting code. The party member's tag gets it; the mob's tag
        // does not.
        assertEquals("§aKeita", frame.nameTags().get(host.minecraft.f_91073_.m_6907_().get(1)));
        assertEquals("Boar", frame.nameTags().get(boar));
        // Keita: border, back, green fill, then the guild emblem; the boar: border, back, yellow fill.
        assertEquals(List.of(WHITE, BACK, GREEN, WHITE, WHITE, BACK, YELLOW), colours(frame));
        // Index 3 is the fourth batch, the emblem drawn after Keita's fill.
        assertEquals(WebTextureHelper.getOrCreateWebTexture(EMBLEM), bars(frame).get(3).texture());
        // The bar sits 0.85 above the 1.8-high entity, raised 0.35 more with the name tag: its top
        // edge (25 px at 1/40 block, flipped) is at 1.8 + 0.85 + 0.35 - 25 / 40.
        assertEquals(2.375, bars(frame).get(0).vertices().stream().mapToDouble(v -> v.y).max().getAsDouble(), 1e-4);
    }

    @Test
    void barsFollowHealthRangeVisibilityAndTheHud() throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        me = host.join("Thinker", 0);
        host.tick();
        host.addMob("Half", 10, 64, 0, 10, 20);       // at 10 blocks, 50%: yellow
        host.addMob("Far", 10.5, 64, 0, 20, 20);      // beyond 10 blocks
        host.addMob("Quarter", 0, 64, 5, 5, 20);      // 25%: red
        host.addMob("Over", 0, 64, 1, 30, 20);        // above max: green, full width
        host.addMob("Ghost", 1, 64, 0, 20, 20).invisible = true;
        host.addMob("Dead", 2, 64, 0, 0, 20);

        GameHost.Frame frame = host.render();
        // Far (10.5 blocks), Ghost (invisible) and Dead (0 health) get no bar. The other three
        // each draw border, back and fill, in the order they were added.
        assertEquals(List.of(WHITE, BACK, YELLOW, WHITE, BACK, RED, WHITE, BACK, GREEN), colours(frame));
        List<BufferBuilder.Batch> bars = bars(frame);
        // A full fill reaches the slanted end of the background.
        assertEquals(bars.get(7).vertices().get(1).x, bars.get(8).vertices().get(1).x, 1e-6);

        // In third person the game renders the local player too: it gets no bar.
        Tesselator.m_85913_().batches.clear();
        // A render event posted by hand for the local player must add no batch.
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(host.minecraft.f_91074_, new PoseStack()));
        assertTrue(Tesselator.m_85913_().batches.isEmpty());

        // With this option set, the frame draws neither bars nor HUD text.
        host.minecraft.f_91066_.f_92062_ = true;
        GameHost.Frame hidden = host.render();
        assertTrue(bars(hidden).isEmpty());
        assertTrue(hidden.strings().isEmpty());
    }
}
