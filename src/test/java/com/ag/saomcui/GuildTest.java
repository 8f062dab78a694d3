package com.ag.saomcui;

import static com.ag.saomcui.network.SocialPacket.ActionType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ag.saomcui.client.SAOMainMenuScreen;
import com.ag.saomcui.client.WebTextureHelper;
import com.ag.saomcui.network.GlobalSocialSyncPacket;
import com.ag.saomcui.network.InviteRequestPacket;
import com.ag.saomcui.network.SocialSyncPacket;
import com.ag.saomcui.social.SocialManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class GuildTest extends SocialHost {
    static final String URL = "https://example.com/emblem.png";

    /**
     * The social state is kept in the world's save folder, so each world has its own file.
     */
    Path saved() { return gameDir.resolve("saves/world/saomcui_social.json"); }

    @Test
    void aGuildFormsWithATypedNameAndEmblem() throws Exception {
        // Social > Guild > Create: Enter on an empty name keeps the box open.
        keys("Eddrddree");
        assertTrue(host.render().text().contains("Enter Guild Name:"));
        // A click in the box keeps the menu open.
        click(150, 170);
        host.typeText("Knights");
        keys("e");
        assertEquals("LEADER", SocialManager.getClientGuildRole());
        // Seven ticks let the menu finish its slide; making the guild leaves the menu open.
        for (int i = 0; i < 7; i++) host.tick();
        host.render();
        assertInstanceOf(SAOMainMenuScreen.class, host.minecraft.f_91080_);
        // Guild > Invite (to Nearby) > Asuna > Guild Invite; she accepts; Guild > Asuna > Promote > Yes.
        keys("rerrde");
        assertEquals("Knights", get(last(asuna, InviteRequestPacket.class), "extraData"));
        send(asuna, GUILD_ACCEPT, "", "");
        // How many steps down depends on where that row sits in the client's member list, and the
        // test does not fix that order, so the count is worked out from it.
        keys("lddr" + "d".repeat(3 + SocialManager.getClientGuildMembers().indexOf(a)) + "rere");
        assertEquals("OFFICER", get(last(asuna, SocialSyncPacket.class), "roleName"));
        // Guild > Set Emblem with a typed URL: every client gets the members' emblems.
        keys("lrde");
        host.typeText(URL);
        keys("e");
        // Klein is outside the guild and still receives the map. It has one entry per member, both
        // pointing at the one guild URL.
        assertEquals(Map.of(kirito.m_20148_(), URL, asuna.m_20148_(), URL), get(last(klein, GlobalSocialSyncPacket.class), "playerEmblems"));
        // The HUD and the guild card show it, and so does the tag above Asuna.
        GameHost.Frame frame = host.render();
        ResourceLocation emblem = WebTextureHelper.getOrCreateWebTexture(URL);
        assertEquals(URL, ((HttpTexture) host.minecraft.m_91097_().getTexture(emblem)).urlString);
        assertEquals(2, frame.textures().stream().filter(emblem::equals).count());
        // The tag's emblem is drawn through a batch, not counted among the two texture binds
        // above.
        assertTrue(frame.batches().stream().anyMatch(b -> emblem.equals(b.texture())));
        // Setting the emblem writes the file at once, without waiting for the server to stop.
        assertTrue(Files.readString(saved()).contains(URL));
    }

    @Test
    void ranksRuleWhoMayInviteKickPromoteAndSetTheEmblem() throws Exception {
        ServerPlayer silica = host.join("Silica" + round, 0);
        send(asuna, GUILD_CREATE, "Blood", "");
        send(asuna, GUILD_INVITE, k, "");
        assertTrue(host.render().text().contains("Join the guild 'Blood'?"));
        keys("re");
        send(asuna, GUILD_INVITE, l, "");
        send(klein, GUILD_ACCEPT, "", "");
        // A member may do none of it.
        send(klein, GUILD_INVITE, silica.m_7755_().getString(), "");
        send(klein, GUILD_KICK, k, "");
        send(klein, GUILD_SET_ROLE, l, "officer");
        send(klein, GUILD_SET_EMBLEM, "", URL);
        // Each refused action leaves everything as it was: Silica got no invite, the guild still
        // has three members, and Klein's rank and the emblem are unchanged.
        assertNull(last(silica, InviteRequestPacket.class));
        assertEquals(3, SocialManager.getClientGuildMembers().size());
        assertEquals("MEMBER", get(last(klein, SocialSyncPacket.class), "roleName"));
        assertEquals("", get(last(klein, SocialSyncPacket.class), "emblemUrl"));
        // An officer may invite and kick, but not set ranks or the emblem.
        send(asuna, GUILD_SET_ROLE, l, "officer");
        send(klein, GUILD_SET_ROLE, k, "officer");
        send(klein, GUILD_SET_EMBLEM, "", URL);
        // The client's player is the one Klein tried to promote.
        assertEquals("MEMBER", SocialManager.getClientGuildRole());
        assertNull(SocialManager.getClientEmblemUrl());
        send(klein, GUILD_INVITE, silica.m_7755_().getString(), "");
        assertNotNull(last(silica, InviteRequestPacket.class));
        // The guild keeps its one leader: no kick of her, by an officer or herself, no rank of her
        // own, and no second leader.
        send(klein, GUILD_KICK, a, "");
        send(asuna, GUILD_KICK, a, "");
        send(asuna, GUILD_SET_ROLE, a, "member");
        send(asuna, GUILD_SET_ROLE, l, "leader");
        assertEquals("LEADER", get(last(asuna, SocialSyncPacket.class), "roleName"));
        assertEquals("OFFICER", get(last(klein, SocialSyncPacket.class), "roleName"));
        // An officer kicking a plain member does go through, and the client is left with no guild.
        send(klein, GUILD_KICK, k, "");
        assertNull(SocialManager.getClientGuildName());
        // A second guild is refused, and so is an invite accepted once in another.
        send(klein, GUILD_CREATE, "Other", "");
        send(silica, GUILD_CREATE, "Other", "");
        send(silica, GUILD_ACCEPT, "", "");
        // Each player stays in the guild they were in first. Silica's accept of the earlier invite
        // to Blood fails once she leads Other.
        assertEquals("Blood", get(last(klein, SocialSyncPacket.class), "guildName"));
        assertEquals("Other", get(last(silica, SocialSyncPacket.class), "guildName"));
        // The leader leaves: the last one left leads.
        send(asuna, GUILD_LEAVE, "", "");
        // After Kirito's kick, Klein is the only member left, so leadership falls to him.
        assertEquals("LEADER", get(last(klein, SocialSyncPacket.class), "roleName"));
        // An invite to a guild that is gone once its last member left joins nothing.
        send(klein, GUILD_INVITE, a, "");
        send(klein, GUILD_LEAVE, "", "");
        send(asuna, GUILD_ACCEPT, "", "");
        // An empty guild name in the sync means the player is in no guild.
        assertEquals("", get(last(asuna, SocialSyncPacket.class), "guildName"));
    }

    @Test
    void guildsAndFriendsAreSavedInTheWorldFolderAndLoadedFromIt() throws Exception {
        send(asuna, GUILD_CREATE, "Blood", "");
        send(asuna, GUILD_INVITE, k, "");
        keys("re");
        send(asuna, GUILD_SET_EMBLEM, "", URL);
        assertTrue(Files.readString(saved()).contains(URL));
        send(asuna, FRIEND_ADD, k, "");
        keys("re");
        // The friend list is saved under Kirito's UUID as a JSON key holding a list.
        assertTrue(Files.readString(saved()).contains("\"" + kirito.m_20148_() + "\": ["));
        // Stopping saves too; a new host on the world reads the file (edited here, so its data shows).
        Files.delete(saved());
        // Deleting the file first proves that the file read below was written by the stop.
        host.stop();
        // Renaming the guild in the file proves the new host loaded from disk.
        Files.writeString(saved(), Files.readString(saved()).replace("Blood", "Crimson"));
        host = GameHost.start(SAOMCUI.class, gameDir);
        host.join(k, 0);
        host.tick();
        assertEquals("Crimson", SocialManager.getClientGuildName());
        assertEquals("MEMBER", SocialManager.getClientGuildRole());
        assertEquals(URL, SocialManager.getGlobalEmblem(asuna.m_20148_()));
        // Asuna has not joined the new host, so her entry reads Unknown and false.
        assertEquals(asuna.m_20148_() + "|Unknown|false", SocialManager.getClientFriends().get(0));
    }

    @Test
    void aNewWorldStartsWithNoGuildsOrFriends() throws Exception {
        send(asuna, GUILD_CREATE, "Blood", "");
        send(asuna, GUILD_INVITE, k, "");
        keys("re");
        send(asuna, FRIEND_ADD, k, "");
        keys("re");
        // Kirito leaves the world and creates a new one (no social file) in the same game.
        host.stop();
        // The new folder has no social file, so no client state from the first world may survive
        // the switch.
        host = GameHost.start(SAOMCUI.class, gameDir.resolve("new"));
        host.join(k, 0);
        host.tick();
        assertNull(SocialManager.getClientGuildName());
        assertEquals(List.of(), SocialManager.getClientFriends());
    }
}
