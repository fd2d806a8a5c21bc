/*
 * Draws zone outlines on the client using one shared static list. refresh builds that list from
 * the zone markers in the chunks around the player; the render-stage handler reads it each frame
 * and draws every box as twelve coloured line segments relative to the camera. Refreshing and
 * drawing run independently, so a toggled or moved zone only changes on screen after the next
 * refresh.
 */
package com.sylenix.npc.zone.client;

import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the wireframe box of every nearby zone marker whose "show zone" toggle is on.
 *
 * <p>{@link #refresh} (called from the client tick every 10 ticks) scans the loaded block
 * entities in the chunks around the player and caches each shown zone's box and colour; the
 * {@link RenderLevelStageEvent.AfterTranslucentBlocks} subscriber draws the cached boxes.
 */
public final class ZoneOutlineRenderer {
    /** Chunks scanned around the player's chunk in each direction. */
    private static final int SCAN_CHUNKS = 4;

    /**
     * The box is in world coordinates; argb packs the colour as 0xAARRGGBB.
     */
    private record Outline(AABB box, int argb) {}

    /** Replaced wholesale on each refresh, so the render thread never sees a half-built list. */
    private static volatile List<Outline> OUTLINES = List.of();

    private ZoneOutlineRenderer() {}

    public static void refresh(ClientLevel level, BlockPos playerPos) {
        List<Outline> found = new ArrayList<>();
        // Shifting right by 4 turns a block coordinate into its chunk coordinate, flooring for
        // negatives: x = 17 is chunk 1, x = -1 is chunk -1.
        int pcx = playerPos.getX() >> 4, pcz = playerPos.getZ() >> 4;
        // With SCAN_CHUNKS at 4, the scan covers a 9 by 9 square of 81 chunks centred on the
        // player's chunk.
        for (int cx = pcx - SCAN_CHUNKS; cx <= pcx + SCAN_CHUNKS; cx++) {
            for (int cz = pcz - SCAN_CHUNKS; cz <= pcz + SCAN_CHUNKS; cz++) {
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (be instanceof ZoneMarkerBlockEntity zm && zm.showZone()) {
                        found.add(new Outline(zm.zoneAabb(), zm.zoneOutlineColor()));
                    }
                }
            }
        }
        // OUTLINES is written only here, as one immutable copy per refresh.
        OUTLINES = List.copyOf(found);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        // The volatile field is read once, so a refresh during the frame cannot swap the list
        // between the empty check and the loop.
        List<Outline> outlines = OUTLINES;
        if (outlines.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while no player exists.
        if (mc.player == null) return;

        // Vertices are positioned relative to this camera position.
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderTypes.LINES);
        for (Outline o : outlines) drawBox(vc, pose, cam, o.box(), o.argb());
        // Ending the LINES batch here flushes the boxes right after they are queued.
        buffers.endBatch(RenderTypes.LINES);
    }

    /** The twelve edges of the box, camera-relative. */
    private static void drawBox(VertexConsumer vc, PoseStack pose, Vec3 cam, AABB box, int argb) {
        // This unpacks the colour channels; 0xFF6B8E3A gives a=255, r=107, g=142, b=58.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        pose.pushPose();
        // The subtraction is done in double while coordinates are large. After it, each vertex is
        // only an offset between 0 and the box size, which fits a float without losing precision.
        pose.translate(box.minX - cam.x, box.minY - cam.y, box.minZ - cam.z);
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        // These are the box sizes, the far corner in the translated frame.
        float x = (float) (box.maxX - box.minX), y = (float) (box.maxY - box.minY), z = (float) (box.maxZ - box.minZ);
        // Bottom and top rings.
        for (float h : new float[] {0f, y}) {
            line(vc, m, n, 0, h, 0, x, h, 0, r, g, b, a);
            line(vc, m, n, x, h, 0, x, h, z, r, g, b, a);
            line(vc, m, n, x, h, z, 0, h, z, r, g, b, a);
            line(vc, m, n, 0, h, z, 0, h, 0, r, g, b, a);
        }
        // Uprights.
        line(vc, m, n, 0, 0, 0, 0, y, 0, r, g, b, a);
        line(vc, m, n, x, 0, 0, x, y, 0, r, g, b, a);
        line(vc, m, n, x, 0, z, x, y, z, r, g, b, a);
        line(vc, m, n, 0, 0, z, 0, y, z, r, g, b, a);
        pose.popPose();
    }

    private static void line(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             int r, int g, int b, int a) {
        // A line vertex's normal is its unit direction, passed through the pose's normal matrix. A
        // zero-length segment keeps a zero vector instead of dividing by zero.
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 0f) { dx /= len; dy /= len; dz /= len; }
        Vector3f nv = new Vector3f(dx, dy, dz).mul(normal);
        // Both ends share the colour, normal and a width of 2.
        vc.addVertex(matrix, x1, y1, z1).setColor(r, g, b, a).setNormal(nv.x, nv.y, nv.z).setLineWidth(2.0f);
        vc.addVertex(matrix, x2, y2, z2).setColor(r, g, b, a).setNormal(nv.x, nv.y, nv.z).setLineWidth(2.0f);
    }
}
