// A try of the mod by hand: it plays the game's part through the stand-in host (standin.GameHost),
// starts SAOMCUI, lets "Player" join as the owner of a single-player world with cheats on, then
// reads one action a line from standard input and prints what the player got and saw:
//   /COMMAND           a command typed in chat, e.g. /saocraft false
//   key NAME           a key press, by GLFW name (E, DOWN, ENTER, ESCAPE...)
//   type TEXT          characters typed into the open screen
//   click X Y          a click on the open screen (scaled coordinates, 480x270)
//   scroll X Y DELTA   a scroll on the open screen
//   use crafting_table right-clicks the crafting table next to the player
//   pickup ITEM COUNT  walks over COUNT of a vanilla item (oak_planks, stick, crafting_table)
// Usage: PlayTry [game folder]  (else a new temporary one). Not part of the mod jar.
package example;

import com.ag.saomcui.SAOMCUI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

public class PlayTry {
    /** The keys the game and the mod's screens act on, by GLFW name. */
    static final Map<String, Integer> KEYS = Map.of("E", GLFW.GLFW_KEY_E, "G", GLFW.GLFW_KEY_G, "UP", GLFW.GLFW_KEY_UP,
            "DOWN", GLFW.GLFW_KEY_DOWN, "LEFT", GLFW.GLFW_KEY_LEFT, "RIGHT", GLFW.GLFW_KEY_RIGHT, "ENTER", GLFW.GLFW_KEY_ENTER,
            "ESCAPE", GLFW.GLFW_KEY_ESCAPE, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);
    static GameHost host;
    static ServerPlayer player;
    static int seenMessages, seenChat;

    public static void main(String[] args) throws Exception {
        // A folder given here keeps saomcui.json between runs; without one, every run starts from
        // a new temporary folder with the default setting.
        Path gameDir = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("saomcui-try");
        System.out.println("Game folder: " + gameDir);
        host = GameHost.start(SAOMCUI.class, gameDir);
        // Level 4 lets this player run /saocraft; in the tests a level 0 player gets it refused as
        // unknown.
        player = host.join("Player", 4);
        // Prints the state after joining, before any input is read.
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // End of input, such as the end of a piped file, stops the host; a thrown exception ends
        // main without stopping it.
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            act(line.trim());
            show();
        }
        host.stop();
    }

    static void act(String line) throws Exception {
        // An empty line gives one empty word, so it matches no action and the last branch skips it
        // without a message.
        String[] word = line.split("\\s+");
        // The whole line, slash included, goes to the command.
        if (line.startsWith("/")) host.command(player, line);
        else if (word[0].equals("key") && word.length == 2) {
            // Key names match in any case because the map holds them in upper case.
            Integer key = KEYS.get(word[1].toUpperCase());
            if (key == null) System.out.println("No key " + word[1] + "; known: " + KEYS.keySet());
            else host.pressKey(key);
        } else if (word[0].equals("type")) host.typeText(line.substring(4).trim());
        else if (word[0].equals("click") && word.length == 3) host.click(Double.parseDouble(word[1]), Double.parseDouble(word[2]), 0);
        else if (word[0].equals("scroll") && word.length == 4) {
            // A number that does not parse throws out of act and ends the run, as does a bad count
            // for pickup.
            host.scroll(Double.parseDouble(word[1]), Double.parseDouble(word[2]), Double.parseDouble(word[3]));
        } else if (line.equals("use crafting_table")) host.useBlock(host.craftingTable);
        else if (word[0].equals("pickup") && word.length == 3) {
            // Only vanilla ids are looked up, as the prefix is always "minecraft:".
            Item item = Item.byId("minecraft:" + word[1]);
            if (item == null) System.out.println("No item " + word[1]);
            else host.touchItem(player, new ItemStack(item, Integer.parseInt(word[2])));
        } else if (!line.isEmpty()) System.out.println("Unknown action: " + line);
    }

    /** Half a second of game passes (the menu's 300 ms slides finish), then what the player got and saw. */
    static void show() {
        // Ten ticks are the half second at 20 ticks a second; with fewer, a menu could still be
        // mid-slide when printed.
        for (int tick = 0; tick < 10; tick++) host.tick();
        List<Component> chat = host.minecraft.chat;
        // Only what arrived since the last call is printed; this needs both lists to only grow, or
        // subList throws.
        for (Component message : player.messages.subList(seenMessages, player.messages.size())) System.out.println("  message: " + message.getString());
        for (Component message : chat.subList(seenChat, chat.size())) System.out.println("  chat: " + message.getString());
        seenMessages = player.messages.size();
        seenChat = chat.size();
        for (String text : host.render().strings()) System.out.println("  | " + text);
    }
}
