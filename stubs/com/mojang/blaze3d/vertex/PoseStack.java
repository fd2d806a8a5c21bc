// Stand-in for the host's com.mojang.blaze3d.vertex.PoseStack, written from this project's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/** A stack of poses (a position matrix and a normal matrix each), computed for real with joml. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** One pose: the position matrix and the normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f out) {
            return normal.transform(x, y, z, out);
        }

        public void translate(float x, float y, float z) {
            pose.translate(x, y, z);
        }

        public void rotate(Quaternionfc rotation) {
            pose.rotate(rotation);
            normal.rotate(rotation);
        }

        public void scale(float x, float y, float z) {
            pose.scale(x, y, z);
            // The game compares absolute values and flips normals by sign only; here (-2,2,2)
            // counts as non-uniform, so the normal matrix gets (-0.5,0.5,0.5), and nothing
            // renormalizes it.
            if (x != y || y != z) {
                normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
            } else if (x < 0) {
                normal.scale(-1.0F);
            }
        }
    }

    public void pushPose() {
        stack.push(stack.peek().copy());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public boolean isEmpty() {
        return stack.size() == 1;
    }

    public void translate(float x, float y, float z) {
        last().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(Vector3f offset) {
        translate(offset.x(), offset.y(), offset.z());
    }

    public void scale(float x, float y, float z) {
        last().scale(x, y, z);
    }

    public void mulPose(Quaternionfc rotation) {
        last().rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        // The normal matrix stays unchanged, unlike the game, which updates it unless the matrix
        // is a pure translation.
        last().pose().mul(matrix);
    }

    public void rotateAround(Quaternionfc rotation, float x, float y, float z) {
        last().pose().rotateAround(rotation, x, y, z);
        last().normal().rotate(rotation);
    }
}
