// Stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent of Forge
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> overlays) { this.overlays = overlays; }

    /** Ids are namespaced by the registering mod, as Forge does with the active mod id. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = 0;
        while (at < overlays.size() && !overlays.get(at).id().equals(other)) at++;
        // A repeated id is added again here; Forge rejects an overlay id already registered.
        overlays.add(Math.min(at + 1, overlays.size()), new NamedGuiOverlay(new ResourceLocation("saomcui", id), overlay));
    }
}
