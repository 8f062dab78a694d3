/*
 * Shows a full-screen menu as a tree of up to four levels of SAOMenuNode entries, with side cards
 * for the profile, the guild, chat and a crafting grid that runs on the client. refreshNodes
 * rebuilds the root list from scratch, and entries built with a supplier recompute their children
 * from SocialManager, the player's inventory and the SAO inventory capability on each getSubNodes
 * call. Four selection indices and three held child lists record where the keyboard is. m_88315_
 * reassigns those lists from the selected entries while drawing, and the key and click handlers
 * move the indices and run entry actions, most of which send packets through SAOPacketHandler. A
 * confirmation dialog takes over drawing and input while showingConfirm is set. Crafting keeps its
 * grid, the held cursor stack and per-slot reservations on the client until closeMenu hands them
 * back and the fade ends.
 */
package com.ag.saomcui.client;

import com.ag.saomcui.config.SAOConfig;
import com.ag.saomcui.inventory.SAOInventory;
import com.ag.saomcui.network.ChatPacket;
import com.ag.saomcui.network.CraftActionPacket;
import com.ag.saomcui.network.InviteRequestPacket;
import com.ag.saomcui.network.ItemActionPacket;
import com.ag.saomcui.network.SAOPacketHandler;
import com.ag.saomcui.network.SocialPacket;
import com.ag.saomcui.social.SocialManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.GenericDirtMessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * All state lives in instance fields except openAs3x3, which is static. It therefore outlives any
 * one screen until one of the listed paths sets it back to false.
 */
public class SAOMainMenuScreen extends Screen {

    /**
     * Read in m_7856_ to open straight on the Crafting entry. It also selects the 3x3 grid over
     * the 2x2 one. closeMenu resets it to false, as do the inventory key and the choice window's
     * SAO button, since the menu can be left without closeMenu.
     */
    public static boolean openAs3x3 = false;

    // Crafting State
    private ItemStack[] craftingGridStacks = new ItemStack[9];
    /**
     * The stack held by the pointer in the crafting card. Its items are already counted in
     * craftingReservedCounts, so moving items between the grid and the cursor needs no
     * bookkeeping. Only bag clicks, crafting and closeMenu change reservations. It is drawn at the
     * pointer and handed back to the bag in closeMenu.
     */
    private ItemStack cursorStack = ItemStack.f_41583_;
    /**
     * Maps a slot index of the SAO inventory to how many of its items are out on the grid or the
     * cursor. The bag shows count minus this value, and bag clicks take only from that remainder.
     * Bag clicks raise entries and returnToVisualInventory lowers them. An entry can fall to 0 but
     * is only removed by the clear in closeMenu. The nine grid cells in craftingGridStacks are
     * covered too. The 2x2 grid only reads cells 0 to 3.
     */
    private Map<Integer, Integer> craftingReservedCounts = new HashMap<>();
    /**
     * Rows of six bag cells skipped before drawing. The draw loop and the click loop both skip
     * craftingInvScroll * 6 listed slots, so the two must count slots the same way for clicks to
     * land on the drawn cell. m_6050_ keeps it between 0 and the number of rows beyond five.
     */
    private int craftingInvScroll = 0;

    /**
     * Refilled in place by refreshNodes in a fixed order: Profile 0, Social 1, Messages 2, Map 3,
     * Settings 4. Several checks rely on these positions rather than labels. The chat card tests
     * selectedIndex == 2, and the Invite entries jump to index 1.
     */
    private final List<SAOMenuNode> rootNodes = new ArrayList<>();
    /**
     * Selection at each depth, where -1 means nothing is chosen there. The key handlers act on the
     * deepest index that is 0 or more. Clicking a root resets everything below it through
     * resetIndices.
     */
    private int selectedIndex = -1;
    private int subSelectedIndex = -1;
    private int subSubSelectedIndex = -1;
    /**
     * The fourth level, reached from a third-level entry that has children. Examples are a carried
     * item's Equip, Drop and Destroy, or a nearby player's invite and friend actions.
     */
    private int sssSelectedIndex = -1;

    /**
     * A position in the list from getAvailableChatChannels, not a fixed channel. That list gains
     * or loses PARTY and GUILD as membership changes. The same index can therefore point at
     * another channel later, and the draw code clamps it back into range each frame.
     */
    private int chatTabIndex = 0;
    /**
     * The friend whose private messages are listed, and the recipient of typed private chat. Empty
     * means none is chosen: the private log then shows nothing, and Enter on the Friends tab does
     * not start typing. The Message entry and clicks on the side friend list set it.
     */
    private String privateChatTarget = "";
    /**
     * Tells the Enter handler whether the shared text box holds a chat line or guild text. Only
     * Enter on the Messages card sets it. Sending and Escape clear it.
     */
    private boolean isTypingChat = false;

    /**
     * While true, m_88315_ draws only the dialog, and every key except Escape and G is consumed by
     * it. Clicks outside its two buttons are swallowed, so the dialog stays until it is answered
     * or dismissed.
     */
    private boolean showingConfirm = false;
    private String confirmTitle = "";
    private String confirmContext = "";
    /**
     * Run by Yes. showConfirmation replaces it on each call, so only the latest dialog's action
     * survives.
     */
    private Runnable confirmAction = null;
    /**
     * Run by No. showConfirmation resets it to null, and only triggerInvitePrompt sets it
     * afterwards. On any other dialog, No therefore just closes it.
     */
    private Runnable confirmDeclineAction = null;
    /**
     * 0 is Yes, 1 is No, -1 is neither. Left or Right from -1 goes to 0, then toggles with 1 -
     * index. Enter at -1 runs no action and just closes the dialog.
     */
    private int confirmSelectedIndex = 0; 

    /**
     * The list shown at each depth. A level takes keys once it is entered, that is once its index
     * is 0 or more. Escape and Left leave the deepest entered level first.
     */
    private List<SAOMenuNode> currentSubNodes = null;
    /**
     * Set when a level is entered by key or click, reassigned from the selected entries on each
     * drawn frame, and set to null by Escape, Left and resetIndices.
     */
    private List<SAOMenuNode> currentSubSubNodes = null;
    private List<SAOMenuNode> currentSSSNodes = null;

    /**
     * Start of the open fade. progress is the time elapsed since this point divided by 300, capped
     * at 1.
     */
    private long openTime;
    /**
     * Once set by closeMenu, progress counts down from closeTime instead. m_6375_ ignores clicks
     * so nothing lands on the fading menu.
     */
    private boolean closing = false;
    private long closeTime;
    /**
     * Start of the dialog's 250-unit grow animation. Its buttons show hover only once the
     * animation has finished.
     */
    private long confirmOpenTime;
    /**
     * A single text box shared by chat, the guild name and the emblem URL. Whenever m_94213_ on it
     * returns true, keys and clicks go to it first. The card that asked for it moves it into place
     * while drawing.
     */
    private EditBox socialInput;
    /**
     * True makes Enter send GUILD_CREATE with the text as the first argument. False sends
     * GUILD_SET_EMBLEM with the text as the second argument.
     */
    private boolean inputForName = true;

    /**
     * Last time m_88315_ rebuilt the tree. It throttles refreshNodes to once per 500 units of
     * Util.m_137550_ time.
     */
    private long lastNodeRefresh = 0;
    /**
     * Vertical slide of the cards, computed while drawing. The click and scroll handlers reuse it
     * so their hit boxes follow the cards during the open animation. It holds the previous frame's
     * value and is 0 once the fade has finished.
     */
    private float cachedSlideY = 0;
    /**
     * Index of the first friend drawn in the Messages side list. At most 14 rows are drawn, and a
     * click adds this offset to the row under the pointer.
     */
    private int friendScrollOffset = 0;

    public SAOMainMenuScreen() {
        super(Component.m_237113_("SAO Menu"));
    }

