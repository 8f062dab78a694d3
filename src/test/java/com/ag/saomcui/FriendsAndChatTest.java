/*
 * Checks friends, invites and chat between several joined players through the SocialHost helpers.
 * Key strings and clicks drive the menu on the client, send issues SocialPacket actions as a given
 * player, and the asserts read the client's friend list and chat store, the packets each player
 * received and the messages each got. Friend entries are compared as id|name|online strings, and
 * chat is checked by channel.
 */
package com.ag.saomcui;

import static com.ag.saomcui.network.SocialPacket.ActionType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ag.saomcui.client.SAOChatManager;
import com.ag.saomcui.network.ChatPacket;
import com.ag.saomcui.network.ChatPacket.Channel;
import com.ag.saomcui.network.InviteRequestPacket;
import com.ag.saomcui.network.SocialSyncPacket;
import com.ag.saomcui.social.SocialManager;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class FriendsAndChatTest extends SocialHost {
    /**
     * Builds an entry in the form the client's friend list holds: the player's UUID, name and
     * online flag joined by "|".
     */
    String entry(ServerPlayer p, boolean online) { return p.m_20148_() + "|" + p.m_7755_().getString() + "|" + online; }

    /**
     * One tick after sending lets the server handle the packet before the asserts.
     */
    void chat(ServerPlayer p, Channel channel, String text, String to) {
        host.sendFromClient(p, new ChatPacket(channel, "", text, to));
        host.tick();
    }

    /**
     * Gives the empty string when there are no messages, else "sender: message" of the newest one.
     */
    static String lastText(Channel channel) {
        List<SAOChatManager.ChatMessage> list = SAOChatManager.getMessages(channel);
        return list.isEmpty() ? "" : list.get(list.size() - 1).sender + ": " + list.get(list.size() - 1).message;
    }

    @Test
    void friendsAreAddedAcceptedRemovedAndFollowLogins() throws Exception {
        // Nearby > Asuna > Add Friend; she accepts.
        keys("Eddrrrde");
        assertEquals(k, get(last(asuna, InviteRequestPacket.class), "inviterName"));
        send(asuna, FRIEND_ACCEPT, k, "");
        assertEquals(List.of(entry(asuna, true)), SocialManager.getClientFriends());
        // Klein's request raises Kirito's prompt; Yes accepts it.
        send(klein, FRIEND_ADD, k, "");
        assertTrue(host.render().text().contains("Accept friend request from " + l + "?"));
        keys("re");
        assertEquals("§a" + k + " accepted your friend request!", said(klein));
        // Social > Friends > Klein > Remove.
        keys("ldr" + "d".repeat(SocialManager.getClientFriends().indexOf(entry(klein, true))) + "rde");
        assertEquals(List.of(entry(asuna, true)), SocialManager.getClientFriends());
        // His last SocialSyncPacket has an empty friend list, so the removal reached his side too.
        assertEquals(List.of(), get(last(klein, SocialSyncPacket.class), "friends"));
        // A click on Friends > Asuna > Message opens her private tab.
        keys("l");
        click(317, 102.3);
        click(372.3, 97.1);
        assertTrue(host.render().strings().contains("To: " + a + " (Press Enter to chat)"));
        host.leave(asuna);
        host.tick();
        // Leaving keeps the friend but with online false; joining again sets it back to true.
        assertEquals(List.of(entry(asuna, false)), SocialManager.getClientFriends());
        asuna = host.join(a, 0);
        host.tick();
        assertEquals(List.of(entry(asuna, true)), SocialManager.getClientFriends());
        send(asuna, TRADE_REQUEST, k, "");
        assertEquals("Trade request sent to " + k, said(asuna));
    }

    @Test
    void noOnAnInvitePromptSendsTheDecline() throws Exception {
        // No by keys on Asuna's party and guild invites: a later accept joins neither.
        send(asuna, PARTY_INVITE, k, "");
        keys("rre");
        send(asuna, GUILD_CREATE, "Blood", "");
        send(asuna, GUILD_INVITE, k, "");
        keys("rre");
        // These accepts come after the declines and find no invite, so he joins neither the party
        // nor the guild.
        send(kirito, PARTY_ACCEPT, "", "");
        send(kirito, GUILD_ACCEPT, "", "");
        assertFalse(SocialManager.isClientInParty());
        assertNull(SocialManager.getClientGuildName());
        // A click on No on her friend request.
        send(asuna, FRIEND_ADD, k, "");
        click(268.4, 162.6);
        assertEquals("§c" + k + " declined your friend request.", said(asuna));
    }

    @Test
    void anOfflineFriendCanBeRemoved() throws Exception {
        send(asuna, FRIEND_ADD, k, "");
        keys("re");
        host.leave(asuna);
        host.tick();
        // What Social > Friends > Asuna (offline) > Remove sends.
        send(kirito, FRIEND_REMOVE, a, "");
        // The removal works by name while asuna is offline, and on the next join the sync shows
        // the friendship gone on that side too.
        assertEquals(List.of(), SocialManager.getClientFriends());
        assertEquals("§cRemoved " + a + " from friends.", said(kirito));
        asuna = host.join(a, 0);
        host.tick();
        assertEquals(List.of(), get(last(asuna, SocialSyncPacket.class), "friends"));
    }

    @Test
    void acceptAndDeclineNeedAPendingRequest() throws Exception {
        // With no request pending, both calls change nothing and send asuna no message.
        send(klein, FRIEND_ACCEPT, a, "");
        send(klein, FRIEND_DECLINE, a, "");
        assertEquals(List.of(), get(last(klein, SocialSyncPacket.class), "friends"));
        assertTrue(asuna.messages.isEmpty());
        send(asuna, FRIEND_ADD, l, "");
        send(klein, FRIEND_DECLINE, a, "");
        assertEquals("§c" + l + " declined your friend request.", said(asuna));
        send(klein, FRIEND_ACCEPT, a, "");
        // After a decline the request is gone, so the later accept leaves asuna's list empty.
        assertEquals(List.of(), get(last(asuna, SocialSyncPacket.class), "friends"));
    }

    @Test
    void chatFromTheMessagesCardReachesPartyGuildAndFriend() throws Exception {
        // Asuna brings Kirito into her party and guild and befriends him; he says Yes to each prompt.
        send(asuna, PARTY_INVITE, k, "");
        keys("re");
        send(asuna, GUILD_CREATE, "Blood", "");
        send(asuna, GUILD_INVITE, k, "");
        keys("re");
        send(asuna, FRIEND_ADD, k, "");
        keys("re");
        // System messages carry an empty sender, so lastText begins with ": ".
        assertEquals(": §aYou are now friends with " + a + "!", lastText(Channel.SYSTEM));
        // Her guild message notifies him and the Messages icon pulses until he opens it.
        chat(asuna, Channel.GUILD, "hi", "");
        assertEquals("§e[Guild] Message from " + a, host.minecraft.chat.get(host.minecraft.chat.size() - 1).getString());
        assertEquals(a + ": hi", lastText(Channel.GUILD));
        // Unread messages draw the ringed_message_on icon; opening the card then clears
        // hasUnreadMessages.
        assertTrue(host.render().textures().contains(new ResourceLocation("saomcui:textures/gui/icons/ringed_message_on.png")));
        keys("uu");
        assertTrue(host.render().strings().containsAll(List.of("Party", "Guild", "Friends", "System")));
        assertFalse(SAOChatManager.hasUnreadMessages);
        // Enter opens the box; Enter on empty text sends nothing; typed text goes to the party.
        asuna.receivedPackets.clear();
        keys("ee");
        assertNull(last(asuna, ChatPacket.class));
        keys("e");
        host.typeText("hello");
        keys("e");
        // asuna receives his message back as a ChatPacket with the same text and channel.
        assertEquals("hello", last(asuna, ChatPacket.class).getMessage());
        assertEquals(Channel.PARTY, last(asuna, ChatPacket.class).getChannel());
        assertEquals(k + ": hello", lastText(Channel.PARTY));
        // Right to the Friends tab; a click on Asuna in its friend list makes her the target.
        keys("rr");
        click(360, 106);
        keys("e");
        host.typeText("psst");
        keys("e");
        // The private message carries asuna's name as its target tag, and the sender's own client
        // stores it under PRIVATE.
        assertEquals(a, last(asuna, ChatPacket.class).getTargetTag());
        assertEquals(k + ": psst", lastText(Channel.PRIVATE));
        assertTrue(host.render().strings().containsAll(List.of("To: " + a + " (Press Enter to chat)", k + ": psst")));
        // klein is outside the party, the guild and this message, so he receives no chat.
        assertNull(last(klein, ChatPacket.class));
    }

    @Test
    void chatGoesOnlyToThoseItIsFor() throws Exception {
        // Without a party or guild the card has no such tabs.
        keys("Euu");
        List<String> shown = host.render().strings();
        // The card shown here, before anyone has a party or guild, has only the Friends tab of the
        // three.
        assertTrue(shown.contains("Friends") && !shown.contains("Party") && !shown.contains("Guild"));
        send(asuna, PARTY_CREATE, "", "");
        send(asuna, GUILD_CREATE, "Blood", "");
        // klein is in neither asuna's party nor her guild, so his party and guild messages, and a
        // private one to a name with no player, reach no one, not even him.
        chat(klein, Channel.PARTY, "p", "");
        chat(klein, Channel.GUILD, "g", "");
        chat(klein, Channel.PRIVATE, "nobody", "Nobody");
        assertNull(last(asuna, ChatPacket.class));
        assertNull(last(klein, ChatPacket.class));
        chat(klein, Channel.SYSTEM, "s", "");
        // A system message comes back only to its sender.
        assertEquals(Channel.SYSTEM, last(klein, ChatPacket.class).getChannel());
        assertNull(last(asuna, ChatPacket.class));
        // Private messages reach the target and come back to the sender; the client keeps 100.
        for (int i = 0; i <= 100; i++) host.sendFromClient(asuna, new ChatPacket(Channel.PRIVATE, "", "m" + i, k));
        host.tick();
        assertEquals("m100", last(asuna, ChatPacket.class).getMessage());
        assertEquals(100, SAOChatManager.getMessages(Channel.PRIVATE).size());
        // The 101 messages overflow the 100 kept, so m0 is dropped and m1 is the oldest.
        assertEquals("m1", SAOChatManager.getMessages(Channel.PRIVATE).get(0).message);
        // Each private message also puts a notice naming its sender into the game chat.
        assertEquals("§e[Private] Message from " + a, host.minecraft.chat.get(host.minecraft.chat.size() - 1).getString());
    }
}
