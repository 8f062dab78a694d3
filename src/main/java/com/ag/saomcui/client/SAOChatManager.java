/*
 * Holds client-side chat history, with one list per ChatPacket channel capped at 100 messages,
 * plus a static unread flag. Any message on a channel other than SYSTEM sets the flag, and clear()
 * empties every list and resets it.
 */
package com.ag.saomcui.client;

import com.ag.saomcui.network.ChatPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAOChatManager {
    public static class ChatMessage {
        public final String sender;
        public final String message;
        public final String target;
        public final long timestamp;

        public ChatMessage(String sender, String message, String target) {
            this.sender = sender;
            this.message = message;
            this.target = target;
            // The timestamp records when the message object was created on this client.
            this.timestamp = System.currentTimeMillis();
        }
    }

    private static final Map<ChatPacket.Channel, List<ChatMessage>> messages = new HashMap<>();
    public static boolean hasUnreadMessages = false;

    static {
        // Every channel gets a list up front, so the get calls below never return null for a valid
        // channel.
        for (ChatPacket.Channel c : ChatPacket.Channel.values()) {
            messages.put(c, new ArrayList<>());
        }
        hasUnreadMessages = false;
    }

    public static void receiveMessage(ChatPacket.Channel channel, String sender, String text, String target) {
        messages.get(channel).add(new ChatMessage(sender, text, target));
        // The list holds at most 100 entries: adding the 101st removes the oldest at index 0.
        if (messages.get(channel).size() > 100) {
            messages.get(channel).remove(0);
        }
        
        if (channel != ChatPacket.Channel.SYSTEM) {
            hasUnreadMessages = true;
        }
    }

    public static List<ChatMessage> getMessages(ChatPacket.Channel channel) {
        // Returns the stored list itself, so callers see later additions and trims.
        return messages.get(channel);
    }
    
    public static void clear() {
        for (ChatPacket.Channel c : ChatPacket.Channel.values()) {
            messages.get(c).clear();
        }
        hasUnreadMessages = false;
    }
}
