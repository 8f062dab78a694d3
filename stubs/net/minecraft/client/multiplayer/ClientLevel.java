// Stand-in for net.minecraft.client.multiplayer.ClientLevel of Minecraft
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    public boolean disconnected;

    public ClientLevel(RecipeManager recipeManager) { super(true, recipeManager); }

    @Override
    public List<AbstractClientPlayer> m_6907_() { return players; }

    /**
     * Only sets a flag; Minecraft's ClientLevel closes the connection here.
     */
    public void m_7462_() { disconnected = true; }
}
