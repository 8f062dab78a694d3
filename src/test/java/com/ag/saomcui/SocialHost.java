package com.ag.saomcui;

import static org.lwjgl.glfw.GLFW.*;

import com.ag.saomcui.network.SocialPacket;
import java.lang.reflect.Field;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

/** Kirito (the local player, acting through the menu), Asuna and Klein join; fresh names per test, as the mod's maps are static. */
abstract class SocialHost {
    static int round;
    @TempDir
    Path gameDir;
    GameHost host;
    String k, a, l;
    ServerPlayer kirito, asuna, klein;

    @BeforeEach
    void start() throws Exception {
        host = GameHost.start(SAOMCUI.class, gameDir);
        // The counter is bumped before the joins, so each test's names carry its own number.
        round++;
        kirito = host.join(k = "Kirito" + round, 0);
        asuna = host.join(a = "Asuna" + round, 0);
        klein = host.join(l = "Klein" + round, 0);
        host.tick();
    }

    @AfterEach
    void stop() { host.stop(); }

    /** Keys on the open screen (E opens the menu): u d l r, e(nter), x(escape); each then a tick and a frame, as the game draws. */
    void keys(String keys) {
        int[] codes = { GLFW_KEY_E, GLFW_KEY_UP, GLFW_KEY_DOWN, GLFW_KEY_LEFT, GLFW_KEY_RIGHT, GLFW_KEY_ENTER, GLFW_KEY_ESCAPE };
        for (char c : keys.toCharArray()) {
            // A character's place in "Eudlrex" picks its key code; any other character gives index
            // -1 and throws.
            host.pressKey(codes["Eudlrex".indexOf(c)]);
            host.tick();
            host.render();
        }
    }

    /**
     * A click once the menu has slid in, then a tick and a frame (GUI units: Social's entries at
     * x 258.5 from y 90.7 every 11.7, each deeper level 58.5 further right).
     */
    void click(double x, double y) {
        // Seven ticks move the stub clock on 350 ms.
        for (int i = 0; i < 7; i++) host.tick();
        host.render();
        // For example, Social's third entry is at (258.5, 90.7 + 2 × 11.7 = 114.1), and one level
        // deeper is at x 317.
        host.click(x, y, 0);
        host.tick();
        host.render();
    }

    /** What the player's client sends, then a tick. */
    void send(ServerPlayer p, SocialPacket.ActionType action, String target, String value) {
        host.sendFromClient(p, new SocialPacket(action, target, value));
        host.tick();
    }

    /** The newest message of that type that reached the player's client. */
    static <T> T last(ServerPlayer p, Class<T> type) {
        // Scans from the newest; gives null when none arrived, which tests assert on.
        for (int i = p.receivedPackets.size() - 1; i >= 0; i--) if (type.isInstance(p.receivedPackets.get(i))) return type.cast(p.receivedPackets.get(i));
        return null;
    }

    static Object get(Object packet, String field) throws Exception {
        // Only fields declared on the packet's own class are found; a wrong name throws
        // NoSuchFieldException.
        Field f = packet.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(packet);
    }

    /**
     * Throws if the player has had no message.
     */
    static String said(ServerPlayer p) { return p.messages.get(p.messages.size() - 1).getString(); }
}
