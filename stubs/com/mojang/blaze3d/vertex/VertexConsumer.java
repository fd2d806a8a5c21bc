// Stand-in for the host's com.mojang.blaze3d.vertex.VertexConsumer, written from this project's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.client.resources.model.geometry.BakedQuad;

/** Takes vertices; the stand-in's consumers drop them (every method returns this). */
public interface VertexConsumer {
    default VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x(), v.y(), v.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(n.x(), n.y(), n.z());
    }

    default VertexConsumer setLineWidth(float width) {
        return this;
    }

    /** Emits a baked quad (its four vertices) with the instance's color, light and overlay. */
    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        // Only positions, color, light and overlay are sent per vertex, unlike the game's version,
        // which also writes each vertex's texture coordinates and the quad's normal.
        for (int i = 0; i < 4; i++) {
            Vector3f p = new Vector3f(quad.position(i));
            addVertex(pose, p.x(), p.y(), p.z()).setColor(instance.color()).setLight(instance.lightCoords())
                    .setOverlay(instance.overlayCoords());
        }
    }
}
