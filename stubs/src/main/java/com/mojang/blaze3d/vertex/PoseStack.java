// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of 4x4 matrices (row-major, affine: translation in m[3], m[7], m[11]). */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}));
    }

    public void pushPose() {
        poses.push(new Pose(poses.peek().m.clone()));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack is empty");
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        float[] m = poses.peek().m;
        for (int r = 0; r < 3; r++) m[r * 4 + 3] += m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z;
    }

    public void scale(float x, float y, float z) {
        float[] m = poses.peek().m;
        for (int r = 0; r < 3; r++) {
            m[r * 4] *= x;
            m[r * 4 + 1] *= y;
            m[r * 4 + 2] *= z;
        }
    }

    public static final class Pose {
        final float[] m;

        Pose(float[] m) {
            this.m = m;
        }

        /** A copy of the matrix, row-major. */
        public float[] pose() {
            return m.clone();
        }
    }
}
