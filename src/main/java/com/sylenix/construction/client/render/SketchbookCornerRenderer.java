/*
 * Tracks gold corner markers in a concurrent map keyed by block position and draws them each frame
 * after translucent blocks. mark stores an absolute expiry time, replacing any earlier expiry for
 * the same block. The render subscriber prunes expired entries and then draws eight short strokes
 * at the four top corners of each remaining block. Alpha fades to zero over each marker's final
 * second, and clear removes all markers.
 */
package com.sylenix.construction.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders gold corner markers on recently-set sketchbook corners. Each marker
 * expires after its time-to-live and fades out during its last second.
 *
 * <p>Markers are kept in a small static map; each entry records the BlockPos
 * and the expiration timestamp. The {@link RenderLevelStageEvent.AfterTranslucentBlocks}
 * subscriber draws gold corner brackets on the top face of each live marker.
 */
public final class SketchbookCornerRenderer {
    /**
     * Packed 0xRRGGBB, split into r=255, g=215, b=0 before drawing.
     */
    private static final int GOLD_RGB = 0xFFD700;
    /**
     * Alpha drops linearly from 220 to 0 across this final window.
     */
    private static final long FADE_TAIL_MILLIS = 1000L;
    /**
     * A concurrent map lets mark and clear run while the render pass iterates and removes entries,
     * without a ConcurrentModificationException.
     */
    private static final Map<BlockPos, Long> MARKERS = new ConcurrentHashMap<>();

    private SketchbookCornerRenderer() {}

    public static void mark(BlockPos pos, long ttlMillis) {
        // The key is made immutable so later changes to a mutable position cannot alter it;
        // re-marking the same block resets its expiry, and the TTL is floored at 100 ms.
        MARKERS.put(pos.immutable(),
                System.currentTimeMillis() + Math.max(100L, ttlMillis));
    }

    public static void clear() { MARKERS.clear(); }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        // Early exit before reading the clock or touching render buffers.
        if (MARKERS.isEmpty()) return;
        long now = System.currentTimeMillis();

        // Prune expired entries.
        Iterator<Map.Entry<BlockPos, Long>> it = MARKERS.entrySet().iterator();
        while (it.hasNext()) {
            // An entry whose expiry equals now survives the prune but gets alpha 0, which
            // drawCornerBracket then skips.
            if (it.next().getValue() < now) it.remove();
        }
        // Pruning may have emptied the map, so it is checked again before a buffer is fetched.
        if (MARKERS.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // drawCornerBracket subtracts this camera position for each marker to build
        // camera-relative vertices.
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderTypes.LINES);

        int r = (GOLD_RGB >> 16) & 0xFF;
        int g = (GOLD_RGB >> 8) & 0xFF;
        int b = GOLD_RGB & 0xFF;
        for (Map.Entry<BlockPos, Long> entry : MARKERS.entrySet()) {
            long remaining = entry.getValue() - now;
            int alpha;
            // For example, 400 ms left gives (int)(220*400/1000)=88, while anything above 1000 ms
            // stays at 220.
            if (remaining > FADE_TAIL_MILLIS) alpha = 220;
            else alpha = (int) (220.0 * Math.max(0.0, remaining) / FADE_TAIL_MILLIS);
            drawCornerBracket(vc, pose, cam, entry.getKey(), r, g, b, alpha);
        }
        // Ends the LINES batch so the brackets are drawn in this stage.
        buffers.endBatch(RenderTypes.LINES);
    }

    /** Draws small brackets at the four top corners of the marked block. */
    private static void drawCornerBracket(VertexConsumer vc, PoseStack pose, Vec3 cam,
                                          BlockPos pos, int r, int g, int b, int alpha) {
        // Fully faded markers emit no vertices.
        if (alpha <= 0) return;
        pose.pushPose();
        // Moves the origin to the block's minimum corner, 0.02 higher, so brackets drawn at local
        // y 1.0 sit just above the top face.
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y + 0.02, pos.getZ() - cam.z);
        Matrix4f matrix = pose.last().pose();
        Matrix3f normal = pose.last().normal();

        float t = 0.25f; // bracket leg length (blocks)
        // Top-face height in block-local units.
        float y = 1.0f;
        // Corner (0,0): legs along x and z.
        line(vc, matrix, normal, 0, y, 0, t, y, 0, r, g, b, alpha);
        line(vc, matrix, normal, 0, y, 0, 0, y, t, r, g, b, alpha);
        // Corner (1,0).
        line(vc, matrix, normal, 1 - t, y, 0, 1, y, 0, r, g, b, alpha);
        line(vc, matrix, normal, 1, y, 0, 1, y, t, r, g, b, alpha);
        // Corners (0,1) and (1,1).
        line(vc, matrix, normal, 0, y, 1 - t, 0, y, 1, r, g, b, alpha);
        line(vc, matrix, normal, 0, y, 1, t, y, 1, r, g, b, alpha);
        line(vc, matrix, normal, 1 - t, y, 1, 1, y, 1, r, g, b, alpha);
        line(vc, matrix, normal, 1, y, 1 - t, 1, y, 1, r, g, b, alpha);
        pose.popPose();
    }

    /**
     * Emits one segment as two vertices that share a colour, a normal derived from the direction,
     * and line width 2.0.
     */
    private static void line(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             int r, int g, int b, int a) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment keeps a zero normal instead of dividing by zero.
        if (len > 0f) { dx /= len; dy /= len; dz /= len; }
        // The normal matrix keeps the normal consistent with any rotation in the pose.
        Vector3f n = new Vector3f(dx, dy, dz).mul(normal);
        vc.addVertex(matrix, x1, y1, z1).setColor(r, g, b, a).setNormal(n.x, n.y, n.z).setLineWidth(2.0f);
        vc.addVertex(matrix, x2, y2, z2).setColor(r, g, b, a).setNormal(n.x, n.y, n.z).setLineWidth(2.0f);
    }
}
