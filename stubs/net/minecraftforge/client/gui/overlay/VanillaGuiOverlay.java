// Stand-in for net.minecraftforge.client.gui.overlay.VanillaGuiOverlay of Forge
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    PLAYER_HEALTH("player_health"), ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), HOTBAR("hotbar");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }

    /**
     * A new no-op overlay on each call; Forge returns the registered vanilla overlay.
     */
    public NamedGuiOverlay type() { return new NamedGuiOverlay(id, (gui, graphics, partialTick, w, h) -> {}); }
}
