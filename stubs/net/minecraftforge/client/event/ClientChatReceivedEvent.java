// Stand-in for net.minecraftforge.client.event.ClientChatReceivedEvent of Forge
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Event;

public class ClientChatReceivedEvent extends Event {
    /**
     * Final here; Forge lets handlers replace it through setMessage.
     */
    private final Component message;

    public ClientChatReceivedEvent(Component message) { this.message = message; }

    public Component getMessage() { return message; }
}
