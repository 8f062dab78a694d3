/*
 * Keeps the server's state of parties, guilds, friendships and pending invites in static maps,
 * changes it in response to social actions and chat packets, and pushes the result to clients; it
 * also holds the client's copy of that state. handleAction sends each action to a handler, which
 * changes the maps and calls syncPlayer for the online players whose view changed; handleAction
 * then saves guild and friend changes and syncs the sender last. syncPlayer flattens one player's
 * guild, party and friends into a SocialSyncPacket whose fields match the parameters of
 * updateClientState, while broadcastGlobalEmblems sends every online player a map from member UUID
 * to guild emblem. Each guild member's entry in playerToGuild refers to the same Guild object that
 * lists that member, and loadData rebuilds those entries from the guild list.
 */
package com.ag.saomcui.social;

import com.ag.saomcui.SAOMCUI;
import com.ag.saomcui.network.ChatPacket;
import com.ag.saomcui.network.GlobalSocialSyncPacket;
import com.ag.saomcui.network.InviteRequestPacket;
import com.ag.saomcui.network.SAOPacketHandler;
import com.ag.saomcui.network.SocialPacket;
import com.ag.saomcui.network.SocialSyncPacket;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles the actual logic for Parties, Guilds, and Chat routing.
 */
public class SocialManager {

    /**
     * Ranks inside a guild; parties have no roles, only an owner UUID.
     */
    public enum Role {
        LEADER, OFFICER, MEMBER
    }

    /**
     * One guild, shared by reference between allGuilds, playerToGuild and pendingGuildInvites, so
     * a change made through any of them is seen by all.
     */
    public static class Guild {
        public String name;
        public String emblemUrl = "";
        /**
         * members and memberNames use the same keys; addMember and removeMember change both
         * together, and syncPlayer reads names from memberNames for each key of members.
         */
        public Map<UUID, Role> members = new HashMap<>();
        public Map<UUID, String> memberNames = new HashMap<>();

        /**
         * Leaves name null and both maps empty, for a caller that fills the fields itself.
         */
        public Guild() {}

        public Guild(String name, ServerPlayer creator) {
            this.name = name;
            // The creator enters as LEADER, so a new guild starts with exactly one member and one
            // leader.
            addMember(creator.m_20148_(), creator.m_7755_().getString(), Role.LEADER);
        }

        /**
         * Also used to change the role of an existing member: put overwrites the old role and name
         * under the same UUID.
         */
        public void addMember(UUID uuid, String name, Role role) {
            members.put(uuid, role);
            memberNames.put(uuid, name);
        }

        public void removeMember(UUID uuid) {
            members.remove(uuid);
            memberNames.remove(uuid);
        }

        public Role getRole(UUID uuid) {
            // A UUID that is not a member also yields MEMBER, so role checks against LEADER or
            // OFFICER fail for outsiders.
            return members.getOrDefault(uuid, Role.MEMBER);
        }

        public String getName() { return name; }
        public String getEmblemUrl() { return emblemUrl; }
        public void setEmblemUrl(String url) { this.emblemUrl = url; }
        public Map<UUID, Role> getMembers() { return members; }
    }

    /**
     * A party known only through playerToParty: every member's UUID maps to this same object, and
     * the owner UUID is one of the members.
     */
    public static class Party {
        public UUID owner;
        public Set<UUID> members = new HashSet<>();
        public Map<UUID, String> memberNames = new HashMap<>();

        public Party(ServerPlayer owner) {
            // The owner is also added as a member, so a new party has one member who is its owner.
            this.owner = owner.m_20148_();
            addMember(owner);
        }

        public void addMember(ServerPlayer player) {
            members.add(player.m_20148_());
            memberNames.put(player.m_20148_(), player.m_7755_().getString());
        }

        public void removeMember(UUID uuid) {
            members.remove(uuid);
            memberNames.remove(uuid);
        }

        public boolean isOwner(UUID uuid) {
            return owner.equals(uuid);
        }
    }

