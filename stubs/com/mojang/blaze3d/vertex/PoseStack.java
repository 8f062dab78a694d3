// Stand-in for com.mojang.blaze3d.vertex.PoseStack of Minecraft
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.addLast(new Pose(new Matrix4f())); }

    public void m_85836_() { poses.addLast(new Pose(new Matrix4f(poses.getLast().pose))); }
    public void m_85849_() { poses.removeLast(); }
    /**
     * Scales only the position matrix; the game also adjusts the pose's normal matrix.
     */
    public void m_85841_(float x, float y, float z) { poses.getLast().pose.scale(x, y, z); }
    public void m_252880_(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    /**
     * Rotation likewise leaves no normal matrix to update.
     */
    public void m_252781_(Quaternionf rotation) { poses.getLast().pose.rotate(rotation); }
    public Pose m_85850_() { return poses.getLast(); }

    /**
     * Holds a position matrix alone, where the game's pose also carries a normal matrix.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f m_252922_() { return pose; }
    }
}
