// Stand-in for net.minecraftforge.client.event.RenderNameTagEvent of Forge
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final PoseStack poseStack;
    /**
     * Only the current content; Forge also keeps the original and a result that forces or hides
     * the tag.
     */
    private Component content;

    public RenderNameTagEvent(Entity entity, Component content, PoseStack poseStack) {
        this.entity = entity;
        this.content = content;
        this.poseStack = poseStack;
    }

    public Entity getEntity() { return entity; }
    public PoseStack getPoseStack() { return poseStack; }
    public Component getContent() { return content; }
    public void setContent(Component contents) { content = contents; }
}
