// Stand-in for the game of Minecraft and Forge: the client with its integrated server, and the mod loader
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Does what the game does around a mod: loads it, runs a server with one world, lets players
 * join, act and leave, hands the open screen the player's input, ticks and renders frames.
 */
public class GameHost {
    private static final VanillaGuiOverlay[] VANILLA = { VanillaGuiOverlay.PLAYER_HEALTH, VanillaGuiOverlay.ARMOR_LEVEL,
            VanillaGuiOverlay.FOOD_LEVEL, VanillaGuiOverlay.HOTBAR };
    private static GameHost current;

    /** What one frame drew. */
    public record Frame(List<String> strings, List<ResourceLocation> textures, List<ItemStack> items, List<Vector3f> itemsAt,
            List<BufferBuilder.Batch> batches, List<ResourceLocation> vanillaOverlays, Map<Entity, String> nameTags) {
        public String text() { return String.join("\n", strings); }
    }

    public final Minecraft minecraft;
    public final MinecraftServer server;
    public final RecipeManager recipes = new RecipeManager();
    /** The crafting table that stands next to where players join. */
    public final BlockPos craftingTable = new BlockPos(1, 64, 0);
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<Runnable> serverWork = new ArrayList<>();
    private final List<Runnable> clientWork = new ArrayList<>();
    private final Map<UUID, CompoundTag> savedCaps = new HashMap<>();
    private ServerPlayer local;
    private double mouseX, mouseY;

    public static GameHost get() { return current; }

    /** Loads the @Mod class in the game folder and starts the server, as the game does. */
    public static GameHost start(Class<?> modClass, Path gameDir) throws Exception {
        return new GameHost(modClass, gameDir);
    }

