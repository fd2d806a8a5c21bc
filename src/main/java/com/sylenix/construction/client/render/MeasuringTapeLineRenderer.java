/*
 * Keeps a lock-guarded list of gold Measuring Tape markers and draws them each frame after
 * translucent blocks. mark appends an entry with an absolute expiry time, and clear empties the
 * list. The render subscriber first prunes expired entries. It then draws either a dotted line
 * between two block centres or a cross above a single block, fading alpha to zero over the last
 * second. mark, clear and the render handler all lock the class monitor before touching the list.
 */
package com.sylenix.construction.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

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
 * Temporary Measuring Tape markers in the world. Each entry expires after its
 * time-to-live and fades out during its last second.
 *
 * <p>Rendering is a dotted line between the two points (if both are present)
 * or a small floating cross at the single point.
 */
public final class MeasuringTapeLineRenderer {
    /**
     * Packed 0xRRGGBB; onRenderLevel splits it into r=255, g=215, b=0.
     */
    private static final int GOLD_RGB = 0xFFD700;
    /**
     * Alpha falls linearly from 220 to 0 across this window; for example, 500 ms left gives alpha
     * 110.
     */
    private static final long FADE_TAIL_MILLIS = 1000L;
    private static final float SEGMENT = 0.4f;   // dotted segment length (blocks)
    /**
     * Spacing between dots, so each dot-plus-gap cycle spans 0.6 blocks along the line.
     */
    private static final float GAP = 0.2f;

    /**
     * b is empty for a single-point marker; expiresAt is an absolute System.currentTimeMillis
     * timestamp.
     */
    private record Entry(BlockPos a, Optional<BlockPos> b, long expiresAt) {}

    /**
     * Plain ArrayList guarded by the class monitor, which every reader and writer locks.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    private MeasuringTapeLineRenderer() {}

    /**
     * The TTL is floored at 100 ms, so zero or negative values still show the marker briefly;
     * marking the same points twice keeps two separate entries.
     */
    public static synchronized void mark(BlockPos a, Optional<BlockPos> b, long ttlMillis) {
        ENTRIES.add(new Entry(a, b, System.currentTimeMillis() + Math.max(100L, ttlMillis)));
    }

    public static synchronized void clear() { ENTRIES.clear(); }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        // One timestamp serves both pruning and fading, so no entry that survives the prune has
        // negative remaining time this frame.
        long now = System.currentTimeMillis();
        synchronized (MeasuringTapeLineRenderer.class) {
            Iterator<Entry> it = ENTRIES.iterator();
            while (it.hasNext()) if (it.next().expiresAt < now) it.remove();
            // Returning here releases the lock, and no render buffer is fetched when nothing is
            // left.
            if (ENTRIES.isEmpty()) return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Read once so every marker this frame is offset by the same camera position.
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderTypes.LINES);

        int r = (GOLD_RGB >> 16) & 0xFF;
        int g = (GOLD_RGB >> 8) & 0xFF;
        int b = GOLD_RGB & 0xFF;

        // The lock is taken again because mark or clear may change the list between the prune and
        // the draw.
        synchronized (MeasuringTapeLineRenderer.class) {
            for (Entry entry : ENTRIES) {
                long remaining = entry.expiresAt - now;
                int alpha;
                // Full alpha until the last second, then linear: 250 ms remaining gives
                // (int)(220*250/1000)=55.
                if (remaining > FADE_TAIL_MILLIS) alpha = 220;
                else alpha = (int) (220.0 * Math.max(0.0, remaining) / (double) FADE_TAIL_MILLIS);
                // Entries at exactly zero remaining, or too faint to round above zero, emit no
                // vertices.
                if (alpha <= 0) continue;
                if (entry.b.isPresent()) drawDottedLine(vc, pose, cam, entry.a, entry.b.get(), r, g, b, alpha);
                else drawPointMarker(vc, pose, cam, entry.a, r, g, b, alpha);
            }
        }
        // Ends the LINES batch so the vertices built above are drawn in this stage.
        buffers.endBatch(RenderTypes.LINES);
    }

    private static void drawDottedLine(VertexConsumer vc, PoseStack pose, Vec3 cam,
                                       BlockPos a, BlockPos b,
                                       int r, int g, int blue, int alpha) {
        // Both ends are moved to block centres, so a line between adjacent blocks is exactly 1
        // block long.
        float ax = a.getX() + 0.5f, ay = a.getY() + 0.5f, az = a.getZ() + 0.5f;
        float bx = b.getX() + 0.5f, by = b.getY() + 0.5f, bz = b.getZ() + 0.5f;
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Identical endpoints give zero length; returning avoids dividing by it when building the
        // unit vector.
        if (length <= 0.001f) return;
        float ux = dx / length, uy = dy / length, uz = dz / length;

        pose.pushPose();
        // Shifts world coordinates into camera-relative space; the push/pop pair keeps this offset
        // from leaking into later rendering.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = pose.last().pose();
        Matrix3f normal = pose.last().normal();

        // Walks the line in dot-plus-gap steps: for length 1.0 this draws 0–0.4 and 0.6–1.0, then
        // t reaches 1.2 and the loop stops.
        float t = 0f;
        while (t < length) {
            // The final dot is clipped at the endpoint so the line never overshoots b.
            float tEnd = Math.min(t + SEGMENT, length);
            line(vc, matrix, normal,
                    ax + ux * t, ay + uy * t, az + uz * t,
                    ax + ux * tEnd, ay + uy * tEnd, az + uz * tEnd,
                    r, g, blue, alpha);
            t = tEnd + GAP;
        }
        pose.popPose();
    }

    private static void drawPointMarker(VertexConsumer vc, PoseStack pose, Vec3 cam,
                                        BlockPos pos, int r, int g, int blue, int alpha) {
        // Tiny cross just above the top face of the marked block.
        pose.pushPose();
        // Origin moves to the block's minimum corner, raised by 0.02 so the cross floats just
        // above the top face.
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y + 0.02, pos.getZ() - cam.z);
        Matrix4f matrix = pose.last().pose();
        Matrix3f normal = pose.last().normal();
        float y = 1.0f;
        // Two 0.4-block strokes that cross at the face centre (0.5, 0.5), one along x and one
        // along z.
        line(vc, matrix, normal, 0.3f, y, 0.5f, 0.7f, y, 0.5f, r, g, blue, alpha);
        line(vc, matrix, normal, 0.5f, y, 0.3f, 0.5f, y, 0.7f, r, g, blue, alpha);
        pose.popPose();
    }

    private static void line(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             int r, int g, int b, int a) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The direction is normalised for use as the line normal; a zero-length segment keeps a
        // zero vector instead of dividing by zero.
        if (len > 0f) { dx /= len; dy /= len; dz /= len; }
        // Multiplying by the pose's normal matrix makes the normal follow any rotation in the
        // pose.
        Vector3f n = new Vector3f(dx, dy, dz).mul(normal);
        vc.addVertex(matrix, x1, y1, z1).setColor(r, g, b, a).setNormal(n.x, n.y, n.z).setLineWidth(2.0f);
        vc.addVertex(matrix, x2, y2, z2).setColor(r, g, b, a).setNormal(n.x, n.y, n.z).setLineWidth(2.0f);
    }
}