    /**
     * If another screen is showing, a new menu is created and set before the prompt is raised on
     * it. If the menu is already open, the prompt goes on that instance and its current selection
     * stays underneath.
     */
    public static void showExternalInvite(String inviter, InviteRequestPacket.Type type, String extra) {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof SAOMainMenuScreen)) {
            SAOMainMenuScreen screen = new SAOMainMenuScreen();
            mc.m_91152_(screen);
            screen.triggerInvitePrompt(inviter, type, extra);
        } else {
            ((SAOMainMenuScreen) mc.f_91080_).triggerInvitePrompt(inviter, type, extra);
        }
    }

    /**
     * Builds the dialog text from the invite type. The accept and decline actions below test PARTY
     * and GUILD first, so any other type sends the FRIEND actions. Only a FRIEND action carries
     * the inviter's name.
     */
    private void triggerInvitePrompt(String inviter, InviteRequestPacket.Type type, String extra) {
        String title = "Invite";
        String msg = "Accept?";
        if (type == InviteRequestPacket.Type.PARTY) { title = "Party Invite"; msg = "Join " + inviter + "'s party?"; }
        else if (type == InviteRequestPacket.Type.GUILD) { title = "Guild Invite"; msg = "Join the guild '" + extra + "'?"; }
        else if (type == InviteRequestPacket.Type.FRIEND) { title = "Friend Request"; msg = "Accept friend request from " + inviter + "?"; }

        // Only a friend accept or decline carries the inviter's name. Party and guild ones send
        // empty strings.
        Runnable action = () -> SAOPacketHandler.sendToServer(new SocialPacket(
            type == InviteRequestPacket.Type.PARTY ? SocialPacket.ActionType.PARTY_ACCEPT : 
            (type == InviteRequestPacket.Type.GUILD ? SocialPacket.ActionType.GUILD_ACCEPT : SocialPacket.ActionType.FRIEND_ACCEPT),
            type == InviteRequestPacket.Type.FRIEND ? inviter : "", ""
        ));
        showConfirmation(title, msg, action);
        // No sends the matching decline, so the inviter hears of it and the invite is not left pending.
        confirmDeclineAction = () -> SAOPacketHandler.sendToServer(new SocialPacket(
            type == InviteRequestPacket.Type.PARTY ? SocialPacket.ActionType.PARTY_DECLINE :
            (type == InviteRequestPacket.Type.GUILD ? SocialPacket.ActionType.GUILD_DECLINE : SocialPacket.ActionType.FRIEND_DECLINE),
            type == InviteRequestPacket.Type.FRIEND ? inviter : "", ""
        ));
    }

    /**
     * Resets the fade and rebuilds the tree on every call. The text box is recreated each time,
     * 160 by 20, centred horizontally with its top at mid-height, replacing any earlier box and
     * what was typed in it.
     */
    @Override
    protected void m_7856_() {
        this.openTime = Util.m_137550_();
        this.closing = false;
        playSound("ui.open");
        refreshNodes();
        this.socialInput = new EditBox(this.f_96547_, this.f_96543_ / 2 - 80, this.f_96544_ / 2, 160, 20, Component.m_237113_("Input"));
        this.socialInput.m_94194_(false);
        this.socialInput.m_94186_(true);
        this.socialInput.m_94199_(256);
        m_7787_(this.socialInput);

        // Jumps straight to Profile > Crafting. Index 2 is Crafting because Equipment and Items
        // are added before it in refreshNodes, and the size check guards against a shorter list.
        if (openAs3x3) {
            refreshNodes();
            if (rootNodes.size() > 0) {
                selectedIndex = 0;
                currentSubNodes = rootNodes.get(0).getSubNodes();
                if (currentSubNodes.size() > 2) {
                    subSelectedIndex = 2; // Crafting
                    // Crafting has no children, so this list is empty. The crafting card itself
                    // appears because isCraftingActive checks the selected label.
                    currentSubSubNodes = currentSubNodes.get(subSelectedIndex).getSubNodes();
                }
            }
        }
        
        // Fills all nine cells, even when the 2x2 grid uses only four, so the grid holds no null
        // entries after this.
        for(int i=0; i<9; i++) craftingGridStacks[i] = ItemStack.f_41583_;
    }

    /**
     * Decides by the label of the selected second-level entry, not its position, so the card
     * follows Crafting wherever it sits. Any index of -1 or out of range gives false. Profile's
     * children are a static list, so reading them here costs no rebuild.
     */
    private boolean isCraftingActive() {
        if (selectedIndex >= 0 && selectedIndex < rootNodes.size() && rootNodes.get(selectedIndex) != null) {
            List<SAOMenuNode> subNodes = rootNodes.get(selectedIndex).getSubNodes();
            if (subNodes != null && subSelectedIndex >= 0 && subSelectedIndex < subNodes.size()) {
                return "Crafting".equals(subNodes.get(subSelectedIndex).getLabel());
            }
        }
        return false;
    }

    /**
     * Works out the crafting result on the client only to preview it. The real craft is sent as a
     * CraftActionPacket. An anonymous AbstractContainerMenu is built because the
     * TransientCraftingContainer constructor takes one. The side follows openAs3x3, so a 2x2
     * preview reads cells 0 to 3 only. Called on each frame the crafting card is shown and again
     * when the output box is clicked.
     */
    private ItemStack simulateCraftingClient() {
        // Gives the same no-output value as a failed match when the client, player or level is
        // missing.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || this.f_96541_.f_91073_ == null) return ItemStack.f_41583_;
        int size = openAs3x3 ? 3 : 2;
        TransientCraftingContainer container = new TransientCraftingContainer(new AbstractContainerMenu(null, -1) {
            public ItemStack m_7648_(Player p, int i) { return ItemStack.f_41583_; }
            public boolean m_6875_(Player p) { return true; }
        }, size, size);
        for(int i=0; i < size*size; i++) container.m_6836_(i, craftingGridStacks[i] == null ? ItemStack.f_41583_ : craftingGridStacks[i]);
        Optional<CraftingRecipe> recipe = this.f_96541_.f_91073_.m_7465_().m_44015_(RecipeType.f_44107_, container, this.f_96541_.f_91073_);
        // Without a matching recipe the preview is ItemStack.f_41583_. The card then draws no
        // output, and a click on the output box sends nothing.
        if (recipe.isPresent()) return recipe.get().m_5874_(container, this.f_96541_.f_91073_.m_9598_());
        return ItemStack.f_41583_;
    }

   /**
    * Throws the tree away and builds it again. Static entries become new objects each time, so
    * currentSubNodes and the other held lists point into the old tree until the next frame
    * reassigns them. Supplier entries only produce their children when getSubNodes is called, so
    * social and inventory data is read at that moment. Runs on open, every 500 units while
    * drawing, and after most actions.
    */
   private void refreshNodes() {
    rootNodes.clear();
    
    // 1. PROFILE
    SAOMenuNode profile = new SAOMenuNode("Profile", "saomcui:textures/gui/icons/ringed_man.png", "saomcui:textures/gui/icons/ringed_man_on.png");
    // Lists slots 0 to 8 of the container from m_150109_, skipping those for which m_41619_ is
    // true. Each listed item offers one action, Stow in Items, which sends STOW_HOTBAR with the
    // captured slot index.
    profile.addSub(new SAOMenuNode("Equipment", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> {
        List<SAOMenuNode> items = new ArrayList<>();
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            for(int i=0; i<9; i++) {
                ItemStack stack = f_96541_.f_91074_.m_150109_().m_8020_(i);
                if (!stack.m_41619_()) {
                    final int slot = i;
                    // Labels read as the display name, then " x" and the count, for example "Stone
                    // x12".
                    String itemName = stack.m_41786_().getString() + " x" + stack.m_41613_();
                    SAOMenuNode itemNode = new SAOMenuNode(itemName, "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png");
                    itemNode.addSub(new SAOMenuNode("Stow in Items", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
                        SAOPacketHandler.sendToServer(new ItemActionPacket(slot, ItemActionPacket.ActionType.STOW_HOTBAR));
                        refreshNodes();
                    }));
                    items.add(itemNode);
                }
            }
        }
        return items;
    }));
    // Walks every slot of the SAO inventory capability and lists those with a count above 0.
    // ifPresent yields no entries when the capability is absent. The actions capture the slot
    // index, so Equip, Drop and Destroy refer to a position rather than to a particular item.
    profile.addSub(new SAOMenuNode("Items", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> {
        List<SAOMenuNode> items = new ArrayList<>();
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
                for(int i=0; i<inv.getSlots().size(); i++) {
                    SAOInventory.SAOStack saoStack = inv.getStackInSlot(i);
                    if (saoStack.count > 0 && !saoStack.item.m_41619_()) {
                        final int slot = i;
                        String itemName = saoStack.item.m_41786_().getString() + " x" + saoStack.count;
                        SAOMenuNode itemNode = new SAOMenuNode(itemName, "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png");
                        itemNode.addSub(new SAOMenuNode("Equip", "saomcui:textures/gui/icons/friends.png", "saomcui:textures/gui/icons/friends_on.png", () -> {
                            SAOPacketHandler.sendToServer(new ItemActionPacket(slot, ItemActionPacket.ActionType.EQUIP_SAO));
                            refreshNodes();
                        }));
                        itemNode.addSub(new SAOMenuNode("Drop", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
                            // Drop and Destroy only open a dialog. The packet is sent only if Yes
                            // is chosen.
                            showConfirmation("Drop " + itemName + "?", "Are you sure you want to drop this item?", () -> {
                                SAOPacketHandler.sendToServer(new ItemActionPacket(slot, ItemActionPacket.ActionType.DROP_SAO));
                                refreshNodes();
                            });
                        }));
                        itemNode.addSub(new SAOMenuNode("Destroy", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
                            showConfirmation("Destroy " + itemName + "?", "This item will be permanently destroyed.", () -> {
                                SAOPacketHandler.sendToServer(new ItemActionPacket(slot, ItemActionPacket.ActionType.DESTROY_SAO));
                                refreshNodes();
                            });
                        }));
                        items.add(itemNode);
                    }
                }
            });
        }
        return items;
    }));
    // keepOpen keeps subSelectedIndex on Crafting once it is picked. Picking a childless entry
    // otherwise runs its action, which is absent here, and then deselects it, and the crafting
    // card would vanish with the selection.
    if (SAOConfig.enableCrafting) {
        SAOMenuNode craftingNode = new SAOMenuNode("Crafting", "saomcui:textures/gui/under_icons/equipment.png", "saomcui:textures/gui/under_icons/equipment_on.png");
        craftingNode.keepOpen = true;
        profile.addSub(craftingNode);
    }
    // No children and no action, so picking it only clears the selection again.
    profile.addSub(new SAOMenuNode("Skills", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png"));
    rootNodes.add(profile);

    // 2. SOCIAL
    SAOMenuNode social = new SAOMenuNode("Social", "saomcui:textures/gui/icons/ringed_men.png", "saomcui:textures/gui/icons/ringed_men_on.png");
    
    // Nearby
    social.addSub(new SAOMenuNode("Nearby", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> {
        // Built from the players that m_6907_ returns for the client level, skipping the local
        // player. Guild Invite is offered only when the local guild role is LEADER or OFFICER.
        List<SAOMenuNode> players = new ArrayList<>();
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            String myRole = SocialManager.getClientGuildRole();
            boolean canInvite = (myRole != null && (myRole.equals("LEADER") || myRole.equals("OFFICER")));
            
            for (Player p : f_96541_.f_91073_.m_6907_()) {
                if (p == f_96541_.f_91074_) continue;
                String pName = p.m_7755_().getString();
                SAOMenuNode pNode = new SAOMenuNode(pName, "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png");
                pNode.addSub(new SAOMenuNode("Party Invite", "saomcui:textures/gui/icons/friends.png", "saomcui:textures/gui/icons/friends_on.png", () -> {
                    SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.PARTY_INVITE, pName, ""));
                }));
                if (canInvite) {
                    pNode.addSub(new SAOMenuNode("Guild Invite", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> {
                        SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.GUILD_INVITE, pName, ""));
                    }));
                }
                // Add Friend Action
                boolean isFriend = false;
                // Friend records are strings split on '|', with the name in the second field. A
                // player counts as a friend when any record's second field equals their shown name
                // exactly. For example, a record "a|Alex|true" matches a player shown as Alex.
                // That choice decides between Remove Friend and Add Friend.
                if (SocialManager.getClientFriends() != null) {
                    for (String f : SocialManager.getClientFriends()) { if (f.split("\\|").length >= 2 && f.split("\\|")[1].equals(pName)) { isFriend = true; break; } }
                }
                if (isFriend) {
                    pNode.addSub(new SAOMenuNode("Remove Friend", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> {
                        SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.FRIEND_REMOVE, pName, ""));
                    }));
                } else {
                    pNode.addSub(new SAOMenuNode("Add Friend", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> {
                        SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.FRIEND_ADD, pName, ""));
                    }));
                }
                players.add(pNode);
            }
        }
        return players;
    }));

    // Friends
    social.addSub(new SAOMenuNode("Friends", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> {
        // A record needs at least three fields: the name second and the online flag third.
        // Boolean.parseBoolean reads anything but "true", in any case, as offline. Shorter records
        // are skipped. If none are left, a single inert "No Friends" entry is shown.
        List<SAOMenuNode> friends = new ArrayList<>();
        if (SocialManager.getClientFriends() != null) {
            for (String fData : SocialManager.getClientFriends()) {
                String[] parts = fData.split("\\|");
                if (parts.length >= 3) {
                    String fName = parts[1];
                    boolean isOnline = Boolean.parseBoolean(parts[2]);
                    String label = fName + (isOnline ? " [Online]" : " [Offline]");
                    
                    SAOMenuNode fNode = new SAOMenuNode(label, "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png");
                    
                    // Direct Messaging
                    fNode.addSub(new SAOMenuNode("Message", "saomcui:textures/gui/icons/ringed_message.png", "saomcui:textures/gui/icons/ringed_message_on.png", () -> {
                        // Automatically open chat with this friend
                        List<ChatPacket.Channel> avail = getAvailableChatChannels();
                        // Switches to the Messages card on the Friends tab. PRIVATE is always in
                        // the channel list, after PARTY and GUILD when those exist, so in both a
                        // party and a guild its index is 2. Math.max turns an indexOf result of -1
                        // into the first tab. Clearing the deeper indices and lists leaves the
                        // Messages root as the deepest selected level.
                        chatTabIndex = Math.max(0, avail.indexOf(ChatPacket.Channel.PRIVATE));
                        privateChatTarget = fName;
                        // Switch to Messages root node
                        selectedIndex = 2; 
                        subSelectedIndex = -1;
                        subSubSelectedIndex = -1;
                        sssSelectedIndex = -1;
                        currentSubNodes = null; 
                        currentSubSubNodes = null;
                        currentSSSNodes = null;
                        refreshNodes();
                    }));
                    
                    fNode.addSub(new SAOMenuNode("Remove", "saomcui:textures/gui/icons/logout.png", "saomcui:textures/gui/icons/logout_on.png", () -> {
                        SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.FRIEND_REMOVE, fName, ""));
                    }));
                    friends.add(fNode);
                }
            }
        }
        if (friends.isEmpty()) {
            friends.add(new SAOMenuNode("No Friends", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png"));
        }
        return friends;
    }));

    // Party
    SAOMenuNode party = new SAOMenuNode("Party", "saomcui:textures/gui/under_icons/party_and_profile.png", "saomcui:textures/gui/under_icons/party_and_profile_on.png", () -> {
        // Outside a party only Create is offered, and the method returns before reading the
        // player.
        List<SAOMenuNode> nodes = new ArrayList<>();
        if (!SocialManager.isClientInParty()) {
            nodes.add(new SAOMenuNode("Create", "saomcui:textures/gui/icons/ringed_men.png", "saomcui:textures/gui/icons/ringed_men_on.png", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.PARTY_CREATE, "", ""))));
            return nodes;
        }
        // Only reached when SocialManager reports a party, and f_91074_ is read here without the
        // null check the other suppliers make.
        String myName = f_96541_.f_91074_.m_7755_().getString();
        boolean isLeader = false;
        // isLeader needs the exact string "[L] " plus myName among the members, for example "[L]
        // Alex" for Alex. The member strings are also used unchanged as labels below.
        for(String nWithRole : SocialManager.getClientPartyMembers()) if(nWithRole.equals("[L] " + myName)) { isLeader = true; break; }
        // Moves the selection to Social > Nearby by index (Social 1, Nearby 0) so a player can be
        // picked to invite. The next frame fills in the lists for that selection.
        nodes.add(new SAOMenuNode("Invite", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> { selectedIndex = 1; subSelectedIndex = 0; }));
        nodes.add(new SAOMenuNode("Leave", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
            showConfirmation("Leave Party?", "Are you sure you want to leave the current party?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.PARTY_LEAVE, "", "")));
        }));
        for(String nWithRole : SocialManager.getClientPartyMembers()) {
            // Strips the four-character "[L] " tag to get the bare name used in packets, so "[L]
            // Alex" becomes "Alex". The leader gets Leader and Kick on every entry but their own.
            String nRaw = nWithRole.startsWith("[L] ") ? nWithRole.substring(4) : nWithRole;
            SAOMenuNode mn = new SAOMenuNode(nWithRole, "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png");
            if(!nRaw.equals(myName) && isLeader) {
                mn.addSub(new SAOMenuNode("Leader", "saomcui:textures/gui/under_icons/guild.png", "saomcui:textures/gui/under_icons/guild_on.png", () -> {
                    showConfirmation("Make Leader?", "Transfer party leadership to " + nRaw + "?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.PARTY_PROMOTE, nRaw, "")));
                }));
                mn.addSub(new SAOMenuNode("Kick", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
                    showConfirmation("Kick Player?", "Kick " + nRaw + " from the party?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.PARTY_KICK, nRaw, "")));
                }));
            }
            nodes.add(mn);
        }
        return nodes;
    });

    // Guild
    SAOMenuNode guild = new SAOMenuNode("Guild", "saomcui:textures/gui/under_icons/guild.png", "saomcui:textures/gui/under_icons/guild_on.png", () -> {
        List<SAOMenuNode> nodes = new ArrayList<>();
        if (SocialManager.getClientGuildName() == null) {
            nodes.add(new SAOMenuNode("Create", "saomcui:textures/gui/icons/ringed_men.png", "saomcui:textures/gui/icons/ringed_men_on.png", () -> {
                inputForName = true; socialInput.m_94194_(true); socialInput.m_94144_(""); socialInput.m_93692_(true); m_7522_(socialInput);
            }));
            return nodes;
        }
        String myRole = SocialManager.getClientGuildRole(); String myName = f_96541_.f_91074_.m_7755_().getString();
        boolean isLeader = "LEADER".equals(myRole); boolean isOfficer = "OFFICER".equals(myRole);

        if (isLeader || isOfficer) {
            nodes.add(new SAOMenuNode("Invite", "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png", () -> { selectedIndex = 1; subSelectedIndex = 0; }));
        }

        if (isLeader) {
            // Only a leader gets this. With inputForName false, Enter sends GUILD_SET_EMBLEM with
            // the text as the second argument, and the guild card labels the box for an emblem
            // URL.
            nodes.add(new SAOMenuNode("Set Emblem", "saomcui:textures/gui/under_icons/field_map_and_position_check.png", "saomcui:textures/gui/under_icons/field_map_and_position_check_on.png", () -> {
                inputForName = false; socialInput.m_94194_(true); socialInput.m_94144_(""); socialInput.m_93692_(true); m_7522_(socialInput);
            }));
        }
        nodes.add(new SAOMenuNode("Leave", "saomcui:textures/gui/icons/ringed_men.png", "saomcui:textures/gui/icons/ringed_men_on.png", () -> {
            showConfirmation("Leave Guild?", "Are you sure you want to leave the guild?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.GUILD_LEAVE, "", "")));
        }));
        for(String nWithRole : SocialManager.getClientGuildMembers()) {
            // "[L] " and "[O] " are both four characters long, so substring(4) leaves the bare
            // name for either tag.
            String nRaw = (nWithRole.startsWith("[L] ") || nWithRole.startsWith("[O] ")) ? nWithRole.substring(4) : nWithRole;
            SAOMenuNode mn = new SAOMenuNode(nWithRole, "saomcui:textures/gui/under_icons/friend.png", "saomcui:textures/gui/under_icons/friend_on.png");
            // An entry gets no actions when it is the player's own or when the local role is
            // unknown. A leader can promote plain members, demote officers and kick anyone else,
            // including another "[L] " entry, which gets Kick but neither promote nor demote. An
            // officer can only kick plain members.
            if (!nRaw.equals(myName) && myRole != null) {
                boolean targetIsOfficer = nWithRole.startsWith("[O] ");
                boolean targetIsLeader = nWithRole.startsWith("[L] ");
                boolean targetIsMember = !targetIsOfficer && !targetIsLeader;

                if (isLeader) {
                    if (targetIsMember) {
                        mn.addSub(new SAOMenuNode("Promote", "saomcui:textures/gui/under_icons/guild.png", "saomcui:textures/gui/under_icons/guild_on.png", () -> {
                            showConfirmation("Promote to Officer?", "Promote " + nRaw + " to Officer status?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.GUILD_SET_ROLE, nRaw, "OFFICER")));
                        }));
                    } else if (targetIsOfficer) {
                        mn.addSub(new SAOMenuNode("Demote", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
                            showConfirmation("Demote to Member?", "Demote " + nRaw + " back to Member?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.GUILD_SET_ROLE, nRaw, "MEMBER")));
                        }));
                    }
                    mn.addSub(new SAOMenuNode("Kick", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
                        showConfirmation("Kick from Guild?", "Are you sure you want to kick " + nRaw + "?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.GUILD_KICK, nRaw, "")));
                    }));
                } 
                else if (isOfficer && targetIsMember) {
                    mn.addSub(new SAOMenuNode("Kick", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
                        showConfirmation("Kick from Guild?", "Kick " + nRaw + "?", () -> SAOPacketHandler.sendToServer(new SocialPacket(SocialPacket.ActionType.GUILD_KICK, nRaw, "")));
                    }));
                }
            }
            nodes.add(mn);
        }
        return nodes;
    });

    // This order fixes the sub indices as Nearby 0, Friends 1, Guild 2 and Party 3. The guild card
    // tests subSelectedIndex == 2, and the Invite entries jump to index 0.
    social.addSub(guild);
    social.addSub(party);
    
    rootNodes.add(social);

    // 3. MESSAGES
    rootNodes.add(new SAOMenuNode("Messages", "saomcui:textures/gui/icons/ringed_message.png", "saomcui:textures/gui/icons/ringed_message_on.png"));

    // 4. MAP
    rootNodes.add(new SAOMenuNode("Map", "saomcui:textures/gui/icons/ringed_location.png", "saomcui:textures/gui/icons/ringed_location_on.png"));

    // 5. SETTINGS (Bottom)
    SAOMenuNode settings = new SAOMenuNode("Settings", "saomcui:textures/gui/icons/ringed_config.png", "saomcui:textures/gui/icons/ringed_config_on.png");
    // Calls m_7462_ on the level when there is one, then passes a GenericDirtMessageScreen with
    // the saving text to m_91320_, and ends by setting a TitleScreen.
    settings.addSub(new SAOMenuNode("Logout", "saomcui:textures/gui/under_icons/logout.png", "saomcui:textures/gui/under_icons/logout_on.png", () -> {
        if (this.f_96541_.f_91073_ != null) this.f_96541_.f_91073_.m_7462_();
        this.f_96541_.m_91320_(new GenericDirtMessageScreen(Component.m_237115_("menu.savingLevel")));
        this.f_96541_.m_91152_(new TitleScreen());
    }));
    rootNodes.add(settings);
}

    /**
     * Returning false keeps the game running while the menu is open.
     */
    @Override public boolean m_7043_() { return false; }

    /**
     * Draws in a scaled space where scale is 1.3 divided by the window's scale factor. Every
     * position is computed in that space, and mouse coordinates are divided by scale before being
     * tested. At a factor of 2, scale is 0.65, so a pointer at x 130 is tested as 200. The dialog
     * returns early. Otherwise the order is a throttled refresh, the fade, the node tree, the
     * crafting, profile, guild and chat cards, and finally the text box outside the scaled pose.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        if (this.showingConfirm) { renderConfirmation(graphics, mouseX, mouseY); return; }
        
        // Refresh nodes every 500ms to catch social updates even if keepOpen is used
        if (Util.m_137550_() - lastNodeRefresh > 500) {
            refreshNodes();
            lastNodeRefresh = Util.m_137550_();
        }

        long currentTime = Util.m_137550_();
        float scale = 1.3f / (float)this.f_96541_.m_91268_().m_85449_();
        // Fade value from 0 to 1. It is 0.5 after 150 units, and after closeMenu it falls from 1
        // back to 0 over 300 units. At 0 the screen passes null to m_91152_ and returns before
        // drawing anything else.
        float progress = closing ? Math.max(0, 1.0f - ((float)(currentTime - closeTime) / 300.0f)) : Math.min(1.0f, (float)(currentTime - openTime) / 300.0f);
        if (closing && progress <= 0) { f_96541_.m_91152_(null); return; }

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);

        float w = f_96543_ / scale; float h = f_96544_ / scale;
        // Cubic ease-out, (p - 1)^3 + 1. At progress 0.5 it gives 0.875, so the tree sits (1 -
        // 0.875) * 0.8h = 0.1h above its resting place. At progress 1 the offset is 0.
        float animEase = (float)Math.pow(progress - 1.0f, 3) + 1.0f;
        float slideOffset = (1.0f - animEase) * (-h * 0.8f);
        this.cachedSlideY = slideOffset;

        // Render Tree (Root -> Sub -> SubSub -> SSS)
        float rootX = w / 2 - 60; 
        // Root icons are 55 apart and centred vertically. Five roots span 275, starting 137.5
        // above the middle.
        float rootTotalH = rootNodes.size() * 55;
        float rootStartY = h / 2 - rootTotalH / 2;

        RenderSystem.enableBlend();
        // The fade is applied as shader alpha, which stays in force for everything drawn until the
        // colour is reset to 1 at the end of the method.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, progress);

        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();

        for (int i = 0; i < rootNodes.size(); i++) {
            // Adding slideOffset moves the whole column. The click handler adds cachedSlideY, the
            // value stored below on this frame.
            float y = rootStartY + (i * 55) + slideOffset;
            SAOMenuNode node = rootNodes.get(i);
            boolean isActive = (i == selectedIndex);
            // A 44-unit square centred on the icon, the same box the click handler tests.
            boolean hovered = (mouseX / scale >= rootX - 22 && mouseX / scale <= rootX + 22 && mouseY / scale >= y - 22 && mouseY / scale <= y + 22);

            // Check for Unread Messages and switch icon if hovered or active
            boolean isMessages = node.getLabel().equals("Messages");
            
            // The plain icon is always drawn. The "on" icon goes over it when the root is active
            // or hovered, or fades in and out when Messages has unread chat.
            graphics.m_280163_(node.getIcon(), (int)(rootX - 22), (int)(y - 22), 0, 0, 44, 44, 44, 44);
            
            // Pulse logic for non-active/non-hovered state
            if (!isActive && !hovered) {
                if (isMessages && SAOChatManager.hasUnreadMessages) {
                    // Pulse by fading the full-color icon
                    float pulse = (float)(Math.sin(Util.m_137550_() / 500.0) * 0.5 + 0.5);
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, progress * pulse);
                    graphics.m_280163_(node.getIconOn(), (int)(rootX - 22), (int)(y - 22), 0, 0, 44, 44, 44, 44);
                    RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, progress);
                }
            } else {
                // Draw the Hover/Active icon
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, progress); 
                graphics.m_280163_(node.getIconOn(), (int)(rootX - 22), (int)(y - 22), 0, 0, 44, 44, 44, 44);
            }
            
            // A short vertical line links each root to the one below. The last root gets none.
            if (i < rootNodes.size() - 1) graphics.m_280509_((int)rootX - 1, (int)(y + 22), (int)rootX + 1, (int)(y + 33), 0x32C8C8C8);

            if (isActive) {
                // Clear unread flag when opening Messages
                if (isMessages) SAOChatManager.hasUnreadMessages = false;
                
                // The sub lists are reassigned here on every frame to what the selection shows.
                // Keys go by the indices, so a shown list takes keys only once it is entered.
                currentSubNodes = node.getSubNodes();
                if (currentSubNodes != null && !currentSubNodes.isEmpty()) {
                    float subW = 160; float subH = 34;
                    // Rows are 34 high with gaps of 2, so n rows span 34n + 2(n - 1). Four rows
                    // span 142, and the column is centred on the root icon's y. m_6375_ repeats
                    // this arithmetic.
                    float subTotalH = (currentSubNodes.size() * subH) + ((currentSubNodes.size()-1) * 2);
                    float subStartX = rootX + 37; 
                    float subStartY = y - subTotalH / 2;
                    SAODrawingUtils.fillTriangle(matrix, rootX + 24, y, subStartX, y - 8, subStartX, y + 8, 0xFFEB9B00);

                    for (int j = 0; j < currentSubNodes.size(); j++) {
                        float sY = subStartY + (j * (subH + 2));
                        SAOMenuNode subNode = currentSubNodes.get(j);
                        boolean isSubActive = (j == subSelectedIndex);
                        boolean sHovered = (mouseX / scale >= subStartX && mouseX / scale <= subStartX + subW && mouseY / scale >= sY && mouseY / scale <= sY + subH);
                        // The selected row is orange and a hovered one brighter white. The icon
                        // switches to its "on" version in both cases, and the label turns white
                        // only when selected.
                        graphics.m_280509_((int)subStartX, (int)sY, (int)(subStartX + subW), (int)(sY + subH), isSubActive ? 0xFFEB9B00 : (sHovered ? 0xCCFFFFFF : 0x99FFFFFF));
                        graphics.m_280163_(isSubActive || sHovered ? subNode.getIconOn() : subNode.getIcon(), (int)(subStartX + 15), (int)(sY + 5), 0, 0, 24, 24, 24, 24);
                        graphics.m_280056_(this.f_96547_, subNode.getLabel(), (int)(subStartX + 50), (int)(sY + 13), isSubActive ? 0xFFFFFFFF : 0xFF303030, false);
                        
                        // --- SUB-SUB RENDER ---
                        if (isSubActive) {
                            // For supplier entries this calls the supplier on every frame while
                            // the row is selected, so the Nearby, Friends, Guild and Party lists
                            // are rebuilt per frame. The key handlers index the list assigned
                            // here.
                            currentSubSubNodes = subNode.getSubNodes();
                            if (currentSubSubNodes != null && !currentSubSubNodes.isEmpty()) {
                                float ssW = 160; float ssH = 34;
                                float ssTotalH = (currentSubSubNodes.size() * ssH) + ((currentSubSubNodes.size()-1) * 2);
                                float ssStartX = subStartX + subW + 20; 
                                // The third column is centred on the middle of the selected row,
                                // sY + 17, rather than on the root. The click code reproduces this
                                // as sY_Base + 17.
                                float ssStartY = (sY + subH/2) - ssTotalH / 2;
                                SAODrawingUtils.fillTriangle(matrix, subStartX + subW + 2, sY + subH/2, ssStartX, sY + subH/2 - 5, ssStartX, sY + subH/2 + 5, 0xCCFFFFFF);

                                for (int k = 0; k < currentSubSubNodes.size(); k++) {
                                    float ssY = ssStartY + (k * (ssH + 2));
                                    SAOMenuNode ssNode = currentSubSubNodes.get(k);
                                    boolean isSSActive = (k == subSubSelectedIndex);
                                    boolean ssHovered = (mouseX / scale >= ssStartX && mouseX / scale <= ssStartX + ssW && mouseY / scale >= ssY && mouseY / scale <= ssY + ssH);
                                    // At this depth, hover and selection share the orange fill.
                                    // Rows have no icon and the text sits 40 in.
                                    graphics.m_280509_((int)ssStartX, (int)ssY, (int)(ssStartX + ssW), (int)(ssY + ssH), (isSSActive || ssHovered) ? 0xFFEB9B00 : 0xFFFAFAFA);
                                    graphics.m_280056_(this.f_96547_, ssNode.getLabel(), (int)(ssStartX + 40), (int)(ssY + 13), 0xFF5A5D5F, false);

                                    // --- SSS RENDER ---
                                    if (isSSActive) {
                                        currentSSSNodes = ssNode.getSubNodes();
                                        if (currentSSSNodes != null && !currentSSSNodes.isEmpty()) {
                                            // The fourth column is narrower, 140 by 30 per row
                                            // with gaps of 2, so rows step by 32, the figure the
                                            // click code uses. Rows show hover only, with no
                                            // selected state.
                                            float sssW = 140; float sssH = 30;
                                            float sssTotalH = (currentSSSNodes.size() * sssH) + ((currentSSSNodes.size()-1) * 2);
                                            float sssStartX = ssStartX + ssW + 20;
                                            float sssStartY = (ssY + ssH/2) - sssTotalH / 2;
                                            SAODrawingUtils.fillTriangle(matrix, ssStartX + ssW + 2, ssY + ssH/2, sssStartX, ssY + ssH/2 - 5, sssStartX, ssY + ssH/2 + 5, 0xCCFFFFFF);

                                            for (int l = 0; l < currentSSSNodes.size(); l++) {
                                                float sssY = sssStartY + (l * (sssH + 2));
                                                SAOMenuNode sssNode = currentSSSNodes.get(l);
                                                boolean sssHovered = (mouseX / scale >= sssStartX && mouseX / scale <= sssStartX + sssW && mouseY / scale >= sssY && mouseY / scale <= sssY + sssH);
                                                graphics.m_280509_((int)sssStartX, (int)sssY, (int)(sssStartX + sssW), (int)(sssY + sssH), sssHovered ? 0xFFEB9B00 : 0xFFFAFAFA);
                                                graphics.m_280056_(this.f_96547_, sssNode.getLabel(), (int)(sssStartX + 10), (int)(sssY + 11), 0xFF5A5D5F, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // --- CRAFTING INTERFACE ---
        if (isCraftingActive()) {
            // The numbers laid out here are repeated in m_6375_ to hit-test the grid, the output
            // box and the bag, so a change must be made in both places. The crafting half is
            // centred on x 175 and the bag starts at x 310.
            float cardW = 550; float cardH = 260;
            float cardX = rootX + 50; 
            float cardY = h/2 - cardH/2 + cachedSlideY;

            SAODrawingUtils.fillTriangle(matrix, rootX + 25, h/2 + cachedSlideY, cardX, h/2 - 10 + cachedSlideY, cardX, h/2 + 10 + cachedSlideY, 0xCCFFFFFF);
            graphics.m_280163_(new ResourceLocation("saomcui:textures/gui/window_blank.png"), (int)cardX, (int)cardY, 0, 0, (int)cardW, (int)cardH, (int)cardW, (int)cardH);

            String title = "Crafting " + (openAs3x3 ? "3x3" : "2x2");
            graphics.m_280056_(this.f_96547_, title, (int)(cardX + 175 - this.f_96547_.m_92895_(title)/2), (int)(cardY + 12), 0xFF303030, false);
            graphics.m_280509_((int)cardX + 20, (int)(cardY + 28), (int)(cardX + 350 - 20), (int)(cardY + 29), 0xFFC8C8C8);

            int gridSize = openAs3x3 ? 3 : 2;
            int slotSize = 40; int spacing = 5;
            // n slots of 40 with gaps of 5 give 85 for 2x2 and 130 for 3x3. The grid is square, so
            // the height is the same.
            int gridWidth = (gridSize * slotSize) + ((gridSize - 1) * spacing);
            int gridHeight = gridWidth; 
            int gridStartX = (int)cardX + 30; int gridStartY = (int)cardY + 70;

            for (int r = 0; r < gridSize; r++) {
                for (int c = 0; c < gridSize; c++) {
                    // Row-major index into craftingGridStacks. In 3x3, row 1, column 2 is 1 * 3 +
                    // 2 = 5. In 2x2 the indices run from 0 to 3.
                    int slotIdx = r * gridSize + c;
                    int x = gridStartX + c * (slotSize + spacing);
                    int y = gridStartY + r * (slotSize + spacing);
                    int color = 0xAA666666; 
                    graphics.m_280509_(x, y, x + slotSize, y + slotSize, color);
                    graphics.m_280509_(x + 2, y + 2, x + slotSize - 2, y + slotSize - 2, 0xFF303030);
                    ItemStack slotStack = craftingGridStacks[slotIdx];
                    if (slotStack != null && !slotStack.m_41619_()) {
                        graphics.m_280480_(slotStack, x + 12, y + 12);
                        graphics.m_280370_(this.f_96547_, slotStack, x + 12, y + 12);
                    }
                    if (mouseX / scale >= x && mouseX / scale <= x + slotSize && mouseY / scale >= y && mouseY / scale <= y + slotSize) graphics.m_280509_(x, y, x + slotSize, y + slotSize, 0x55FFFFFF);
                }
            }

            int outSize = 60;
            // The output box sits 50 right of the grid and is centred on it. For 3x3, outY =
            // gridStartY + 65 - 30 = gridStartY + 35.
            int outX = gridStartX + gridWidth + 50; 
            int outY = gridStartY + (gridHeight / 2) - (outSize / 2);
            graphics.m_280509_(outX, outY, outX + outSize, outY + outSize, 0xFFAAAAAA); 
            graphics.m_280509_(outX + 2, outY + 2, outX + outSize - 2, outY + outSize - 2, 0xFF404040);
            
            // The recipe is looked up on every frame. The preview is drawn 1.5 times larger inside
            // its own pose push and pop, so the scale does not carry into the later text.
            ItemStack result = simulateCraftingClient();
            if (!result.m_41619_()) {
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(outX + outSize/2 - 12, outY + outSize/2 - 12, 0); 
                graphics.m_280168_().m_85841_(1.5f, 1.5f, 1.0f); 
                graphics.m_280480_(result, 0, 0);
                graphics.m_280370_(this.f_96547_, result, 0, 0);
                graphics.m_280168_().m_85849_();
                if (mouseX / scale >= outX && mouseX / scale <= outX + outSize && mouseY / scale >= outY && mouseY / scale <= outY + outSize) graphics.m_280509_(outX, outY, outX + outSize, outY + outSize, 0x55FFFFFF);
            }
            graphics.m_280056_(this.f_96547_, "➔", outX - 30, outY + (outSize / 2) - 4, 0xFFFFFFFF, true);
            String craftText = "CRAFT"; graphics.m_280056_(this.f_96547_, craftText, outX + (outSize/2) - this.f_96547_.m_92895_(craftText)/2, outY + outSize + 10, 0xFFFFFFFF, true);

            // --- Bag (Right Side) ---
            int invStartX = (int)cardX + 310; int invStartY = (int)cardY + 50;
            graphics.m_280509_(invStartX - 10, (int)cardY + 20, invStartX - 9, (int)(cardY + cardH - 20), 0x55FFFFFF);
            graphics.m_280056_(this.f_96547_, "Inventory", invStartX, (int)cardY + 12, 0xFF303030, false);
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
                    int drawn = 0, skipped = 0;
                    for (int i = 0; i < inv.getSlots().size(); i++) {
                        SAOInventory.SAOStack saoStack = inv.getStackInSlot(i);
                        // Shows what is left after the grid and cursor reservations. A slot with
                        // everything reserved keeps an empty cell, as the click code walks it, so
                        // the held stack can be put back there.
                        int reserved = craftingReservedCounts.getOrDefault(i, 0);
                        int availableCount = saoStack.count - reserved;
                        if ((availableCount > 0 || reserved > 0) && !saoStack.item.m_41619_()) {
                            // The first craftingInvScroll * 6 listed slots are skipped, then cells
                            // fill row by row, and r >= 5 ends the loop after the 30th. With
                            // scroll 1, the seventh listed slot is drawn top-left.
                            if (skipped < craftingInvScroll * 6) { skipped++; continue; }
                            int r = drawn / 6; int c = drawn % 6; if (r >= 5) break;
                            int ix = invStartX + c * 35; int iy = invStartY + r * 35;
                            graphics.m_280509_(ix, iy, ix + 30, iy + 30, 0xFFAAAAAA); graphics.m_280509_(ix + 1, iy + 1, ix + 29, iy + 29, 0xFF404040);
                            // Show only available count (total - reserved)
                            ItemStack drawnStack = saoStack.item.m_41777_(); drawnStack.m_41764_(availableCount);
                            if (availableCount > 0) { graphics.m_280480_(drawnStack, ix + 7, iy + 7); graphics.m_280370_(this.f_96547_, drawnStack, ix + 7, iy + 7); }
                            if (mouseX / scale >= ix && mouseX / scale <= ix + 30 && mouseY / scale >= iy && mouseY / scale <= iy + 30) graphics.m_280509_(ix, iy, ix + 30, iy + 30, 0x55FFFFFF);
                            drawn++;
                        }
                    }
                });
            }
            // The held stack is drawn inside its own pose push with an offset of 300 in the third
            // coordinate, 8 up and left of the pointer.
            if (cursorStack != null && !cursorStack.m_41619_()) {
                graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(0, 0, 300); graphics.m_280480_(cursorStack, (int)(mouseX / scale) - 8, (int)(mouseY / scale) - 8); graphics.m_280370_(this.f_96547_, cursorStack, (int)(mouseX / scale) - 8, (int)(mouseY / scale) - 8); graphics.m_280168_().m_85849_();
            }
        }
        RenderSystem.disableBlend();

        // --- Profile Info Card ---
        if (selectedIndex == 0) { 
            float cardW = 200; float cardH = 300;
            float cardX = rootX - 250; float cardY = h / 2 - cardH / 2 + this.cachedSlideY;
            SAODrawingUtils.fillTriangle(matrix, rootX - 30, h/2 + this.cachedSlideY, cardX + cardW, h/2 - 10 + this.cachedSlideY, cardX + cardW, h/2 + 10 + this.cachedSlideY, 0xCCFFFFFF);
            graphics.m_280163_(new ResourceLocation("saomcui:textures/gui/window_blank.png"), (int)cardX, (int)cardY, 0, 0, (int)cardW, (int)cardH, (int)cardW, (int)cardH);
            
            String pName = f_96541_.f_91074_.m_7755_().getString();
            graphics.m_280056_(this.f_96547_, pName, (int)(cardX + cardW/2 - this.f_96547_.m_92895_(pName) / 2), (int)(cardY + 12), 0xFF303030, false);
            graphics.m_280509_((int)cardX + 20, (int)(cardY + 28), (int)(cardX + cardW - 20), (int)(cardY + 29), 0xFFC8C8C8);
            graphics.m_280509_((int)cardX + 1, (int)(cardY + 30), (int)(cardX + cardW - 1), (int)(cardY + 249), 0xFFFFFFFF);

            // Paper Doll
            int entX = (int)(cardX + cardW / 2);
            int entY = (int)(cardY + 210);
            int entScale = 75; 
            InventoryScreen.m_274545_(graphics, entX, entY, entScale, 0.0F, 0.0F, f_96541_.f_91074_); 

            graphics.m_280509_((int)cardX + 1, (int)(cardY + 250), (int)(cardX + cardW - 1), (int)(cardY + 298), 0xFFD0D0D0);

            int slotW = 24; int slotY = (int)(cardY + 260);
            // Four 24-unit slots with 10-unit gaps span 4 * 24 + 30 = 126 and are centred in the
            // 200-wide card, starting at cardX + 37.
            int startSlotX = (int)(cardX + (cardW - (4 * slotW + 30)) / 2);
            for (int i = 0; i < 4; i++) {
                int sX = startSlotX + i * (slotW + 10);
                graphics.m_280509_(sX, slotY, sX + slotW, slotY + slotW, 0xFFFFFFFF);
                graphics.m_280509_(sX + 1, slotY + 1, sX + slotW - 1, slotY + slotW - 1, 0xFF8A8A8A);
                
                // Slot i shows index 3 - i of f_35975_, so the leftmost slot shows index 3 and the
                // rightmost index 0. The click handler uses the same mapping.
                ItemStack armor = f_96541_.f_91074_.m_150109_().f_35975_.get(3 - i);
                if (!armor.m_41619_()) {
                    graphics.m_280480_(armor, sX + 4, slotY + 4);
                }
            }
        }
        // --- Social Cards for Guild/Party ---
        if (selectedIndex == 1 && subSelectedIndex == 2) { // Guild single card
            float cardW = 200; float cardH = 300;
            float cardX = rootX - 250; float cardY = h / 2 - cardH / 2 + this.cachedSlideY;
            SAODrawingUtils.fillTriangle(matrix, rootX - 30, h/2 + this.cachedSlideY, cardX + cardW, h/2 - 10 + this.cachedSlideY, cardX + cardW, h/2 + 10 + this.cachedSlideY, 0xCCFFFFFF);
            graphics.m_280163_(new ResourceLocation("saomcui:textures/gui/window_blank.png"), (int)cardX, (int)cardY, 0, 0, (int)cardW, (int)cardH, (int)cardW, (int)cardH);
            String gName = SocialManager.getClientGuildName() != null ? SocialManager.getClientGuildName() : "NO GUILD"; graphics.m_280056_(this.f_96547_, gName, (int)(cardX + cardW/2 - this.f_96547_.m_92895_(gName)/2), (int)(cardY + 12), 0xFF303030, false);
            graphics.m_280509_((int)cardX + 20, (int)(cardY + 28), (int)(cardX + cardW - 20), (int)(cardY + 29), 0xFFC8C8C8); 
            graphics.m_280509_((int)cardX + 1, (int)(cardY + 30), (int)(cardX + cardW - 1), (int)(cardY + 199), 0xFFFFFFFF);
            
            String url = SocialManager.getClientEmblemUrl();
            // A non-empty emblem URL is turned into a texture through WebTextureHelper. Otherwise
            // the guild icon is drawn.
            ResourceLocation emblem = (url != null && !url.isEmpty()) ? WebTextureHelper.getOrCreateWebTexture(url) : new ResourceLocation("saomcui:textures/gui/under_icons/guild.png");
            graphics.m_280163_(emblem, (int)(cardX + cardW/2 - 45), (int)(cardY + 55), 0, 0, 90, 90, 90, 90);
            graphics.m_280509_((int)cardX + 1, (int)(cardY + 200), (int)(cardX + cardW - 1), (int)(cardY + 298), 0xFFD0D0D0);

            String role = SocialManager.getClientGuildRole(); if (role != null) graphics.m_280056_(this.f_96547_, "Rank: " + role, (int)(cardX + 25), (int)(cardY + 225), 0xFF303030, false);
            int memCount = SocialManager.getClientGuildMembers() != null ? SocialManager.getClientGuildMembers().size() : 0; graphics.m_280056_(this.f_96547_, "Members: " + memCount, (int)(cardX + 25), (int)(cardY + 245), 0xFF303030, false);
            // The text box lives outside the scaled pose, so the card coordinates are multiplied
            // by scale to get screen pixels. The box itself is drawn after the pose is popped.
            if (socialInput.m_94213_()) {
                socialInput.m_252865_((int)((cardX + 20) * scale)); socialInput.m_253211_((int)((cardY + 230) * scale));
                graphics.m_280056_(this.f_96547_, inputForName ? "Enter Guild Name:" : "Enter Emblem URL:", (int)(cardX+20), (int)(cardY+215), 0xFF303030, false);
            }
        }

        // --- Messages Interface ---
        if (selectedIndex == 2) { // Messages Root
            float cardW = 350; float cardH = 250;
            float cardX = rootX + 50; float cardY = h / 2 - cardH / 2 + this.cachedSlideY;
            SAODrawingUtils.fillTriangle(matrix, rootX + 25, h/2 + this.cachedSlideY, cardX, h/2 - 10 + this.cachedSlideY, cardX, h/2 + 10 + this.cachedSlideY, 0xCCFFFFFF);
            graphics.m_280163_(new ResourceLocation("saomcui:textures/gui/window_blank.png"), (int)cardX, (int)cardY, 0, 0, (int)cardW, (int)cardH, (int)cardW, (int)cardH);
            
            List<ChatPacket.Channel> availChannels = getAvailableChatChannels();
            // The channel list can shrink when party or guild data goes away. PRIVATE and SYSTEM
            // are always in it, so clamping leaves an index from 0 to size - 1.
            if (chatTabIndex >= availChannels.size()) chatTabIndex = availChannels.size() - 1;
            if (chatTabIndex < 0) chatTabIndex = 0;

            // Tabs
            int tabW = 60;
            for (int i = 0; i < availChannels.size(); i++) {
                int tX = (int)(cardX + 20 + i * tabW); int tY = (int)(cardY + 10);
                boolean isActive = chatTabIndex == i;
                // PRIVATE is labelled Friends. Other enum names are title-cased, so PARTY becomes
                // Party.
                String tName = availChannels.get(i).name();
                if (availChannels.get(i) == ChatPacket.Channel.PRIVATE) tName = "Friends"; // Rename for UI
                else tName = tName.substring(0,1).toUpperCase() + tName.substring(1).toLowerCase();
                
                graphics.m_280056_(this.f_96547_, tName, tX, tY, isActive ? 0xFFEB9B00 : 0xFF303030, false);
                if (isActive) graphics.m_280509_(tX, tY + 10, tX + this.f_96547_.m_92895_(tName), tY + 12, 0xFFEB9B00);
            }
            graphics.m_280509_((int)cardX + 1, (int)(cardY + 30), (int)(cardX + cardW - 1), (int)(cardY + 200), 0xFFFFFFFF);

            // Chat Logs
            ChatPacket.Channel curChannel = availChannels.get(chatTabIndex);
            List<SAOChatManager.ChatMessage> allMsgs = SAOChatManager.getMessages(curChannel);
            List<SAOChatManager.ChatMessage> msgs = new ArrayList<>();
            for (SAOChatManager.ChatMessage m : allMsgs) {
                if (curChannel == ChatPacket.Channel.PRIVATE) {
                    // Private messages are kept only when the chosen friend is the sender or the
                    // target. With no friend chosen, the private log stays empty.
                    if (privateChatTarget.isEmpty() || (!m.sender.equals(privateChatTarget) && !m.target.equals(privateChatTarget))) continue;
                }
                msgs.add(m);
            }
                                        
            // Only the last 15 messages fit, 11 units apart. With 40 messages, indices 25 to 39
            // are drawn. An empty sender drops the "name: " prefix.
            int maxLines = 15; int startIdx = Math.max(0, msgs.size() - maxLines);
            int mY = (int)(cardY + 35);
            for (int i = startIdx; i < msgs.size(); i++) { SAOChatManager.ChatMessage m = msgs.get(i); String pref = m.sender.isEmpty() ? "" : m.sender + ": "; graphics.m_280056_(this.f_96547_, pref + m.message, (int)(cardX + 10), mY, 0xFF303030, false); mY += 11; }
            
            graphics.m_280509_((int)cardX + 1, (int)(cardY+200), (int)(cardX + cardW - 1), (int)(cardY + 249), 0xFFD0D0D0);
            
            // --- Target Selection & Input ---
            if (curChannel == ChatPacket.Channel.PRIVATE) {
                String tStr = privateChatTarget.isEmpty() ? "None (Select a Friend)" : privateChatTarget + " (Press Enter to chat)";
                graphics.m_280056_(this.f_96547_, "To: " + tStr, (int)(cardX + 10), (int)(cardY + 210), 0xFF303030, false);
                
                // Draw Friends List Box
                float listX = cardX + cardW + 10; float listY = cardY;
                float listW = 120; float listH = cardH;
                graphics.m_280163_(new ResourceLocation("saomcui:textures/gui/window_blank.png"), (int)listX, (int)listY, 0, 0, (int)listW, (int)listH, (int)listW, (int)listH);
                graphics.m_280056_(this.f_96547_, "Friends", (int)(listX+10), (int)(listY+10), 0xFFEB9B00, false);
                graphics.m_280509_((int)listX + 1, (int)(listY + 25), (int)(listX + listW - 1), (int)(listY + listH - 1), 0xFFFFFFFF);
                
                List<String> fList = SocialManager.getClientFriends();
                if (fList != null && !fList.isEmpty()) {
                    int fY = (int)(listY + 30);
                    int startOff = Math.max(0, this.friendScrollOffset);
                    int drawn = 0;
                    
                    // Up to 14 names from friendScrollOffset, 15 units apart, using only records
                    // with three or more fields. The chosen friend is orange, online friends dark
                    // and offline ones grey.
                    for (int fi = startOff; fi < fList.size() && drawn < 14; fi++) {
                        String fData = fList.get(fi);
                        String[] fParts = fData.split("\\|");
                        if (fParts.length >= 3) {
                            String fName = fParts[1];
                            boolean fOnline = Boolean.parseBoolean(fParts[2]);
                            int fColor = privateChatTarget.equals(fName) ? 0xFFEB9B00 : (fOnline ? 0xFF303030 : 0xFF888888);
                            graphics.m_280056_(this.f_96547_, fName, (int)(listX + 10), fY, fColor, false);
                            fY += 15;
                            drawn++;
                        }
                    }
                } else {
                    graphics.m_280056_(this.f_96547_, "No Friends", (int)(listX+10), (int)(listY+30), 0xFF888888, false);
                }
            } else if (curChannel != ChatPacket.Channel.SYSTEM) {
                graphics.m_280056_(this.f_96547_, "Press Enter to chat", (int)(cardX + 10), (int)(cardY + 210), 0xFF303030, false);
            }
            
            if (socialInput.m_94213_()) { 
                // Position the input box below the chat log
                socialInput.m_252865_((int)((cardX + 10) * scale)); 
                socialInput.m_253211_((int)((cardY + 225) * scale)); 
            }
        }

        // Pops the scaled pose before drawing the text box, whose coordinates were already
        // converted to screen pixels above.
        graphics.m_280168_().m_85849_();
        if (this.socialInput.m_94213_()) this.socialInput.m_88315_(graphics, mouseX, mouseY, partialTicks);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * The order of the checks sets the priority: Escape, then G, the dialog, the text box, the
     * Messages card's keys, tree navigation, and finally the parent class.
     */
    @Override
