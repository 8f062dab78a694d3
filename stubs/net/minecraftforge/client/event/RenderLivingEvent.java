// Stand-in for net.minecraftforge.client.event.RenderLivingEvent of Forge
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final LivingEntity entity;
    private final PoseStack poseStack;

    public RenderLivingEvent(LivingEntity entity, PoseStack poseStack) {
        this.entity = entity;
        this.poseStack = poseStack;
    }

    /**
     * Returns LivingEntity; Forge's getEntity returns the type parameter T, so callers need no
     * cast.
     */
    public LivingEntity getEntity() { return entity; }
    public PoseStack getPoseStack() { return poseStack; }

    public static class Post<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Post(LivingEntity entity, PoseStack poseStack) { super(entity, poseStack); }
    }
}
