// Stand-in for net.minecraftforge.network.simple.SimpleChannel of Forge
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.GameHost;

public class SimpleChannel {
    private record Codec<MSG>(BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    /**
     * Ignores the index and keys by class; Forge sends the index as the packet discriminator.
     */
    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        codecs.put(messageType, new Codec<>(encoder, decoder, messageConsumer));
    }

    public boolean knows(Object message) { return codecs.containsKey(message.getClass()); }

    /** Sent by the local player's client. */
    public <MSG> void sendToServer(MSG message) {
        // Handled at once on this thread; Forge sends a packet that the network thread handles.
        receive(message, NetworkDirection.PLAY_TO_SERVER, GameHost.get().localServerPlayer());
    }

    /** The local player's client handles it; any other player keeps it in its received list. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer player = target.player();
        // Nothing goes over a connection here, unlike Forge.
        if (player == GameHost.get().localServerPlayer()) receive(message, NetworkDirection.PLAY_TO_CLIENT, null);
        else player.receivedPackets.add(travel(message));
    }

    /** Writes the message with its encoder and reads it back with its decoder, as the wire does. */
    @SuppressWarnings("unchecked")
    public <MSG> MSG travel(MSG message) {
        Codec<MSG> codec = (Codec<MSG>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder().accept(message, buf);
        return codec.decoder().apply(buf);
    }

    @SuppressWarnings("unchecked")
    public <MSG> void receive(MSG message, NetworkDirection direction, ServerPlayer sender) {
        MSG copy = travel(message);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        ((Codec<MSG>) codecs.get(message.getClass())).handler().accept(copy, () -> context);
    }
}