    private GameHost(Class<?> modClass, Path gameDir) throws Exception {
        current = this;
        Files.createDirectories(gameDir);
        FMLPaths.setGameDir(gameDir);
        minecraft = new Minecraft(gameDir.toFile());
        // Only these two recipes exist here; the game loads its recipes from data packs.
        recipes.add(new ShapedRecipe(1, 2, new Item[] { Items.OAK_PLANKS, Items.OAK_PLANKS }, new ItemStack(Items.STICK, 4)));
        recipes.add(new ShapedRecipe(2, 2, new Item[] { Items.OAK_PLANKS, Items.OAK_PLANKS, Items.OAK_PLANKS, Items.OAK_PLANKS },
                new ItemStack(Items.CRAFTING_TABLE, 1)));

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modClass.getDeclaredConstructor().newInstance();
        for (Class<?> type : classesUnder(modClass)) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Each subscriber is registered whatever its Dist list and modid, which Forge checks
            // before registering.
            if (subscriber != null) (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        for (VanillaGuiOverlay overlay : VANILLA) overlays.add(overlay.type());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterGuiOverlaysEvent(overlays));

        Path world = gameDir.resolve("saves").resolve("world");
        Files.createDirectories(world);
        server = new MinecraftServer(world, recipes);
        server.overworld().blocks.put(craftingTable, Blocks.f_50091_);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private static List<Class<?>> classesUnder(Class<?> modClass) throws Exception {
        String pkg = modClass.getPackageName();
        ClassLoader loader = modClass.getClassLoader();
        List<Class<?>> found = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(pkg.replace('.', '/')))) {
            // Only folders are scanned for classes, where Forge scans the mod's jar too.
            if (!url.getProtocol().equals("file")) continue;
            Path root = Path.of(url.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                    if (!name.endsWith(".class")) continue;
                    found.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                }
            }
        }
        return found;
    }

    public ServerPlayer localServerPlayer() { return local; }

    public void enqueue(LogicalSide side, Runnable work) {
        (side.isServer() ? serverWork : clientWork).add(work);
    }

    /** The first player to join is the local client's. */
    public ServerPlayer join(String name, int opLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), uuid, name);
        player.opLevel = opLevel;
        player.y = 64;
        // Capabilities kept by leave are restored from memory; the game reads saved player data
        // from disk.
        CompoundTag caps = savedCaps.get(uuid);
        if (caps != null) player.deserializeCaps(caps);
        server.m_129927_().add(new GameProfile(uuid, name));
        server.m_6846_().m_11314_().add(player);
        if (local == null) {
            local = player;
            minecraft.f_91073_ = new ClientLevel(recipes);
            minecraft.f_91073_.blocks.put(craftingTable, Blocks.f_50091_);
            for (ServerPlayer other : server.m_6846_().m_11314_()) {
                if (other != player) minecraft.f_91073_.m_6907_().add(new RemotePlayer(minecraft.f_91073_, other.m_20148_(), other.m_7755_().getString()));
            }
            newLocalPlayer();
        } else if (minecraft.f_91073_ != null) {
            minecraft.f_91073_.m_6907_().add(new RemotePlayer(minecraft.f_91073_, uuid, name));
        }
        syncClientPlayers();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The game makes a new client player on respawn and on a change of dimension. */
    private void newLocalPlayer() {
        List<AbstractClientPlayer> players = minecraft.f_91073_.m_6907_();
        players.remove(minecraft.f_91074_);
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, local.m_20148_(), local.m_7755_().getString());
        players.add(0, minecraft.f_91074_);
        syncClientPlayers();
    }

    /** Keeps the player's capabilities for a later join. */
    public void leave(ServerPlayer player) {
        player.disconnected = true;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11314_().remove(player);
        savedCaps.put(player.m_20148_(), player.serializeCaps());
        if (player == local) {
            local = null;
            minecraft.f_91080_ = null;
            minecraft.f_91073_ = null;
            minecraft.f_91074_ = null;
        } else if (minecraft.f_91073_ != null) {
            minecraft.f_91073_.m_6907_().removeIf(p -> p.m_20148_().equals(player.m_20148_()));
        }
    }

    /** The dead player's capabilities are invalid by now; the new one gets a Clone event. */
    public ServerPlayer respawn(ServerPlayer old) {
        // Only the UUID, name and op level carry over; the game's restoreFrom copies more of the
        // old player.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), old.m_20148_(), old.m_7755_().getString());
        player.opLevel = old.opLevel;
        player.y = 64;
        old.invalidateCaps();
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        players.set(players.indexOf(old), player);
        if (old == local) {
            local = player;
            newLocalPlayer();
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    public void changeDimension(ServerPlayer player) {
        // No level or position changes here; the game moves the player before posting this event.
        if (player == local) newLocalPlayer();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    /** A line typed in chat, such as "/saocraft true"; a failure is told to the player. */
    public void command(ServerPlayer player, String line) {
        // Only syntax errors are caught here; the game also catches other exceptions and reports
        // them as a failed command.
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, player.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            player.m_213846_(Component.m_237113_(e.getMessage()));
        }
    }

    /** The local player right-clicks a block: the client, then the server, may cancel. */
    public void useBlock(BlockPos pos) {
        boolean canceled = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(minecraft.f_91074_, pos));
        if (!canceled) canceled = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(local, pos));
        if (!canceled && server.overworld().m_8055_(pos).m_60713_(Blocks.f_50091_)) {
            // A bare screen opens with no crafting menu; the game has the server open the menu and
            // the client a CraftingScreen.
            minecraft.m_91152_(new Screen(Component.m_237115_("container.crafting")) {});
        }
    }

    /** Drops the stack at the player's feet and lets the player walk over it. */
    public ItemEntity touchItem(ServerPlayer player, ItemStack stack) {
        ItemEntity item = new ItemEntity(player.m_9236_(), player.x, player.y, player.z, stack);
        player.m_9236_().entities.add(item);
        EntityItemPickupEvent event = new EntityItemPickupEvent(player, item);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getResult() == Event.Result.ALLOW) return item;
        player.m_150109_().m_36054_(item.m_32055_());
        if (item.m_32055_().m_41619_()) item.m_146870_();
        return item;
    }

    /** With no screen open, E opens the inventory as the game does; otherwise the screen gets the key. */
    public void pressKey(int key) {
        // Checks E directly; the game uses the inventory key mapping, which players can rebind.
        Screen screen = minecraft.f_91080_;
        if (screen != null) screen.m_7933_(key, 0, 0);
        else if (key == GLFW.GLFW_KEY_E && minecraft.f_91074_ != null) {
            Player player = minecraft.f_91074_;
            if (player.m_7500_()) {
                // The game opens the creative inventory through the survival one.
                minecraft.m_91152_(new InventoryScreen(player));
                if (minecraft.f_91080_ instanceof InventoryScreen) {
                    minecraft.m_91152_(new CreativeModeInventoryScreen(player, minecraft.f_91074_.f_108617_.m_247016_(),
                            minecraft.f_91066_.m_257871_().m_231551_()));
                }
            } else {
                minecraft.m_91152_(new InventoryScreen(player));
            }
        }
    }

    public void typeText(String text) {
        for (char c : text.toCharArray()) if (minecraft.f_91080_ != null) minecraft.f_91080_.charTyped(c, 0);
    }

    public void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        // No mouseReleased follows, unlike the game, which sends one when the button is let go.
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_6375_(x, y, button);
    }

    public void scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_6050_(x, y, delta);
    }

    /** Runs the work queued on each side, as the next game tick does, and moves the clock on 50 ms. */
    public void tick() {
        // The clock moves only here; the game's follows real time.
        Util.tickMillis += 50;
        for (int round = 0; round < 100 && (!serverWork.isEmpty() || !clientWork.isEmpty()); round++) {
            // Both sides run on the caller's thread, server work first; the game runs its
            // integrated server on a thread of its own.
            List<Runnable> work = new ArrayList<>(serverWork);
            serverWork.clear();
            work.forEach(Runnable::run);
            work = new ArrayList<>(clientWork);
            clientWork.clear();
            work.forEach(Runnable::run);
        }
        syncClientPlayers();
    }

    /** Hands the server a message as if this player's client had sent it. */
    public void sendFromClient(ServerPlayer sender, Object message) {
        for (SimpleChannel channel : NetworkRegistry.CHANNELS) {
            if (channel.knows(message)) channel.receive(message, NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    /** System chat reaching the local client, where Forge lets listeners see it first. */
    public void receiveSystemChat(Component message) {
        // Adds the message passed in; the game shows the event's message, which a listener may
        // have replaced.
        if (!MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(message))) minecraft.chat.add(message);
    }

    /** A mob that the local client sees. */
    public LivingEntity addMob(String name, double x, double y, double z, float health, float maxHealth) {
        LivingEntity mob = new LivingEntity(minecraft.f_91073_, UUID.randomUUID(), name) {};
        mob.x = x;
        mob.y = y;
        mob.z = z;
        mob.health = health;
        mob.maxHealth = maxHealth;
        minecraft.f_91073_.entities.add(mob);
        return mob;
    }

    /** The client's copies follow the server's players, as entity tracking does. */
    private void syncClientPlayers() {
        if (minecraft.f_91073_ == null) return;
        for (AbstractClientPlayer copy : minecraft.f_91073_.m_6907_()) {
            ServerPlayer p = server.m_6846_().m_11259_(copy.m_20148_());
            if (p == null) continue;
            copy.x = p.x;
            copy.y = p.y;
            copy.z = p.z;
            copy.health = p.health;
            copy.maxHealth = p.maxHealth;
            copy.armorValue = p.armorValue;
            copy.invisible = p.invisible;
            copy.creative = p.creative;
            copy.f_36078_ = p.f_36078_;
            copy.m_36324_().foodLevel = p.m_36324_().foodLevel;
            if (copy == minecraft.f_91074_) {
                for (int i = 0; i < 40; i++) copy.m_150109_().m_6836_(i, p.m_150109_().m_8020_(i).m_41777_());
                copy.m_150109_().f_35977_ = p.m_150109_().f_35977_;
            }
        }
    }

    /** Renders a frame: the HUD overlays, every living entity but the local player, then the open screen. */
    public Frame render() {
        Tesselator.m_85913_().batches.clear();
        syncClientPlayers();
        GuiGraphics graphics = new GuiGraphics();
        List<ResourceLocation> vanillaShown = new ArrayList<>();
        Map<Entity, String> nameTags = new LinkedHashMap<>();
        int width = minecraft.m_91268_().m_85445_(), height = minecraft.m_91268_().m_85446_();
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            for (VanillaGuiOverlay overlay : VANILLA) {
                // Vanilla overlays are only recorded, not drawn, and get no Post event; Forge
                // draws them and posts Post after each.
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(overlay.type()))) vanillaShown.add(overlay.id());
            }
            for (NamedGuiOverlay overlay : overlays) {
                // Mod overlays get neither Pre nor Post here; Forge posts both around every
                // overlay it renders.
                if (!overlay.id().getNamespace().equals("minecraft")) overlay.overlay().render(new ForgeGui(), graphics, 0, width, height);
            }
            List<Entity> living = new ArrayList<>(minecraft.f_91073_.m_6907_());
            living.addAll(minecraft.f_91073_.entities);
            for (Entity entity : living) {
                if (!(entity instanceof LivingEntity e) || e == minecraft.f_91074_) continue;
                PoseStack pose = new PoseStack();
                // The tag is recorded whatever the event's result, and no RenderLivingEvent.Pre
                // comes first; the game posts Pre and hides a tag whose result is DENY.
                RenderNameTagEvent tag = new RenderNameTagEvent(e, e.m_5446_(), pose);
                MinecraftForge.EVENT_BUS.post(tag);
                nameTags.put(e, tag.getContent().getString());
                MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(e, pose));
            }
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, 0);
        return new Frame(graphics.strings, graphics.textures, graphics.items, graphics.itemsAt, new ArrayList<>(Tesselator.m_85913_().batches),
                vanillaShown, nameTags);
    }

    /** Stops the server; the listeners go with it, as a new game process starts with none. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ((EventBus) MinecraftForge.EVENT_BUS).shutdown();
        ((EventBus) FMLJavaModLoadingContext.get().getModEventBus()).shutdown();
        Screen.shiftDown = false;
    }
}