    // Server-side Maps
    private static final Map<UUID, Guild> playerToGuild = new HashMap<>();
    /**
     * Party state lives only in memory: loadData and the save in handleAction cover guilds and
     * friends, not parties.
     */
    private static final Map<UUID, Party> playerToParty = new HashMap<>();
    private static final List<Guild> allGuilds = new ArrayList<>();
    /**
     * One pending invite per target; a later invite to the same target replaces the earlier one.
     */
    private static final Map<UUID, UUID> pendingPartyInvites = new HashMap<>(); // target -> inviter
    /**
     * Holds the Guild object itself, so accepting later joins that guild even if its name is
     * shared by another.
     */
    private static final Map<UUID, Guild> pendingGuildInvites = new HashMap<>(); // target -> guild
    
    /**
     * Friendship is stored in both directions: accepting adds each UUID to the other's set, and
     * removal takes it out of both.
     */
    private static final Map<UUID, Set<UUID>> playerFriends = new HashMap<>();
    private static final Map<UUID, Set<UUID>> pendingFriendRequests = new HashMap<>(); // target -> requesters

    /**
     * Withdraws one request and reports whether it existed. For example, with requests {A, B} for
     * T, removing A leaves {B} and returns true; removing B then drops T's entry and returns true;
     * removing B again returns false. The false case is what keeps accept and decline from acting
     * on requests never made.
     */
    private static boolean removeFriendRequest(UUID target, UUID requester) {
        Set<UUID> requesters = pendingFriendRequests.get(target);
        if (requesters == null || !requesters.remove(requester)) return false;
        if (requesters.isEmpty()) pendingFriendRequests.remove(target);
        return true;
    }

    public static List<Guild> getAllGuilds() {
        // Returns the live list, not a copy, so callers see and can change the server's state.
        return allGuilds;
    }
    public static Map<UUID, Set<UUID>> getAllFriends() {
        return playerFriends;
    }

    /**
     * Replaces the guild list and friend map and rebuilds playerToGuild from each guild's member
     * keys; with null arguments the state ends up empty. Parties and pending invites are left as
     * they are.
     */
    public static void loadData(List<Guild> guilds, Map<UUID, Set<UUID>> friends) {
        allGuilds.clear();
        playerToGuild.clear();
        if (guilds != null) {
            allGuilds.addAll(guilds);
            for (Guild g : allGuilds) {
                for (UUID member : g.members.keySet()) {
                    playerToGuild.put(member, g);
                }
            }
        }
        
        playerFriends.clear();
        if (friends != null) {
            playerFriends.putAll(friends);
        }
    }

    // Client-side Maps/Caches
    private static String clientGuildName = null;
    private static String clientEmblemUrl = null;
    private static String clientRole = null;
    private static boolean clientInParty = false;
    private static List<String> clientPartyMembers = new ArrayList<>();
    private static List<String> clientGuildMembers = new ArrayList<>();
    private static List<String> clientFriends = new ArrayList<>();

    /**
     * Empty strings stand for absence: syncPlayer sends "" when a player has no guild, and here
     * they become null, so the getters return null rather than "". The lists are held as given,
     * not copied here.
     */
    public static void updateClientState(String gName, String eUrl, String role, boolean inParty, List<String> pMembers, List<String> gMembers, List<String> friends) {
        clientGuildName = gName.isEmpty() ? null : gName;
        clientEmblemUrl = eUrl.isEmpty() ? null : eUrl;
        clientRole = role.isEmpty() ? null : role;
        clientInParty = inParty;
        clientPartyMembers = pMembers;
        clientGuildMembers = gMembers;
        clientFriends = friends;
    }

    private static Map<UUID, String> globalEmblems = new HashMap<>();
    
    public static void updateGlobalEmblems(Map<UUID, String> newEmblems) {
        // Replaces the whole map at once rather than merging, so a player missing from the new map
        // has no emblem afterwards.
        globalEmblems = newEmblems;
    }
    
    public static String getGlobalEmblem(UUID uuid) {
        return globalEmblems.get(uuid);
    }