public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    // Escape closes things from the outside in: the dialog first, then the text box, then the
    // deepest entered menu level, then the root selection, and finally the whole menu.
    if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
        // Escape on the dialog closes it without running either action, so an invite is neither
        // accepted nor declined.
        if (showingConfirm) { showingConfirm = false; playSound("ui.back"); return true; }
        // Clearing isTypingChat and the focus stops the next Enter from being taken as a chat
        // line.
        if (socialInput.m_94213_()) { socialInput.m_94194_(false); isTypingChat = false; m_7522_(null); return true; }
        // Proper back navigation for complex menu tree. The entry that opened a level stays
        // selected.
        if (sssSelectedIndex >= 0) { currentSSSNodes = null; sssSelectedIndex = -1; }
        else if (subSubSelectedIndex >= 0) { currentSSSNodes = null; subSubSelectedIndex = -1; }
        else if (subSelectedIndex >= 0) { currentSubSubNodes = null; subSelectedIndex = -1; }
        else if (selectedIndex >= 0) { currentSubNodes = null; selectedIndex = -1; }
        else { closeMenu(); }
        playSound("ui.back"); return true;
    }
    
    // 'G' closes the menu unless typing
    if (keyCode == GLFW.GLFW_KEY_G && !socialInput.m_94213_()) {
        closeMenu(); // Use existing method to close and clean up crafting items
        return true;
    }
    
    if (showingConfirm) {
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) { confirmSelectedIndex = confirmSelectedIndex == -1 ? 0 : (1 - confirmSelectedIndex); playSound("ui.move"); return true; }
        else if (keyCode == GLFW.GLFW_KEY_ENTER) { if (confirmSelectedIndex == 0 && confirmAction != null) confirmAction.run(); else if (confirmSelectedIndex == 1 && confirmDeclineAction != null) confirmDeclineAction.run(); showingConfirm = false; playSound("ui.click"); refreshNodes(); return true; }
        // Every other key is consumed while the dialog shows.
        return true; 
    }
    
    if (socialInput.m_94213_()) {
        // With isTypingChat set, a non-empty line goes to the current tab's channel with
        // privateChatTarget as the last argument, and the box closes even when the line is empty.
        // Otherwise the text is a guild name or emblem URL. Empty text is not sent, and the box
        // stays open.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            String val = socialInput.m_94155_();
            if (isTypingChat) {
                if (!val.isEmpty()) SAOPacketHandler.sendToServer(new ChatPacket(getAvailableChatChannels().get(chatTabIndex), "", val, privateChatTarget));
                socialInput.m_94194_(false); isTypingChat = false; m_7522_(null); refreshNodes(); return true;
            }
            if (!val.isEmpty()) { SAOPacketHandler.sendToServer(new SocialPacket(inputForName ? SocialPacket.ActionType.GUILD_CREATE : SocialPacket.ActionType.GUILD_SET_EMBLEM, inputForName ? val : "", inputForName ? "" : val)); socialInput.m_94194_(false); m_7522_(null); refreshNodes(); } return true;
        }
        // Other keys go to the box itself while it is shown.
        return this.socialInput.m_7933_(keyCode, scanCode, modifiers);
    }

    // Messages Controls
    if (selectedIndex == 2 && !socialInput.m_94213_()) {
        if (keyCode == GLFW.GLFW_KEY_LEFT) { chatTabIndex = Math.max(0, chatTabIndex - 1); playSound("ui.move"); return true; }
        // Right stops at the last tab: with four channels the index caps at 3.
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { chatTabIndex = Math.min(getAvailableChatChannels().size() - 1, chatTabIndex + 1); playSound("ui.move"); return true; }
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            ChatPacket.Channel c = getAvailableChatChannels().get(chatTabIndex);
            // SYSTEM never opens the box, and PRIVATE does only once a friend is chosen. Enter is
            // consumed either way.
            if (c != ChatPacket.Channel.SYSTEM && (c != ChatPacket.Channel.PRIVATE || !privateChatTarget.isEmpty())) {
                socialInput.m_94194_(true); socialInput.m_94144_(""); isTypingChat = true; socialInput.m_93692_(true); m_7522_(socialInput); playSound("ui.click");
            }
            return true;
        }
    }

    if (keyCode == GLFW.GLFW_KEY_UP) { 
        // Adding the list size before % wraps -1 round to the last index. With 5 entries, moving
        // up from 0 gives 4. A list that has emptied since it was entered is passed over.
        if (sssSelectedIndex >= 0 && !currentSSSNodes.isEmpty()) sssSelectedIndex = (sssSelectedIndex - 1 + currentSSSNodes.size()) % currentSSSNodes.size();
        else if (subSubSelectedIndex >= 0 && !currentSubSubNodes.isEmpty()) { subSubSelectedIndex = (subSubSelectedIndex - 1 + currentSubSubNodes.size()) % currentSubSubNodes.size(); sssSelectedIndex = -1; }
        else if (subSelectedIndex >= 0 && !currentSubNodes.isEmpty()) { subSelectedIndex = (subSelectedIndex - 1 + currentSubNodes.size()) % currentSubNodes.size(); subSubSelectedIndex = -1; }
        else { selectedIndex = (selectedIndex - 1 + rootNodes.size()) % rootNodes.size(); subSelectedIndex = -1; }
        playSound("ui.move"); return true; 
    }
    // At the root, Down from -1 gives (-1 + 1) % 5 = 0, the first root. Moving at one level resets
    // only the index one level deeper.
    if (keyCode == GLFW.GLFW_KEY_DOWN) { 
        if (sssSelectedIndex >= 0 && !currentSSSNodes.isEmpty()) sssSelectedIndex = (sssSelectedIndex + 1) % currentSSSNodes.size();
        else if (subSubSelectedIndex >= 0 && !currentSubSubNodes.isEmpty()) { subSubSelectedIndex = (subSubSelectedIndex + 1) % currentSubSubNodes.size(); sssSelectedIndex = -1; }
        else if (subSelectedIndex >= 0 && !currentSubNodes.isEmpty()) { subSelectedIndex = (subSelectedIndex + 1) % currentSubNodes.size(); subSubSelectedIndex = -1; }
        else { selectedIndex = (selectedIndex + 1) % rootNodes.size(); subSelectedIndex = -1; }
        playSound("ui.move"); return true; 
    }
    // Both keys call handleAction, which enters the next level or runs the entry's action.
    if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_ENTER) { 
        handleAction(); return true; 
    }
    // Unlike Escape, Left never clears the root selection or closes the menu. At the root it only
    // plays the sound.
    if (keyCode == GLFW.GLFW_KEY_LEFT) { 
        if (sssSelectedIndex >= 0) { currentSSSNodes = null; sssSelectedIndex = -1; }
        else if (subSubSelectedIndex >= 0) { currentSSSNodes = null; subSubSelectedIndex = -1; }
        else if (subSelectedIndex >= 0) { currentSubSubNodes = null; subSelectedIndex = -1; }
        playSound("ui.back"); return true; 
    }
    return super.m_7933_(keyCode, scanCode, modifiers);
}

    /**
     * Acts on the deepest entered level. Entries with children open the next level at index 0, and
     * leaves run their action. A refresh follows each action, so dynamic lists show the result.
     */
    private void handleAction() {
        if (sssSelectedIndex >= 0) {
            // The range check covers a list that has shrunk since it was entered, because a
            // refresh or a supplier call can return fewer entries.
            if (sssSelectedIndex < 0 || sssSelectedIndex >= currentSSSNodes.size()) return;
            SAOMenuNode sel = currentSSSNodes.get(sssSelectedIndex);
            sel.runAction(); 
            if (!sel.keepOpen) sssSelectedIndex = -1;
            playSound("ui.click"); refreshNodes();
        } else if (subSubSelectedIndex >= 0) {
            if (subSubSelectedIndex < 0 || subSubSelectedIndex >= currentSubSubNodes.size()) return;
            SAOMenuNode sel = currentSubSubNodes.get(subSubSelectedIndex);
            // Entering a level sets its list here, so the keys can index it before the next frame
            // reassigns it.
            if (!sel.getSubNodes().isEmpty()) { currentSSSNodes = sel.getSubNodes(); sssSelectedIndex = 0; }
            else { sel.runAction(); if (!sel.keepOpen) subSubSelectedIndex = -1; refreshNodes(); }
            playSound("ui.click");
        } else if (subSelectedIndex >= 0) {
            if (subSelectedIndex < 0 || subSelectedIndex >= currentSubNodes.size()) return;
            SAOMenuNode sel = currentSubNodes.get(subSelectedIndex);
            if (!sel.getSubNodes().isEmpty()) { currentSubSubNodes = sel.getSubNodes(); subSubSelectedIndex = 0; }
            else { sel.runAction(); if (!sel.keepOpen) subSelectedIndex = -1; refreshNodes(); }
            playSound("ui.click");
        } else {
            if (selectedIndex == -1) return;
            SAOMenuNode sel = rootNodes.get(selectedIndex);
            if (!sel.getSubNodes().isEmpty()) { currentSubNodes = sel.getSubNodes(); subSelectedIndex = 0; }
            else { sel.runAction(); if (!sel.keepOpen) selectedIndex = -1; refreshNodes(); }
            playSound("ui.click");
        }
    }

    /**
     * Stores the action to run on Yes and clears the one for No, which only an invite prompt sets
     * (after this call). The index starts at -1 so neither button shows as chosen
     * until a key or mouse picks one.
     */
    private void showConfirmation(String title, String context, Runnable action) {
        this.confirmTitle = title; this.confirmContext = context; this.confirmAction = action; this.confirmDeclineAction = null; this.confirmSelectedIndex = -1; this.showingConfirm = true; this.confirmOpenTime = Util.m_137550_(); playSound("ui.open");
    }

    /**
     * Draws the dialog in the same scaled space as the menu, growing it from its centre line over
     * 250 units. It is clipped to a band from drawY to drawY + currentH. The clip takes screen
     * pixels, which is why those values are multiplied by baseScale.
     */
    private void renderConfirmation(GuiGraphics graphics, int mouseX, int mouseY) {
        float baseScale = 1.3f / (float)this.f_96541_.m_91268_().m_85449_();
        float p = Math.min((Util.m_137550_() - confirmOpenTime) / 250.0f, 1.0f);
        // Cubic ease-out. At p 0.5 it gives 0.875, so the visible band is 218.75 of the 250-unit
        // height.
        float animScale = (float)(1.0 - Math.pow(1.0 - p, 3));
        float w = f_96543_ / baseScale; float h = f_96544_ / baseScale;
        float winW = 350; float winH = 250; 
        float winX = w / 2 - winW / 2; float winY = h / 2 - winH / 2;
        float currentH = winH * animScale; float drawY = winY + winH / 2 - currentH / 2;
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(baseScale, baseScale, 1.0f);
        graphics.m_280588_(0, (int)(drawY * baseScale), f_96543_, (int)((drawY + currentH) * baseScale));
        graphics.m_280163_(new ResourceLocation("saomcui:textures/gui/window_blank.png"), (int)winX, (int)winY, 0, 0, (int)winW, (int)winH, (int)winW, (int)winH);
        graphics.m_280168_().m_85836_(); float titleScale = 1.6f; graphics.m_280168_().m_252880_(winX + winW/2, winY + 25, 0.0f); graphics.m_280168_().m_85841_(titleScale, titleScale, 1.0f); graphics.m_280056_(this.f_96547_, this.confirmTitle, -this.f_96547_.m_92895_(this.confirmTitle)/2, 0, 0xFF303030, false); graphics.m_280168_().m_85849_();
        graphics.m_280168_().m_85836_(); float contextScale = 1.2f; graphics.m_280168_().m_252880_(winX + winW/2, winY + winH / 2 - 20, 0.0f); graphics.m_280168_().m_85841_(contextScale, contextScale, 1.0f); graphics.m_280056_(this.f_96547_, this.confirmContext, -this.f_96547_.m_92895_(this.confirmContext)/2, 0, 0xFF303030, false); graphics.m_280168_().m_85849_();
        // Yes and No are 50-unit squares centred at a quarter and three quarters of the 350-wide
        // window, 65 up from its bottom. Yes starts at winX + 62.5. m_6375_ repeats these numbers.
        float btnS = 50; float yesX = winX + winW/4 - btnS/2; float yesY = winY + winH - 65; float noX = winX + (winW * 3/4) - btnS/2; float noY = yesY;
        boolean yesH = (p == 1.0f && mouseX / baseScale >= yesX && mouseX / baseScale <= yesX + btnS && mouseY / baseScale >= yesY && mouseY / baseScale <= yesY + btnS);
        boolean noH = (p == 1.0f && mouseX / baseScale >= noX && mouseX / baseScale <= noX + btnS && mouseY / baseScale >= noY && mouseY / baseScale <= noY + btnS);
        // A button shows its "on" image when chosen by key or hovered. The 256-square texture is
        // drawn at 50.
        ResourceLocation yesRes = (confirmSelectedIndex != 0 && !yesH) ? new ResourceLocation("saomcui:textures/gui/buttons/yes.png") : new ResourceLocation("saomcui:textures/gui/buttons/yes_on.png");
        graphics.m_280411_(yesRes, (int)yesX, (int)yesY, (int)btnS, (int)btnS, 0, 0, 256, 256, 256, 256);
        ResourceLocation noRes = (confirmSelectedIndex != 1 && !noH) ? new ResourceLocation("saomcui:textures/gui/buttons/no.png") : new ResourceLocation("saomcui:textures/gui/buttons/no_on.png");
        graphics.m_280411_(noRes, (int)noX, (int)noY, (int)btnS, (int)btnS, 0, 0, 256, 256, 256, 256);
        graphics.m_280618_(); graphics.m_280168_().m_85849_();
    }

    /**
     * Hands items back by lowering, in slot order, the reservations of slots whose item m_150942_
     * matches with stack. Each slot gives up at most what it has reserved, and stack gets m_41774_
     * with the same amount, stopping once m_41619_ reports it done. For 10 items against
     * reservations of 6 in slot 2 and 8 in slot 5, those become 0 and 4. Only the client-side
     * counts change, and no packet is sent.
     */
    private void returnToVisualInventory(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
                for (int i = 0; i < inv.getSlots().size(); i++) {
                    SAOInventory.SAOStack sao = inv.getStackInSlot(i);
                    if (ItemStack.m_150942_(sao.item, stack)) {
                        int reserved = craftingReservedCounts.getOrDefault(i, 0);
                        if (reserved > 0) {
                            int amountToReturn = Math.min(reserved, stack.m_41613_());
                            craftingReservedCounts.put(i, reserved - amountToReturn);
                            stack.m_41774_(amountToReturn);
                            if (stack.m_41619_()) break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the fade, returns every grid cell and the cursor to the bag, then clears all
     * reservations, so the next crafting session starts with none. The screen itself goes away
     * later, when m_88315_ sees the fade reach 0.
     */
    private void closeMenu() { this.closing = true; this.closeTime = Util.m_137550_(); playSound("ui.close"); openAs3x3 = false; for(int i=0; i<9; i++) { returnToVisualInventory(craftingGridStacks[i]); craftingGridStacks[i] = ItemStack.f_41583_; } returnToVisualInventory(cursorStack); cursorStack = ItemStack.f_41583_; craftingReservedCounts.clear(); }

    /**
     * Hit-tests in the same scaled space as the draw code, in priority order: dialog, text box,
     * crafting card, root icons, each menu column, the profile slots and the Messages card. A
     * click that hits nothing closes the menu. Returns false during the close fade.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.closing) return false; 
        float actualGuiScale = (float)this.f_96541_.m_91268_().m_85449_();
        float scale = 1.3f / actualGuiScale;
        if (showingConfirm) {
            float w = f_96543_ / scale; float h = f_96544_ / scale; float winW = 350; float winH = 250; float winX = w / 2 - winW / 2; float winY = h / 2 - winH / 2;
            float btnS = 50; float yesX = winX + winW/4 - btnS/2; float yesY = winY + winH - 65; float noX = winX + (winW * 3/4) - btnS/2; float noY = yesY;
            boolean yesH = (mouseX / scale >= yesX && mouseX / scale <= yesX+btnS && mouseY / scale >= yesY && mouseY / scale <= yesY+btnS);
            boolean noH = (mouseX / scale >= noX && mouseX / scale <= noX+btnS && mouseY / scale >= noY && mouseY / scale <= noY+btnS);
            // Yes runs the action, No runs the decline if there is one (an invite's). A click
            // elsewhere is swallowed and the dialog stays open.
            if (yesH || noH) { showingConfirm = false; playSound(yesH ? "ui.click" : "ui.back"); if (yesH && confirmAction != null) confirmAction.run(); else if (noH && confirmDeclineAction != null) confirmDeclineAction.run(); refreshNodes(); return true; }
            return true; 
        }
        // A click inside the shown text box goes to the box, so it does not reach closeMenu.
        if (socialInput.m_94213_() && socialInput.m_6375_(mouseX, mouseY, button)) return true;
        float w = f_96543_ / scale; float h = f_96544_ / scale;
        float rootX = w / 2 - 60; float rootTotalH = rootNodes.size() * 55; float rootStartY = h / 2 - rootTotalH / 2;

        // --- CRAFTING LOGIC ---
        if (isCraftingActive()) {
            float cardW = 550; float cardH = 260;
            // RootX passed here must match render root X (rootX) which is shifted.
            float cardX = rootX + 50; float cardY = h/2 - cardH/2 + this.cachedSlideY;
            int gridSize = openAs3x3 ? 3 : 2; int slotSize = 40; int spacing = 5;
            int gridWidth = (gridSize * slotSize) + ((gridSize - 1) * spacing);
            int gridHeight = gridWidth;
            int gridStartX = (int)cardX + 30; int gridStartY = (int)cardY + 70;

            for (int r = 0; r < gridSize; r++) for (int c = 0; c < gridSize; c++) {
                int slotIdx = r * gridSize + c; int x = gridStartX + c * (slotSize + spacing); int y = gridStartY + r * (slotSize + spacing);
                if (mouseX / scale >= x && mouseX / scale <= x + slotSize && mouseY / scale >= y && mouseY / scale <= y + slotSize) {
                    ItemStack slotStack = craftingGridStacks[slotIdx] == null ? ItemStack.f_41583_ : craftingGridStacks[slotIdx];
                    // Left click: an empty cursor picks up the cell, and an empty cell takes the
                    // whole cursor. Matching items move transfer = min(cursor count, max - cell
                    // count) into the cell, so a cursor of 40 onto a cell of 50 with max 64 moves
                    // 14. Different items swap. Reservations do not change, since grid and cursor
                    // items are already reserved.
                    if (button == 0) { if (cursorStack.m_41619_()) { cursorStack = slotStack; craftingGridStacks[slotIdx] = ItemStack.f_41583_; } else if (slotStack.m_41619_()) { craftingGridStacks[slotIdx] = cursorStack; cursorStack = ItemStack.f_41583_; } else if (ItemStack.m_150942_(cursorStack, slotStack)) { int max = slotStack.m_41741_(); int transfer = Math.min(cursorStack.m_41613_(), max - slotStack.m_41613_()); slotStack.m_41769_(transfer); cursorStack.m_41774_(transfer); } else { craftingGridStacks[slotIdx] = cursorStack; cursorStack = slotStack; } }
                    else if (button == 1) { if (cursorStack.m_41619_()) { if (!slotStack.m_41619_()) { int take = (int)Math.ceil(slotStack.m_41613_() / 2.0); cursorStack = slotStack.m_41620_(take); } } else if (slotStack.m_41619_()) { craftingGridStacks[slotIdx] = cursorStack.m_41620_(1); } else if (ItemStack.m_150942_(cursorStack, slotStack)) { if (slotStack.m_41613_() < slotStack.m_41741_()) { slotStack.m_41769_(1); cursorStack.m_41774_(1); } } else { craftingGridStacks[slotIdx] = cursorStack; cursorStack = slotStack; } }
                    playSound("ui.click"); return true;
                }
            }

            int outSize = 60; int outX = gridStartX + gridWidth + 50;
            int outY = gridStartY + (gridHeight / 2) - (outSize / 2);
            // Crafting needs an empty cursor and a non-empty preview. The packet carries all nine
            // cells, the size flag and whether m_96638_ reports shift held.
            if (mouseX / scale >= outX && mouseX / scale <= outX + outSize && mouseY / scale >= outY && mouseY / scale <= outY + outSize && cursorStack.m_41619_()) {
                ItemStack result = simulateCraftingClient();
                if (!result.m_41619_()) {
                    SAOPacketHandler.sendToServer(new CraftActionPacket(craftingGridStacks, openAs3x3, Screen.m_96638_()));
                    // With the shift flag set, the whole grid is cleared. Otherwise one item is
                    // taken from every non-empty slot, as for a single craft. What leaves the grid
                    // gives up its reservation, so the bag shows the counts the server syncs back.
                    if (Screen.m_96638_()) { for (int i=0; i<9; i++) { returnToVisualInventory(craftingGridStacks[i]); craftingGridStacks[i] = ItemStack.f_41583_; } } 
                    else { for (int i = 0; i < 9; i++) { if (craftingGridStacks[i] != null && !craftingGridStacks[i].m_41619_()) returnToVisualInventory(craftingGridStacks[i].m_41620_(1)); } }
                    playSound("ui.click");
                }
                // A click on the output box is consumed even when nothing is crafted.
                return true;
            }

            // --- INVENTORY CLICK ---
            int invStartX = (int)cardX + 310; int invStartY = (int)cardY + 50;
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                // An AtomicBoolean carries the hit out of the lambda, because locals captured by a
                // lambda must be effectively final.
                AtomicBoolean found = new AtomicBoolean(false);
                this.f_96541_.f_91074_.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
                    int drawn = 0, skipped = 0;
                    for (int i = 0; i < inv.getSlots().size(); i++) {
                        SAOInventory.SAOStack saoStack = inv.getStackInSlot(i);
                        int reserved = craftingReservedCounts.getOrDefault(i, 0);
                        int availableCount = saoStack.count - reserved;
                        
                        // Skip slots with nothing available and nothing reserved
                        if (availableCount <= 0 && reserved <= 0) continue;
                        
                        if (saoStack.item.m_41619_()) continue;
                        if (skipped < craftingInvScroll * 6) { skipped++; continue; }
                        int r = drawn / 6; int c = drawn % 6; if (r >= 5) break;
                        int ix = invStartX + c * 35; int iy = invStartY + r * 35;
                        // Right click with an empty cursor takes half of what is available,
                        // rounded up and capped at the max from m_41741_, so 13 available gives 7.
                        // Holding a matching item hands back a single one.
                        if (mouseX / scale >= ix && mouseX / scale <= ix + 30 && mouseY / scale >= iy && mouseY / scale <= iy + 30) {
                            // Left click with an empty cursor takes up to one full stack and
                            // reserves it. Holding a matching item puts the whole cursor back by
                            // releasing the reservations it came from, whichever cell is clicked.
                            if (button == 0) { if (cursorStack.m_41619_()) { int take = Math.min(availableCount, saoStack.item.m_41741_()); cursorStack = saoStack.item.m_41777_(); cursorStack.m_41764_(take); craftingReservedCounts.put(i, craftingReservedCounts.getOrDefault(i, 0) + take); } else if (ItemStack.m_150942_(cursorStack, saoStack.item)) { returnToVisualInventory(cursorStack); cursorStack = ItemStack.f_41583_; } } 
                            else if (button == 1) { if (cursorStack.m_41619_()) { int take = (int)Math.ceil(availableCount / 2.0); if (take > saoStack.item.m_41741_()) take = saoStack.item.m_41741_(); cursorStack = saoStack.item.m_41777_(); cursorStack.m_41764_(take); craftingReservedCounts.put(i, craftingReservedCounts.getOrDefault(i, 0) + take); } else if (ItemStack.m_150942_(cursorStack, saoStack.item)) { returnToVisualInventory(cursorStack.m_41620_(1)); } }
                            playSound("ui.click"); found.set(true); break;
                        }
                        drawn++;
                    }
                });
                if (found.get()) return true;
            }
            // Clicks anywhere else on the card are consumed, so they do not close the menu.
            if (mouseX / scale >= cardX && mouseX / scale <= cardX + cardW && mouseY / scale >= cardY && mouseY / scale <= cardY + cardH) return true;
        }

        boolean hit = false;
        for (int i = 0; i < rootNodes.size(); i++) {
            float y = rootStartY + (i * 55) + this.cachedSlideY;
            if (mouseX / scale >= rootX - 22 && mouseX / scale <= rootX + 22 && mouseY / scale >= y - 22 && mouseY / scale <= y + 22) {
                // Clicking the selected root deselects it. In either case resetIndices drops all
                // deeper state, and the next frame refills the lists.
                if (selectedIndex == i) { selectedIndex = -1; playSound("ui.back"); } else { selectedIndex = i; playSound("ui.click"); }
                resetIndices(); hit = true; break;
            }
        }

        // currentSubNodes is the list the last frame drew, so the rows tested line up with what is
        // on screen.
        if (!hit && selectedIndex != -1 && currentSubNodes != null) {
            float rootY = rootStartY + (selectedIndex * 55) + this.cachedSlideY;
            float subW = 160; float subH = 34; // Consistent with renderer
            float subTotalH = (currentSubNodes.size() * subH) + ((currentSubNodes.size()-1) * 2);
            float subStartX = rootX + 37; float subStartY = rootY - subTotalH / 2;
            for (int i = 0; i < currentSubNodes.size(); i++) {
                float sY = subStartY + (i * (subH + 2));
                if (mouseX / scale >= subStartX && mouseX / scale <= subStartX + subW && mouseY / scale >= sY && mouseY / scale <= sY + subH) {
                    if (subSelectedIndex == i) { subSelectedIndex = -1; playSound("ui.back"); }
                    else { 
                        subSelectedIndex = i; playSound("ui.click");
                        SAOMenuNode sub = currentSubNodes.get(i);
                        // A childless entry runs at once, as with Enter. One with children is
                        // entered, but its index stays -1 until a click or key picks a row.
                        if (sub.getSubNodes().isEmpty()) { sub.runAction(); if (!sub.keepOpen) subSelectedIndex = -1; refreshNodes(); } 
                        else { currentSubSubNodes = sub.getSubNodes(); }
                    }
                    // Any click on a sub row clears the third and fourth levels.
                    subSubSelectedIndex = -1; sssSelectedIndex = -1; currentSSSNodes = null; hit = true; break;
                }
            }
        }

        if (!hit && subSelectedIndex != -1 && currentSubSubNodes != null) {
            float rootY = rootStartY + (selectedIndex * 55) + this.cachedSlideY;
            float subTotalH = (currentSubNodes.size() * 34) + ((currentSubNodes.size()-1) * 2);
            float subStartY = rootY - subTotalH / 2;
            // 36 is a 34-unit row plus the 2-unit gap. Adding 17, half a row, reproduces the draw
            // code's centring on the selected row.
            float sY_Base = subStartY + (subSelectedIndex * 36);
            float ssW = 160; float ssH = 34; float ssTotalH = (currentSubSubNodes.size() * 34) + ((currentSubSubNodes.size()-1) * 2);
            // 37 + 160 + 20 from rootX is the sub column's offset, width and gap, matching
            // ssStartX in the draw code.
            float ssStartX = rootX + 37 + 160 + 20; float ssStartY = sY_Base + 17 - ssTotalH / 2;
            for (int i = 0; i < currentSubSubNodes.size(); i++) {
                float ssY = ssStartY + (i * 36);
                if (mouseX / scale >= ssStartX && mouseX / scale <= ssStartX + ssW && mouseY / scale >= ssY && mouseY / scale <= ssY + ssH) {
                    if (subSubSelectedIndex == i) { subSubSelectedIndex = -1; playSound("ui.back"); }
                    else { 
                        subSubSelectedIndex = i; playSound("ui.click"); 
                        SAOMenuNode ss = currentSubSubNodes.get(i);
                        if (ss.getSubNodes().isEmpty()) { ss.runAction(); if (!ss.keepOpen) subSubSelectedIndex = -1; refreshNodes(); } 
                        else { currentSSSNodes = ss.getSubNodes(); }
                    }
                    sssSelectedIndex = -1; hit = true; break;
                }
            }
        }

        if (!hit && subSubSelectedIndex != -1 && currentSSSNodes != null) {
            float rY = rootStartY + (selectedIndex * 55) + this.cachedSlideY;
            // Rebuilds each column's y from the indices alone, with the same steps the draw code
            // takes.
            float stH = (currentSubNodes.size() * 34) + ((currentSubNodes.size()-1) * 2); float stY = rY - stH / 2; float sY_B = stY + (subSelectedIndex * 36);
            float ssTH = (currentSubSubNodes.size() * 34) + ((currentSubSubNodes.size()-1) * 2); float ssSY = sY_B + 17 - ssTH / 2; float ssY_B = ssSY + (subSubSelectedIndex * 36);
            float sssW = 140; float sssH = 30; float sssTH = (currentSSSNodes.size() * sssH) + ((currentSSSNodes.size()-1) * 2);
            float sssSX = rootX + 37 + 160 + 20 + 160 + 20; float sssSY = ssY_B + 17 - sssTH / 2;
            for (int i = 0; i < currentSSSNodes.size(); i++) {
                float sssY = sssSY + (i * 32);
                if (mouseX / scale >= sssSX && mouseX / scale <= sssSX + sssW && mouseY / scale >= sssY && mouseY / scale <= sssY + sssH) {
                    // The entry is held first: an action such as Message resets currentSSSNodes.
                    SAOMenuNode sss = currentSSSNodes.get(i); sss.runAction(); if (!sss.keepOpen) sssSelectedIndex = -1; playSound("ui.click"); refreshNodes(); hit = true; break;
                }
            }
        }

        // Paper Doll Unequip Armor Logic
        if (!hit && selectedIndex == 0) {
            float w2 = f_96543_ / scale; float h2 = f_96544_ / scale;
            float rootX2 = w2 / 2 - 60; // Re-calc root
            float cardW = 200; float cardH = 300;
            float cardX = rootX2 - 250; 
            float cardY = h2/2 - cardH/2;
            
            int slotW = 24; int slotY = (int)(cardY + 260);
            int startSlotX = (int)(cardX + (cardW - (4 * slotW + 30)) / 2);
            
            for (int i = 0; i < 4; i++) {
                int sX = startSlotX + i * (slotW + 10);
                if (mouseX/scale >= sX && mouseX/scale <= sX + slotW && 
                    mouseY/scale >= slotY && mouseY/scale <= slotY + slotW) {
                    
                    int armorSlot = 3 - i;
                    ItemStack armor = f_96541_.f_91074_.m_150109_().f_35975_.get(armorSlot);
                    if (!armor.m_41619_()) {
                        SAOPacketHandler.sendToServer(new ItemActionPacket(armorSlot, ItemActionPacket.ActionType.UNEQUIP_ARMOR));
                        playSound("ui.click");
                        hit = true;
                        break;
                    }
                }
            }
        }
        // Any click inside the chat card counts as a hit. A tab is chosen when the pointer is on
        // its strip, 60 wide and 12 high.
        if(!hit && selectedIndex==2) {
            float w2 = f_96543_ / scale; float h2 = f_96544_ / scale;
            float rootX2 = w2 / 2 - 60;
            float cardW = 350; float cardH = 250;
            float cardX = rootX2 + 50; float cardY = h2/2 - cardH/2 + this.cachedSlideY;

            List<ChatPacket.Channel> availChannels = getAvailableChatChannels();

            // 1. Chat Tabs Click
            if (mouseX / scale >= cardX && mouseX / scale <= cardX + cardW && mouseY / scale >= cardY && mouseY / scale <= cardY + cardH) {
                hit = true;
                int tabW = 60;
                for (int i = 0; i < availChannels.size(); i++) {
                    int tX = (int)(cardX + 20 + i * tabW); int tY = (int)(cardY + 10);
                    if (mouseX / scale >= tX && mouseX / scale <= tX + tabW && mouseY/scale >= tY && mouseY/scale <= tY+12) {
                        chatTabIndex = i; playSound("ui.click"); break;
                    }
                }
            }

            // 2. Friend List Click (Right Side Box)
            if (!hit && chatTabIndex >= 0 && chatTabIndex < availChannels.size() && availChannels.get(chatTabIndex) == ChatPacket.Channel.PRIVATE) {
                float listX = cardX + cardW + 10; float listY = cardY;
                float listW = 120; float listH = cardH;
                if (mouseX / scale >= listX && mouseX / scale <= listX + listW && mouseY / scale >= listY + 25 && mouseY / scale <= listY + listH) {
                    hit = true;
                    List<String> friends = SocialManager.getClientFriends();
                    if (friends != null) {
                        int relativeY = (int)((mouseY / scale) - (listY + 30));
                        if (relativeY >= 0) {
                            int index = relativeY / 15;
                            if (index >= 0 && index < 14) {
                                int actualIndex = this.friendScrollOffset + index;
                                if (actualIndex < friends.size()) {
                                    String fData = friends.get(actualIndex);
                                    String[] parts = fData.split("\\|");
                                    if (parts.length >= 3) {
                                        privateChatTarget = parts[1];
                                        playSound("ui.click");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Any click that hit nothing closes the menu, and true is returned either way.
        if (!hit) closeMenu();
        return true; 
    }

    // Mouse scroll support for friends list and crafting inventory
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Only the sign of scrollY counts: a positive value moves one row up and a negative one
        // one row down, whatever its size.
        float scale = 1.3f / (float)this.f_96541_.m_91268_().m_85449_();
        
        // Crafting Scroll
        if (isCraftingActive()) {
            float w = f_96543_ / scale; float h = f_96544_ / scale;
            float rootX = w / 2 - 60; // Re-calc root
            float cardW = 550; float cardH = 260;
            float cardX = rootX + 50; float cardY = h/2 - cardH/2 + this.cachedSlideY;
            
            int invStartX = (int)cardX + 310;
            // Applies anywhere from the divider to the card's right edge. The y position is not
            // checked.
            if (mouseX / scale >= invStartX - 10 && mouseX / scale <= cardX + cardW && this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                 AtomicInteger totalSlots = new AtomicInteger(0);
                 this.f_96541_.f_91074_.getCapability(SAOInventory.CAPABILITY).ifPresent(inv -> {
                     for(int i=0; i<inv.getSlots().size(); i++) {
                         SAOInventory.SAOStack saoStack = inv.getStackInSlot(i);
                         if(saoStack.count > 0 && !saoStack.item.m_41619_()) totalSlots.incrementAndGet();
                     }
                 });
                 // Rows needed for slots with a count above 0. 13 slots need ceil(13 / 6) = 3
                 // rows, so with five visible the cap is max(0, 3 - 5) = 0 and nothing scrolls. 40
                 // slots give 7 rows and a cap of 2.
                 int maxRows = (int)Math.ceil(totalSlots.get() / 6.0);
                 if (scrollY > 0) craftingInvScroll = Math.max(0, this.craftingInvScroll - 1);
                 else if (scrollY < 0) { int maxOffset = Math.max(0, maxRows - 5); craftingInvScroll = Math.min(maxOffset, this.craftingInvScroll + 1); }
                 return true;
            }
        }

        // Scrolling in the Private Chat Friends List. Messages has no entries, so after a frame its
        // held list is empty.
        if (selectedIndex == 2 && (currentSubNodes == null || currentSubNodes.isEmpty())) {
             List<ChatPacket.Channel> availChannels = getAvailableChatChannels();
             if (chatTabIndex >= 0 && chatTabIndex < availChannels.size() && availChannels.get(chatTabIndex) == ChatPacket.Channel.PRIVATE) {
                 List<String> friends = SocialManager.getClientFriends();
                 if (friends != null) {
                     if (scrollY > 0) friendScrollOffset = Math.max(0, friendScrollOffset - 1);
                     else if (scrollY < 0) {
                         // Caps the offset so the last 14 names fill the list. 20 friends allow
                         // offsets 0 to 6.
                         int maxOffset = Math.max(0, friends.size() - 14); // Rough max
                         friendScrollOffset = Math.min(maxOffset, friendScrollOffset + 1);
                     }
                     return true;
                 }
             }
        }

        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    /**
     * The order is PARTY when there are members, GUILD when the name is not empty, then PRIVATE
     * and SYSTEM, which are always added. Tab indices are positions in this list, so they shift
     * when membership changes.
     */
    private List<ChatPacket.Channel> getAvailableChatChannels() {
        List<ChatPacket.Channel> channels = new ArrayList<>();
        if (SocialManager.getClientPartyMembers() != null && !SocialManager.getClientPartyMembers().isEmpty()) {
            channels.add(ChatPacket.Channel.PARTY);
        }
        if (SocialManager.getClientGuildName() != null && !SocialManager.getClientGuildName().isEmpty()) {
            channels.add(ChatPacket.Channel.GUILD);
        }
        channels.add(ChatPacket.Channel.PRIVATE); // Keep the Tab itself
        channels.add(ChatPacket.Channel.SYSTEM);
        return channels;
    }

    /**
     * Clears every level below the root. selectedIndex is left to the caller.
     */
    private void resetIndices() { subSelectedIndex = -1; subSubSelectedIndex = -1; sssSelectedIndex = -1; currentSubNodes = null; currentSubSubNodes = null; currentSSSNodes = null; }
    /**
     * Builds the sound event from "saomcui:" plus the path on each call, so "ui.click" becomes
     * saomcui:ui.click.
     */
    private void playSound(String path) { Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvent.m_262824_(ResourceLocation.m_135820_("saomcui:" + path)), 1.0f)); }

    /**
     * One menu entry with a label, two icons, children and an optional action. Children come from
     * the supplier when one was given, called afresh on each getSubNodes call, and otherwise from
     * the list filled by addSub. With a supplier, addSub entries are never returned. keepOpen
     * stops the screen from deselecting the entry after its action runs.
     */
    public static class SAOMenuNode {
        public boolean keepOpen = false; private final String label; private final ResourceLocation icon, iconOn; private final List<SAOMenuNode> staticSubNodes = new ArrayList<>(); private final Supplier<List<SAOMenuNode>> dynamicSubNodes; private final Runnable action;
        public SAOMenuNode(String label, String iconPath, String iconOnPath) { this(label, iconPath, iconOnPath, null, null); }
        public SAOMenuNode(String label, String iconPath, String iconOnPath, Runnable action) { this(label, iconPath, iconOnPath, null, action); }
        public SAOMenuNode(String label, String iconPath, String iconOnPath, Supplier<List<SAOMenuNode>> dynamicSubNodes) { this(label, iconPath, iconOnPath, dynamicSubNodes, null); }
        /**
         * Paths starting "saomcui:textures/" are cut to "textures/..." and then prefixed with
         * "saomcui:" again, so "saomcui:textures/gui/a.png" stays saomcui:textures/gui/a.png. A
         * path without that prefix just gets "saomcui:" added in front.
         */
        public SAOMenuNode(String label, String iconPath, String iconOnPath, Supplier<List<SAOMenuNode>> dynamicSubNodes, Runnable action) { this.label = label; this.icon = ResourceLocation.m_135820_("saomcui:" + iconPath.replace("saomcui:textures/", "textures/")); this.iconOn = ResourceLocation.m_135820_("saomcui:" + iconOnPath.replace("saomcui:textures/", "textures/")); this.dynamicSubNodes = dynamicSubNodes; this.action = action; }
        public void addSub(SAOMenuNode node) { staticSubNodes.add(node); }
        public String getLabel() { return label; } public ResourceLocation getIcon() { return icon; } public ResourceLocation getIconOn() { return iconOn; }
        /**
         * A supplier's list is new on each call, so two calls can differ in length. Code that
         * indexes a list should use the same list it measured.
         */
        public List<SAOMenuNode> getSubNodes() { return dynamicSubNodes != null ? dynamicSubNodes.get() : staticSubNodes; }
        /**
         * Does nothing for entries built without an action.
         */
        public void runAction() { if (action != null) action.run(); }
    }
}
