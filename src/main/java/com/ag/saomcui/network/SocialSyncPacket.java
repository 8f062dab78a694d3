/*
 * Carries a player's full social view (guild name, emblem string, role, party flag, and lists of
 * party members, guild members and friends). write and the buffer constructor share one fixed
 * layout. The handler passes every field to SocialManager.updateClientState on the main thread.
 */
package com.ag.saomcui.network;

import com.ag.saomcui.social.SocialManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SocialSyncPacket {
    private final String guildName;
    private final String emblemUrl;
    private final String roleName;
    private final boolean inParty;
    private final List<String> partyMembers;
    private final List<String> guildMembers;
    private final List<String> friends;

    /**
     * Nulls become empty strings or fresh empty lists so write can always call size; non-null
     * lists are kept by reference, not copied, so caller changes made before encoding are what
     * gets sent.
     */
    public SocialSyncPacket(String guildName, String emblemUrl, String roleName, boolean inParty, List<String> partyMembers, List<String> guildMembers, List<String> friends) {
        this.guildName = (guildName == null) ? "" : guildName;
        this.emblemUrl = (emblemUrl == null) ? "" : emblemUrl;
        this.roleName = (roleName == null) ? "" : roleName;
        this.inParty = inParty;
        this.partyMembers = (partyMembers == null) ? new ArrayList<>() : partyMembers;
        this.guildMembers = (guildMembers == null) ? new ArrayList<>() : guildMembers;
        this.friends = (friends == null) ? new ArrayList<>() : friends;
    }

    public SocialSyncPacket(FriendlyByteBuf buf) {
        this.guildName = buf.m_130277_();
        this.emblemUrl = buf.m_130277_();
        this.roleName = buf.m_130277_();
        this.inParty = buf.readBoolean();
        
        // Each list arrives as an int count followed by that many strings, and a count of zero
        // yields an empty list; party, guild and friend lists must stay in this order to match
        // write.
        int pSize = buf.readInt();
        this.partyMembers = new ArrayList<>();
        for(int i=0; i<pSize; i++) this.partyMembers.add(buf.m_130277_());

        int gSize = buf.readInt();
        this.guildMembers = new ArrayList<>();
        for(int i=0; i<gSize; i++) this.guildMembers.add(buf.m_130277_());

        int fSize = buf.readInt();
        this.friends = new ArrayList<>();
        for(int i=0; i<fSize; i++) this.friends.add(buf.m_130277_());
    }

    /**
     * The layout is three strings, the party flag, then three count-prefixed lists. For example,
     * one party member with no guild members or friends writes counts 1, 0 and 0, with a single
     * string after the first count.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(guildName != null ? guildName : "");
        buf.m_130070_(emblemUrl != null ? emblemUrl : "");
        buf.m_130070_(roleName != null ? roleName : "");
        buf.writeBoolean(inParty);

        buf.writeInt(partyMembers.size());
        // Null names are sent as empty strings rather than dropped, so the count written above
        // still matches the number of entries that follow.
        for(String m : partyMembers) buf.m_130070_(m != null ? m : "");

        buf.writeInt(guildMembers.size());
        for(String m : guildMembers) buf.m_130070_(m != null ? m : "");

        buf.writeInt(friends.size());
        for(String f : friends) buf.m_130070_(f != null ? f : "");
    }

    /**
     * Lists decoded from the buffer are fresh ArrayLists owned by this packet when they are handed
     * over.
     */
    public static void handle(SocialSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            SocialManager.updateClientState(msg.guildName, msg.emblemUrl, msg.roleName, msg.inParty, msg.partyMembers, msg.guildMembers, msg.friends);
        });
        ctx.get().setPacketHandled(true);
    }
}
