package com.ag.saomcui;

import static com.ag.saomcui.network.SocialPacket.ActionType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ag.saomcui.network.InviteRequestPacket;
import com.ag.saomcui.network.SocialSyncPacket;
import com.ag.saomcui.social.SocialManager;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/**
 * Kirito acts through keys on his own menu; Asuna and Klein act through the packets their clients
 * would send.
 */
class PartyTest extends SocialHost {
    @Test
    void aPartyFormsThroughTheMenu() throws Exception {
        // Social > Party > Create, then Party > Invite (to Nearby) > Asuna > Party Invite, then Klein's.
        keys("Eddrdddre");
        // A new party holds only its creator, listed with the leader's "[L] " prefix.
        assertEquals(List.of("[L] " + k), SocialManager.getClientPartyMembers());
        keys("rerre");
        assertEquals(InviteRequestPacket.Type.PARTY, get(last(asuna, InviteRequestPacket.class), "type"));
        send(asuna, PARTY_ACCEPT, "", "");
        send(klein, PARTY_DECLINE, "", "");
        // His decline used up the invite, so this accept joins nothing, as the check below shows.
        send(klein, PARTY_ACCEPT, "", "");
        assertEquals(List.of("[L] " + k, a), get(last(asuna, SocialSyncPacket.class), "partyMembers"));
        assertEquals(List.of("[L] " + k, a), SocialManager.getClientPartyMembers());
        assertEquals(false, get(last(klein, SocialSyncPacket.class), "inParty"));
        // An invite accepted once in a party of his own joins nothing.
        send(kirito, PARTY_INVITE, l, "");
        send(klein, PARTY_CREATE, "", "");
        send(klein, PARTY_ACCEPT, "", "");
        assertEquals(List.of("[L] " + l), get(last(klein, SocialSyncPacket.class), "partyMembers"));
        // The HUD draws Asuna's bar beside Kirito's; her name tag is green, Klein's is not.
        GameHost.Frame frame = host.render();
        // Klein is outside the party and gets no bar, so this text appears exactly twice.
        assertEquals(2, Collections.frequency(frame.strings(), "20 / 20"));
        // §a is Minecraft's green formatting code; Klein's tag is his bare name.
        assertTrue(frame.nameTags().values().containsAll(List.of("§a" + a, l)));
    }

    @Test
    void onlyTheLeaderInvitesKicksAndPromotesAndLeadershipPassesOn() throws Exception {
        // Asuna's invite raises Kirito's prompt; Yes joins him.
        send(asuna, PARTY_INVITE, k, "");
        assertTrue(host.render().text().contains("Join " + a + "'s party?"));
        keys("re");
        assertEquals(List.of("[L] " + a, k), SocialManager.getClientPartyMembers());
        // Kirito, a member, invites Klein from Nearby: refused.
        keys("ddrrdre");
        // No invite packet reaches Klein's client at all.
        assertNull(last(klein, InviteRequestPacket.class));
        send(asuna, PARTY_INVITE, l, "");
        send(klein, PARTY_ACCEPT, "", "");
        // Klein, a plain member, tries to kick and promote; the asserts below show that both are
        // ignored.
        send(klein, PARTY_KICK, k, "");
        send(klein, PARTY_PROMOTE, l, "");
        assertEquals(3, SocialManager.getClientPartyMembers().size());
        assertEquals("[L] " + a, SocialManager.getClientPartyMembers().get(0));
        send(asuna, PARTY_PROMOTE, k, "");
        assertEquals("[L] " + k, SocialManager.getClientPartyMembers().get(0));
        // Kirito kicks Klein: Social > Party > Klein > Kick > Yes.
        keys("ldddr" + "d".repeat(2 + SocialManager.getClientPartyMembers().indexOf(l)) + "rdere");
        assertEquals(false, get(last(klein, SocialSyncPacket.class), "inParty"));
        // Kirito leaves (Party > Leave > Yes): Asuna leads again.
        keys("lrdere");
        assertFalse(SocialManager.isClientInParty());
        assertEquals(List.of("[L] " + a), get(last(asuna, SocialSyncPacket.class), "partyMembers"));
    }
}
