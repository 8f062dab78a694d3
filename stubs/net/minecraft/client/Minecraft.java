// Stand-in for net.minecraft.client.Minecraft of Minecraft
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final File f_91069_;
    public Screen f_91080_;
    /** The chat lines shown in the game's chat box. */
    public final List<Component> chat = new ArrayList<>();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }
    public TextureManager m_91097_() { return textureManager; }
    public SoundManager m_91106_() { return soundManager; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    /** Opening a screen lets listeners swap it first; null closes the open one. */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        // Null simply clears the screen, even with no world; the game would open the title screen
        // then, or the death screen for a dead player.
        f_91080_ = screen;
        // init gets the fixed 480 x 270 GUI size of the Window here (1920 x 1080 at scale 4),
        // where the game uses the real window's scaled size.
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    /** Leaves the world, showing the given screen meanwhile. */
    public void m_91320_(Screen screen) {
        // Only drops the level and player; the game's version also disconnects and clears its
        // other client state.
        f_91073_ = null;
        f_91074_ = null;
        m_91152_(screen);
    }
}