    /**
     * Builds the emblem map from scratch on each call. For example, a guild with a non-empty
     * emblem URL and three members adds three entries with that URL, and a guild with an empty URL
     * adds none, so getGlobalEmblem returns null for its members.
     */
    public static void broadcastGlobalEmblems(MinecraftServer server) {
        Map<UUID, String> emblems = new HashMap<>();
        for (Guild g : allGuilds) {
            String url = g.getEmblemUrl();
            if (url != null && !url.isEmpty()) {
                for (UUID memberId : g.getMembers().keySet()) {
                    emblems.put(memberId, url);
                }
            }
        }
        GlobalSocialSyncPacket pkt = new GlobalSocialSyncPacket(emblems);
        // Every online player gets the full map, not only guild members, so everyone can see other
        // players' emblems.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            SAOPacketHandler.sendToPlayer(pkt, player);
        }
    }

    public static String getClientGuildName() { return clientGuildName; }
    public static String getClientEmblemUrl() { return clientEmblemUrl; }
    public static String getClientGuildRole() { return clientRole; }
    public static boolean isClientInParty() { return clientInParty; }
    public static List<String> getClientPartyMembers() { return clientPartyMembers; }
    public static List<String> getClientGuildMembers() { return clientGuildMembers; }
    public static List<String> getClientFriends() { return clientFriends; }

    // --- COMMAND HANDLING ---
    public static void handleAction(ServerPlayer sender, SocialPacket.ActionType action, String target, String value) {
        // Every branch below reads the sender's UUID and server, so a null sender ends the call
        // before any state changes.
        if (sender == null) return;
        
        switch (action) {
            case PARTY_CREATE: createParty(sender); break;
            case PARTY_LEAVE: leaveParty(sender); break;
            case PARTY_INVITE: inviteToParty(sender, target); break;
            case PARTY_KICK: kickFromParty(sender, target); break;
            case PARTY_PROMOTE: promoteInParty(sender, target); break;
            case PARTY_ACCEPT: acceptPartyInvite(sender); break;
            // Declining just drops the pending invite; the inviter is not told.
            case PARTY_DECLINE: pendingPartyInvites.remove(sender.m_20148_()); break;
            
            case GUILD_CREATE: createGuild(sender, target); break;
            case GUILD_LEAVE: leaveGuild(sender); break;
            case GUILD_INVITE: inviteToGuild(sender, target); break;
            case GUILD_ACCEPT: acceptGuildInvite(sender); break;
            case GUILD_DECLINE: pendingGuildInvites.remove(sender.m_20148_()); break;
            case GUILD_KICK:
                Guild kG = playerToGuild.get(sender.m_20148_());
                // Officers as well as leaders may kick anyone but the leader, who goes only by
                // leaving, so that leadership passes on. Other ranks are not compared.
                if (kG != null && (kG.getRole(sender.m_20148_()) == Role.LEADER || kG.getRole(sender.m_20148_()) == Role.OFFICER)) {
                    // The target is looked up only among online players by name, so an offline
                    // member can't be kicked this way.
                    ServerPlayer tp = sender.f_8924_.m_6846_().m_11255_(target);
                    if (tp != null && kG.getMembers().containsKey(tp.m_20148_()) && kG.getRole(tp.m_20148_()) != Role.LEADER) {
                        kG.removeMember(tp.m_20148_());
                        playerToGuild.remove(tp.m_20148_());
                        tp.m_213846_(Component.m_237113_("§cYou have been kicked from the guild '" + kG.getName() + "'."));
                        syncPlayer(tp);
                        for(UUID uid : kG.getMembers().keySet()) {
                            ServerPlayer sp = sender.f_8924_.m_6846_().m_11259_(uid);
                            if(sp != null) syncPlayer(sp);
                        }
                        // Broadcast so that the kicked player's emblem entry disappears for
                        // everyone.
                        broadcastGlobalEmblems(sender.f_8924_);
                    }
                }
                break;
            case GUILD_SET_ROLE:
                Guild sG = playerToGuild.get(sender.m_20148_());
                // Only the leader may change roles, and only another member's.
                if (sG != null && sG.getRole(sender.m_20148_()) == Role.LEADER) {
                    ServerPlayer tp = sender.f_8924_.m_6846_().m_11255_(target);
                    if (tp != null && sG.getMembers().containsKey(tp.m_20148_()) && !tp.m_20148_().equals(sender.m_20148_())) {
                        try {
                            // valueOf throws for any text that matches no Role constant. The catch
                            // turns that into a silent no-op. For example, "officer" becomes
                            // OFFICER, but "admin" changes nothing. LEADER changes nothing either:
                            // a guild keeps one leader, who passes it on only by leaving.
                            Role nr = Role.valueOf(value.toUpperCase());
                            // This break exits the switch from inside the try, skipping the
                            // messages and syncs below.
                            if (nr == Role.LEADER) break;
                            sG.addMember(tp.m_20148_(), tp.m_7755_().getString(), nr);
                            // Only OFFICER or MEMBER can reach here, so anything other than
                            // OFFICER is labelled and coloured as MEMBER.
                            String roleName = nr == Role.OFFICER ? "OFFICER" : "MEMBER";
                            String color = nr == Role.OFFICER ? "§b" : "§7";
                            tp.m_213846_(Component.m_237113_("§aYou have been " + (nr == Role.OFFICER ? "promoted" : "demoted") + " to " + color + roleName + "§a."));
                            sender.m_213846_(Component.m_237113_("§a" + target + " set to " + roleName + "."));
                            for(UUID uid : sG.getMembers().keySet()) {
                                ServerPlayer sp = sender.f_8924_.m_6846_().m_11259_(uid);
                                if(sp != null) syncPlayer(sp);
                            }
                        } catch (Exception e) {}
                    }
                }
                break;
            case GUILD_SET_EMBLEM:
                Guild eG = playerToGuild.get(sender.m_20148_());
                if (eG != null && eG.getRole(sender.m_20148_()) == Role.LEADER) {
                    // The value is stored as given; an empty string leaves the guild without an
                    // emblem in broadcastGlobalEmblems.
                    eG.setEmblemUrl(value);
                    for(UUID uid : eG.getMembers().keySet()) {
                        ServerPlayer p = sender.f_8924_.m_6846_().m_11259_(uid);
                        if(p != null) syncPlayer(p);
                    }
                    broadcastGlobalEmblems(sender.f_8924_);
                }
                break;
            case FRIEND_ADD:
                ServerPlayer fTarget = sender.f_8924_.m_6846_().m_11255_(target);
                if (fTarget != null && !fTarget.m_20148_().equals(sender.m_20148_())) {
                    // The set collapses repeated requests from the same sender, though each repeat
                    // still sends another invite packet.
                    pendingFriendRequests.computeIfAbsent(fTarget.m_20148_(), k -> new HashSet<>()).add(sender.m_20148_());
                    SAOPacketHandler.sendToPlayer(new InviteRequestPacket(sender.m_7755_().getString(), InviteRequestPacket.Type.FRIEND, ""), fTarget);
                    sender.m_213846_(Component.m_237113_("§eFriend request sent to " + target + "."));
                }
                break;
            case FRIEND_ACCEPT:
                ServerPlayer aTarget = sender.f_8924_.m_6846_().m_11255_(target);
                // Only succeeds if the named player had sent the sender a request; otherwise
                // nothing changes.
                if (aTarget != null && removeFriendRequest(sender.m_20148_(), aTarget.m_20148_())) {
                    playerFriends.computeIfAbsent(sender.m_20148_(), k -> new HashSet<>()).add(aTarget.m_20148_());
                    playerFriends.computeIfAbsent(aTarget.m_20148_(), k -> new HashSet<>()).add(sender.m_20148_());
                    sender.m_213846_(Component.m_237113_("§aYou are now friends with " + target + "!"));
                    aTarget.m_213846_(Component.m_237113_("§a" + sender.m_7755_().getString() + " accepted your friend request!"));
                    // The sender's own list is refreshed by the syncPlayer call at the end of
                    // handleAction.
                    syncPlayer(aTarget);
                }
                break;
            case FRIEND_DECLINE:
                ServerPlayer dTarget = sender.f_8924_.m_6846_().m_11255_(target);
                if (dTarget != null && removeFriendRequest(sender.m_20148_(), dTarget.m_20148_())) {
                    dTarget.m_213846_(Component.m_237113_("§c" + sender.m_7755_().getString() + " declined your friend request."));
                }
                break;
            case FRIEND_REMOVE:
                ServerPlayer rTarget = sender.f_8924_.m_6846_().m_11255_(target);
                // Stays null when the name matches neither an online player nor an offline friend,
                // and then nothing is removed.
                UUID rUuid = null;
                if (rTarget != null) rUuid = rTarget.m_20148_();
                // A friend who is offline is found among the sender's own friends by the name the
                // profile cache gives, the name syncPlayer lists that friend under.
                else for (UUID fid : playerFriends.getOrDefault(sender.m_20148_(), new HashSet<>())) {
                    // If several friends share the cached name, the last one iterated wins.
                    if (sender.f_8924_.m_129927_().m_11002_(fid).map(GameProfile::getName).orElse("").equals(target)) rUuid = fid;
                }
                if (rUuid != null) {
                    if (playerFriends.containsKey(sender.m_20148_())) {
                        playerFriends.get(sender.m_20148_()).remove(rUuid);
                    }
                    if (playerFriends.containsKey(rUuid)) {
                        playerFriends.get(rUuid).remove(sender.m_20148_());
                    }
                    sender.m_213846_(Component.m_237113_("§cRemoved " + target + " from friends."));
                    // An offline friend is not synced here; their list is rebuilt when they next
                    // log in.
                    if (rTarget != null) {
                        syncPlayer(rTarget);
                    }
                }
                break;
            case TRADE_REQUEST:
                // Only a message to the sender; nothing is stored and the target is not contacted.
                sender.m_213846_(Component.m_237113_("Trade request sent to " + target));
                break;
        }

        // Party actions and TRADE_REQUEST don't save, as loadData takes only guilds and friends; a
        // guild or friend action saves even when its checks failed and it changed nothing.
        if (action.name().startsWith("GUILD_") || action.name().startsWith("FRIEND_")) {
            SocialStorage.save();
        }

        // Runs after every action, including those that did nothing, so the sender's client always
        // gets fresh state in reply.
        syncPlayer(sender);
    }

    // --- PARTY LOGIC ---
    private static void createParty(ServerPlayer p) {
        // A player already in a party, as owner or member, can't start another.
        if (playerToParty.containsKey(p.m_20148_())) return;
        Party pt = new Party(p);
        playerToParty.put(p.m_20148_(), pt);
        p.m_213846_(Component.m_237113_("§6Party created!"));
        syncPlayer(p);
    }

    private static void leaveParty(ServerPlayer p) {
        Party pt = playerToParty.get(p.m_20148_());
        if (pt == null) return;
        // Removal happens before the owner check, so the next owner is picked only from those who
        // remain.
        pt.removeMember(p.m_20148_());
        playerToParty.remove(p.m_20148_());
        if (pt.isOwner(p.m_20148_()) && !pt.members.isEmpty()) {
            // The new owner is whichever member the HashSet yields first, so no particular member
            // is favoured. If the owner was the last member, the party just drops out of
            // playerToParty.
            UUID next = pt.members.iterator().next();
            pt.owner = next;
            ServerPlayer np = p.f_8924_.m_6846_().m_11259_(next);
            if (np != null) { np.m_213846_(Component.m_237113_("§aYou are now the party leader!")); syncPlayer(np); }
        }
        p.m_213846_(Component.m_237113_("§eYou left the party."));
        syncPlayer(p);
        String pName = p.m_7755_().getString();
        // pt.members no longer contains the leaver, so only those who remain are notified and
        // synced.
        for(UUID uid : pt.members) {
            ServerPlayer sp = p.f_8924_.m_6846_().m_11259_(uid);
            if(sp != null) { sp.m_213846_(Component.m_237113_("§e" + pName + " has left the party.")); syncPlayer(sp); }
        }
    }

    private static void inviteToParty(ServerPlayer s, String t) {
        // An unknown or offline name returns before anything else, so no party is created for a
        // failed invite.
        ServerPlayer tp = s.f_8924_.m_6846_().m_11255_(t);
        if (tp == null) return;
        Party pt = playerToParty.get(s.m_20148_());
        // Inviting without a party creates one with the sender as owner, so the owner check below
        // then passes.
        if (pt == null) { pt = new Party(s); playerToParty.put(s.m_20148_(), pt); }
        // A member who is not the owner falls through silently: no invite and no message.
        if (pt.isOwner(s.m_20148_())) {
            // A target already in a party is refused here. acceptPartyInvite checks it again, as
            // the target may join or create a party before accepting.
            if (playerToParty.containsKey(tp.m_20148_())) { s.m_213846_(Component.m_237113_("§c" + t + " is already in a party.")); return; }
            pendingPartyInvites.put(tp.m_20148_(), s.m_20148_());
            SAOPacketHandler.sendToPlayer(new InviteRequestPacket(s.m_7755_().getString(), InviteRequestPacket.Type.PARTY, ""), tp);
            s.m_213846_(Component.m_237113_("§aInvited " + t + " to party!"));
        }
    }

    private static void acceptPartyInvite(ServerPlayer p) {
        // The invite is removed before any check, so an accept that fails still uses it up.
        UUID inviterId = pendingPartyInvites.remove(p.m_20148_());
        if (inviterId == null) return;
        // The party is looked up through the inviter at accept time. If the inviter has since left
        // every party, or the player is in a party by now, the invite is consumed and nothing
        // happens.
        Party pt = playerToParty.get(inviterId);
        if (pt != null && !playerToParty.containsKey(p.m_20148_())) {
            pt.addMember(p);
            playerToParty.put(p.m_20148_(), pt);
            p.m_213846_(Component.m_237113_("§aYou joined the party!"));
            // Syncs every member, including the newcomer, since all party lists now include the
            // new name.
            for(UUID uid : pt.members) {
                ServerPlayer sp = p.f_8924_.m_6846_().m_11259_(uid);
                if(sp != null) syncPlayer(sp);
            }
        }
    }

    private static void kickFromParty(ServerPlayer s, String t) {
        Party pt = playerToParty.get(s.m_20148_());
        if (pt != null && pt.isOwner(s.m_20148_())) {
            ServerPlayer tp = s.f_8924_.m_6846_().m_11255_(t);
            // The owner can't kick themselves; leaving goes through leaveParty.
            if (tp != null && pt.members.contains(tp.m_20148_()) && !tp.m_20148_().equals(s.m_20148_())) {
                pt.removeMember(tp.m_20148_());
                playerToParty.remove(tp.m_20148_());
                tp.m_213846_(Component.m_237113_("§cYou were kicked from the party."));
                s.m_213846_(Component.m_237113_("§aKicked " + t + " from the party."));
                // The kicked player is synced separately because the loop below covers only those
                // still in the party.
                syncPlayer(tp);
                for(UUID uid : pt.members) {
                    ServerPlayer sp = s.f_8924_.m_6846_().m_11259_(uid);
                    if(sp != null) syncPlayer(sp);
                }
            }
        }
    }

    private static void promoteInParty(ServerPlayer s, String t) {
        Party pt = playerToParty.get(s.m_20148_());
        if (pt != null && pt.isOwner(s.m_20148_())) {
            ServerPlayer tp = s.f_8924_.m_6846_().m_11255_(t);
            if (tp != null && pt.members.contains(tp.m_20148_()) && !tp.m_20148_().equals(s.m_20148_())) {
                // Only the owner field changes; the old owner stays a member.
                pt.owner = tp.m_20148_();
                tp.m_213846_(Component.m_237113_("§aYou are now the party leader!"));
                s.m_213846_(Component.m_237113_("§aTransfered party leadership to " + t + "."));
                for(UUID uid : pt.members) {
                    ServerPlayer sp = s.f_8924_.m_6846_().m_11259_(uid);
                    if(sp != null) syncPlayer(sp);
                }
            }
        }
    }

    public static void syncPlayer(ServerPlayer p) {
        // Empty strings mean no guild; updateClientState turns them back into null on the
        // receiving side.
        String guildName = ""; String emblemUrl = ""; String roleName = "";
        Guild g = playerToGuild.get(p.m_20148_());
        if (g != null) { guildName = g.getName(); emblemUrl = g.getEmblemUrl(); roleName = g.getRole(p.m_20148_()).name(); }
        
        boolean inParty = playerToParty.containsKey(p.m_20148_());
        List<String> partyMembers = new ArrayList<>();
        if (inParty) {
            Party pt = playerToParty.get(p.m_20148_());
            // The owner is listed first with "[L] ". For example, owner Alice with Bob and Carol
            // gives ["[L] Alice", "Bob", "Carol"], the last two in HashMap order. A null name from
            // memberNames is skipped.
            String leaderName = pt.memberNames.get(pt.owner);
            if (leaderName != null) {
                partyMembers.add("[L] " + leaderName);
            }
            for (Map.Entry<UUID, String> entry : pt.memberNames.entrySet()) {
                if (!entry.getKey().equals(pt.owner)) {
                    partyMembers.add(entry.getValue());
                }
            }
        }
        
        List<String> guildMembers = new ArrayList<>();
        if (g != null) {
            // Unlike the party list, the guild list follows HashMap order, so the leader's "[L] "
            // entry can be anywhere; officers get "[O] ", members no prefix.
            for (Map.Entry<UUID, Role> entry : g.members.entrySet()) {
                String name = g.memberNames.get(entry.getKey());
                if (entry.getValue() == Role.LEADER) {
                    guildMembers.add("[L] " + name);
                } else if (entry.getValue() == Role.OFFICER) {
                    guildMembers.add("[O] " + name);
                } else {
                    guildMembers.add(name);
                }
            }
        }

        List<String> friendEntries = new ArrayList<>();
        // Each friend entry is encoded as "uuid|name|online". For example: "…|Steve|true". A
        // player who is found but has disconnected is reported offline. That player's name is
        // then read from the profile cache, falling back to "Unknown".
        Set<UUID> fIds = playerFriends.getOrDefault(p.m_20148_(), new HashSet<>());
        for (UUID fid : fIds) {
            ServerPlayer fp = p.f_8924_.m_6846_().m_11259_(fid);
            if (fp != null && !fp.m_9232_()) {
                friendEntries.add(fid.toString() + "|" + fp.m_7755_().getString() + "|true");
            } else {
                String offName = p.f_8924_.m_129927_().m_11002_(fid).map(GameProfile::getName).orElse("Unknown");
                friendEntries.add(fid.toString() + "|" + offName + "|false");
            }
        }

        SAOPacketHandler.sendToPlayer(new SocialSyncPacket(guildName, emblemUrl, roleName, inParty, partyMembers, guildMembers, friendEntries), p);
    }

    // --- CHAT ROUTING ---
    public static void handleChatMessage(ServerPlayer sender, ChatPacket msg) {
        // The outgoing packet takes the sender's name from the server's player object rather than
        // from msg.
        String senderName = sender.m_7755_().getString();
        ChatPacket out = new ChatPacket(msg.getChannel(), senderName, msg.getMessage(), msg.getTargetTag());

        switch (msg.getChannel()) {
            case PARTY: 
                Party pt = playerToParty.get(sender.m_20148_()); 
                if (pt != null) {
                    // Members include the sender, so the sender receives their own party or guild
                    // message as an echo.
                    for (UUID uid : pt.members) {
                        ServerPlayer p = sender.f_8924_.m_6846_().m_11259_(uid);
                        if (p != null) SAOPacketHandler.sendToPlayer(out, p);
                    }
                }
                break;
            case GUILD: 
                Guild gl = playerToGuild.get(sender.m_20148_()); 
                if (gl != null) {
                    for (UUID uid : gl.getMembers().keySet()) {
                        ServerPlayer p = sender.f_8924_.m_6846_().m_11259_(uid);
                        if (p != null) SAOPacketHandler.sendToPlayer(out, p);
                    }
                }
                break;
            case PRIVATE:
                ServerPlayer tp = sender.f_8924_.m_6846_().m_11255_(msg.getTargetTag());
                // The echo to the sender is sent only when the target is found, so a message to an
                // unknown or offline name gets no reply.
                if (tp != null) { SAOPacketHandler.sendToPlayer(out, tp); SAOPacketHandler.sendToPlayer(out, sender); }
                break;
            // SYSTEM messages go back to the sender only.
            case SYSTEM: SAOPacketHandler.sendToPlayer(out, sender); break;
            default:
                break;
        }
    }

    private static void createGuild(ServerPlayer p, String name) {
        // A player already in a guild can't create another; duplicate guild names are not checked.
        if (playerToGuild.containsKey(p.m_20148_())) return;
        Guild g = new Guild(name, p);
        allGuilds.add(g);
        playerToGuild.put(p.m_20148_(), g);
        p.m_213846_(Component.m_237113_("§6Guild '" + name + "' created!"));
        syncPlayer(p);
        // Broadcast so the new guild's members appear in the emblem map, though a new guild has no
        // emblem yet.
        broadcastGlobalEmblems(p.f_8924_);
    }

    private static void leaveGuild(ServerPlayer p) {
        Guild g = playerToGuild.get(p.m_20148_());
        if (g == null) return;
        // The role is read before removal, because getRole would return MEMBER once the player is
        // gone.
        Role rl = g.getRole(p.m_20148_());
        g.removeMember(p.m_20148_());
        playerToGuild.remove(p.m_20148_());

        if (rl == Role.LEADER && !g.members.isEmpty()) {
            // The new leader is whichever member the HashMap yields first. Writing members
            // directly keeps that member's name, since only the role value changes.
            UUID next = g.members.keySet().iterator().next();
            g.members.put(next, Role.LEADER);
            ServerPlayer nl = p.f_8924_.m_6846_().m_11259_(next);
            if (nl != null) syncPlayer(nl);
        } else if (rl == Role.LEADER && g.members.isEmpty()) {
            // A guild is dropped from allGuilds only when its leader leaves it empty;
            // acceptGuildInvite checks allGuilds so invites to a dropped guild no longer work.
            allGuilds.remove(g);
        }

        p.m_213846_(Component.m_237113_("§eLeft guild."));
        syncPlayer(p);
        
        String pName = p.m_7755_().getString();
        // The leaver is already removed, so only those who remain are told and synced.
        for(UUID uid : g.getMembers().keySet()) {
            ServerPlayer sp = p.f_8924_.m_6846_().m_11259_(uid);
            if(sp != null) { 
                sp.m_213846_(Component.m_237113_("§e" + pName + " has left the guild.")); 
                syncPlayer(sp); 
            }
        }
        broadcastGlobalEmblems(p.f_8924_);
    }

    private static void inviteToGuild(ServerPlayer s, String t) {
        Guild g = playerToGuild.get(s.m_20148_());
        if (g == null) return;
        Role rl = g.getRole(s.m_20148_());
        // Leaders and officers may invite; members can't.
        if (rl == Role.LEADER || rl == Role.OFFICER) {
            ServerPlayer tp = s.f_8924_.m_6846_().m_11255_(t);
            // A target already in a guild gets no invite and the sender gets no message.
            if (tp != null && !playerToGuild.containsKey(tp.m_20148_())) {
                pendingGuildInvites.put(tp.m_20148_(), g);
                SAOPacketHandler.sendToPlayer(new InviteRequestPacket(s.m_7755_().getString(), InviteRequestPacket.Type.GUILD, g.getName()), tp);
                s.m_213846_(Component.m_237113_("§aInvited " + t + " to guild!"));
            }
        }
    }

    private static void acceptGuildInvite(ServerPlayer p) {
        Guild g = pendingGuildInvites.remove(p.m_20148_());
        if (g == null) return;
        // The invite is consumed even when the player already joined a guild in the meantime, or
        // the guild was dropped when its last member left.
        if (!playerToGuild.containsKey(p.m_20148_()) && allGuilds.contains(g)) {
            g.addMember(p.m_20148_(), p.m_7755_().getString(), Role.MEMBER);
            playerToGuild.put(p.m_20148_(), g);
            p.m_213846_(Component.m_237113_("§aYou joined the guild '" + g.getName() + "'!"));
            // Syncs every member, including the newcomer.
            for(UUID uid : g.getMembers().keySet()) {
                ServerPlayer sp = p.f_8924_.m_6846_().m_11259_(uid);
                if(sp != null) syncPlayer(sp);
            }
            broadcastGlobalEmblems(p.f_8924_);
        }
    }

    public static Guild getPlayerGuild(UUID uuid) { return playerToGuild.get(uuid); }
    public static Party getPlayerParty(UUID uuid) { return playerToParty.get(uuid); }

    @Mod.EventBusSubscriber(modid = SAOMCUI.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class SocialEvents {
        @SubscribeEvent
        public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
            // Syncs the joiner, sends everyone the emblem map, then syncs each online player who
            // lists the joiner as a friend so that friend shows as online.
            if (event.getEntity() instanceof ServerPlayer sp) {
                syncPlayer(sp);
                broadcastGlobalEmblems(sp.f_8924_);
                
                // Notify friends
                for (Map.Entry<UUID, Set<UUID>> entry : playerFriends.entrySet()) {
                    if (entry.getValue().contains(sp.m_20148_())) {
                        ServerPlayer fp = sp.f_8924_.m_6846_().m_11259_(entry.getKey());
                        if (fp != null) {
                            syncPlayer(fp);
                        }
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) {
                // Notify friends when this player logs out
                for (Map.Entry<UUID, Set<UUID>> entry : playerFriends.entrySet()) {
                    // Syncs each online player who lists the leaver as a friend; the leaver is
                    // skipped in case they are still counted as online.
                    if (entry.getValue().contains(sp.m_20148_())) {
                        ServerPlayer fp = sp.f_8924_.m_6846_().m_11259_(entry.getKey());
                        if (fp != null && !fp.m_20148_().equals(sp.m_20148_())) {
                            syncPlayer(fp);
                        }
                    }
                }
            }
        }
    }
}
