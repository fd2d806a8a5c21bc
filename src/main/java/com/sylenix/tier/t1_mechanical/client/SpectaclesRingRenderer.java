package com.sylenix.tier.t1_mechanical.client;

import com.sylenix.compat.curios.CuriosCompat;
import com.sylenix.energy.rotational.capability.IDisagreementAware;
import com.sylenix.platform.registry.SylenixBlockTags;
import com.sylenix.tier.t1_mechanical.tools.Chalkable;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.client.RingPathAToggleKeybind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Spectacles-worn ring renderer.
 * <p>
 * While the player is wearing {@link EngineersToolkit#ENGINEERS_SPECTACLES} or
 * {@link com.sylenix.tier.t2_steam.Tier2Steam#T2_BRASS_SPECTACLES T2 Brass Spectacles} and the ring
 * toggle is enabled, draws a colored square above each {@code PRY_BAR_BLOCK} target block. Blocks in
 * disagreement get a red ring, chalked blocks a ring in their chalk color, and the rest a "?" glyph.
 * With Brass Spectacles, adjacent same-color chalked blocks are additionally joined by a line.
 * Up to 256 blocks are scanned around the player's feet; targets beyond 8 blocks fade out,
 * and those beyond 16 blocks are skipped.
 */
public final class SpectaclesRingRenderer {

    /** Horizontal scan radius (blocks). */
    private static final int RANGE_XZ = 16;
    /** Vertical scan radius (blocks, total range = {@code 2x}). */
    private static final int RANGE_Y = 8;
    /**
     * Compared against squared offsets from the player's block, so no square root is needed per
     * block. 64 is 8 squared and 256 is 16 squared.
     */
    private static final double FADE_START_SQ = 64.0;   // 8 blocks
    private static final double FADE_END_SQ   = 256.0;  // 16 blocks (hard cutoff)
    /** Maximum number of target blocks drawn per frame. */
    private static final int    MAX_BLOCKS_PER_FRAME = 256;
    /** Scale of the "?" glyph. */
    private static final float  GLYPH_SCALE          = 0.025f;

    /** Ring color for blocks in disagreement. */
    private static final int DISAGREEMENT_RING_RGB = 0xFF3030;

    /**
     * Holds only static event handlers and helpers, so it is never instantiated.
     */
    private SpectaclesRingRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        Minecraft mc = Minecraft.getInstance();
        // No player or level exists before a world is joined, so there is nothing to scan.
        if (mc.player == null || mc.level == null) return;

        boolean t1Worn = CuriosCompat.isWorn(mc.player, EngineersToolkit.ENGINEERS_SPECTACLES.get());
        boolean t2Worn = CuriosCompat.isWorn(mc.player, Tier2Steam.T2_BRASS_SPECTACLES.get());
        if (!t1Worn && !t2Worn) return;
        if (!RingPathAToggleKeybind.isEnabled()) return;

        ClientLevel level = mc.level;
        Player player = mc.player;
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        Quaternionf cameraOrientation = event.getLevelRenderState().cameraRenderState.orientation;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // Rings share this LINES buffer. It is flushed after the scan, before the connection pass
        // asks for the same type again.
        VertexConsumer vc = buffers.getBuffer(RenderTypes.LINES);

        // One mutable position is reused for the whole scan, so anything kept past an iteration
        // must be copied with immutable().
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int playerX = player.getBlockX();
        int playerY = player.getBlockY();
        int playerZ = player.getBlockZ();

        int rendered = 0;

        List<BlockPos> untagged = new ArrayList<>();       // neither chalked nor in disagreement
        List<Integer> untaggedAlpha = new ArrayList<>();
        // Chalked positions and colors, used for connection lines (Brass only).
        java.util.Map<BlockPos, DyeColor> chalkCache = t2Worn ? new java.util.HashMap<>() : null;

        // The cap counts every target, glyph candidates included, and the loops run x first. Once
        // 256 targets are found, the remaining columns are skipped whatever their distance.
        for (int dx = -RANGE_XZ; dx <= RANGE_XZ && rendered < MAX_BLOCKS_PER_FRAME; dx++) {
            for (int dz = -RANGE_XZ; dz <= RANGE_XZ && rendered < MAX_BLOCKS_PER_FRAME; dz++) {
                for (int dy = -RANGE_Y; dy <= RANGE_Y && rendered < MAX_BLOCKS_PER_FRAME; dy++) {
                    cursor.set(playerX + dx, playerY + dy, playerZ + dz);
                    BlockState state = level.getBlockState(cursor);
                    if (!state.is(SylenixBlockTags.PRY_BAR_BLOCK)) continue;

                    // Distance is measured from the player's block, not the camera, so moving the
                    // camera does not change which blocks are shown or how they fade.
                    double distSq = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                    // The scan box reaches further at its corners, where (16, 8, 16) gives 576.
                    // This check trims the visible region to a radius of 16 instead of the whole
                    // box.
                    if (distSq > FADE_END_SQ) continue;

                    int alpha = alphaFor(distSq);
                    BlockEntity be = level.getBlockEntity(cursor);

                    // Color priority:
                    //   1. Disagreement -> DISAGREEMENT_RING_RGB.
                    //   2. Chalked block -> the chalk's DyeColor.
                    //   3. Otherwise -> no ring; collected for "?" glyph rendering.
                    boolean disagreement = be instanceof com.sylenix.energy.rotational.capability
                            .IDisagreementAware da && da.isInDisagreement();
                    // Disagreement takes precedence. A chalked block in disagreement gets the red
                    // ring and stays out of chalkCache, so no connection lines reach it.
                    java.util.Optional<DyeColor> chalk = chalkOf(be);

                    if (disagreement) {
                        drawRing(vc, pose, cam, cursor, DISAGREEMENT_RING_RGB, alpha);
                    } else if (chalk.isPresent()) {
                        drawRing(vc, pose, cam, cursor, chalk.get().getTextureDiffuseColor(), alpha);
                        // Only filled while Brass Spectacles are worn, since only they draw
                        // connection lines.
                        if (chalkCache != null) chalkCache.put(cursor.immutable(), chalk.get());
                    } else {
                        untagged.add(cursor.immutable());
                        untaggedAlpha.add(alpha);
                    }
                    rendered++;
                }
            }
        }
        // Rings are submitted here, before the connection lines and glyphs are added.
        buffers.endBatch(RenderTypes.LINES);

        // Connection lines between adjacent same-color chalked blocks (Brass Spectacles only).
        if (chalkCache != null && !chalkCache.isEmpty()) {
            renderConnectionLines(buffers, pose, cam, chalkCache);
        }

        // "?" glyphs above untagged Pry Bar Blocks.
        if (!untagged.isEmpty()) {
            net.minecraft.client.gui.Font font = mc.font;
            for (int i = 0; i < untagged.size(); i++) {
                drawQuestionMark(font, pose, cam, cameraOrientation, buffers, untagged.get(i), untaggedAlpha.get(i));
            }
            // The no-argument form flushes every pending render type, including the text types the
            // glyphs were written to.
            buffers.endBatch();
        }
    }

    /**
     * Returns the chalk color tagged on {@code be} via {@link Chalkable#getChalkColor()}.
     * Empty when {@code be} is not chalkable.
     */
    private static java.util.Optional<DyeColor> chalkOf(BlockEntity be) {
        if (be instanceof Chalkable c) return c.getChalkColor();
        return java.util.Optional.empty();
    }

    /**
     * Connects chalked blocks to face-adjacent chalked blocks of the same color with a line.
     *
     * @param cache chalked positions and their colors, collected during the scan.
     */
    private static void renderConnectionLines(MultiBufferSource.BufferSource buffers, PoseStack pose,
                                              Vec3 cam, java.util.Map<BlockPos, DyeColor> cache) {
        VertexConsumer vc = buffers.getBuffer(RenderTypes.LINES);
        java.util.Set<Long> visitedEdges = new java.util.HashSet<>();
        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();

        for (java.util.Map.Entry<BlockPos, DyeColor> entry : cache.entrySet()) {
            BlockPos pos = entry.getKey();
            DyeColor color = entry.getValue();
            int rgb = color.getTextureDiffuseColor();

            for (Direction dir : Direction.values()) {
                neighbor.setWithOffset(pos, dir);
                // The mutable neighbor works as a lookup key because BlockPos equality is by
                // coordinates. A position absent from the cache yields null, which never matches a
                // color.
                DyeColor neighborColor = cache.get(neighbor);
                if (neighborColor != color) continue;

                // Each edge is found from both ends; draw it only once.
                long edgeKey = edgeKey(pos, neighbor);
                if (!visitedEdges.add(edgeKey)) continue;

                drawConnectionLine(vc, pose, cam, pos, neighbor.immutable(), rgb);
            }
        }
        buffers.endBatch(RenderTypes.LINES);
    }

    /** Order-independent packed key for a pair of block positions, so the same edge seen from
     *  either end yields the same key. */
    private static long edgeKey(BlockPos a, BlockPos b) {
        long la = a.asLong();
        long lb = b.asLong();
        // Whichever packed position is smaller is always the multiplied one, so swapping a and b
        // gives the same key.
        return la <= lb ? la * 0x9E3779B97F4A7C15L ^ lb : lb * 0x9E3779B97F4A7C15L ^ la;
    }

    /** Single line between the top-face centers of {@code a} and {@code b}, at the height of
     *  {@link #drawRing}'s ring. */
    private static void drawConnectionLine(VertexConsumer vc, PoseStack pose, Vec3 cam,
                                           BlockPos a, BlockPos b, int rgb) {
        pose.pushPose();
        // Endpoints are passed in world coordinates, so the camera offset goes on the pose rather
        // than on each point.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = pose.last().pose();
        Matrix3f normal = pose.last().normal();
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >>  8) & 0xFF;
        int bl = rgb & 0xFF;
        // 1.04 matches the ring height in drawRing, so lines sit at ring level. Alpha is a fixed
        // 200 and does not fade with distance.
        line(vc, matrix, normal,
                a.getX() + 0.5f, a.getY() + 1.04f, a.getZ() + 0.5f,
                b.getX() + 0.5f, b.getY() + 1.04f, b.getZ() + 0.5f,
                r, g, bl, 200);
        pose.popPose();
    }

    /** Linear fade: full at <= FADE_START_SQ, ramping down to 40% at >= FADE_END_SQ. */
    private static int alphaFor(double distSq) {
        if (distSq <= FADE_START_SQ) return 0xFF;
        // Example: distSq 160 gives t = 96 / 192 = 0.5, so alpha is 1 - 0.3 = 0.7, returned as 178
        // after truncation. distSq 256 gives 102.
        double t = (distSq - FADE_START_SQ) / (FADE_END_SQ - FADE_START_SQ);
        // The caller already skips distSq above FADE_END_SQ. The clamp keeps the minimum at 102
        // for any larger input.
        if (t > 1d) t = 1d;
        double alpha = 1d - 0.6d * t;  // 255 -> 102
        return (int) (alpha * 255d);
    }

    /**
     * Draws a square outline of the block's footprint, slightly above its top face.
     */
    private static void drawRing(VertexConsumer vc, PoseStack pose, Vec3 cam,
                                  BlockPos pos, int rgb, int alpha) {
        pose.pushPose();
        // The extra 0.04 lifts the ring just clear of the top face so it does not coincide with
        // the block's surface.
        pose.translate(
                pos.getX() - cam.x,
                pos.getY() - cam.y + 1.04,
                pos.getZ() - cam.z);
        Matrix4f matrix = pose.last().pose();
        Matrix3f normal = pose.last().normal();
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;

        // Four edges forming a closed square loop.
        line(vc, matrix, normal, 0f, 0f, 0f, 1f, 0f, 0f, r, g, b, alpha);
        line(vc, matrix, normal, 1f, 0f, 0f, 1f, 0f, 1f, r, g, b, alpha);
        line(vc, matrix, normal, 1f, 0f, 1f, 0f, 0f, 1f, r, g, b, alpha);
        line(vc, matrix, normal, 0f, 0f, 1f, 0f, 0f, 0f, r, g, b, alpha);

        pose.popPose();
    }

    /** Draws a camera-facing "?" glyph above an untagged block using {@code Font.drawInBatch}. */
    private static void drawQuestionMark(net.minecraft.client.gui.Font font, PoseStack pose, Vec3 cam,
                                         Quaternionf cameraOrientation, MultiBufferSource buffers,
                                         BlockPos pos, int alpha) {
        pose.pushPose();
        pose.translate(
                pos.getX() + 0.5 - cam.x,
                pos.getY() + 1.40 - cam.y,          // above the cube top so it doesn't overlap the ring
                pos.getZ() + 0.5 - cam.z);
        // Billboard toward the camera; negative X/Y scale flips the text upright.
        com.mojang.blaze3d.vertex.PoseStack txtPose = pose;
        txtPose.mulPose(cameraOrientation);
        txtPose.scale(-GLYPH_SCALE, -GLYPH_SCALE, GLYPH_SCALE);
        Matrix4f matrix = txtPose.last().pose();
        // alpha is 0..255 from alphaFor and goes in the top byte of an ARGB color.
        int color = (alpha << 24) | 0xFFFFFF;       // white with the faded alpha
        // Starting half the glyph width to the left centers it over the block.
        float halfWidth = font.width("?") / 2f;
        // true adds a drop shadow. A background color of 0 and full-bright light keep the glyph
        // readable in dark areas.
        font.drawInBatch("?", -halfWidth, 0f, color, true, matrix, buffers,
                net.minecraft.client.gui.Font.DisplayMode.NORMAL,
                0, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
        pose.popPose();
    }

    /** Emits one line segment with a per-vertex normal derived from the line direction. */
    private static void line(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                              float x1, float y1, float z1,
                              float x2, float y2, float z2,
                              int r, int g, int b, int a) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment keeps a zero direction instead of dividing by zero.
        if (len > 0f) { dx /= len; dy /= len; dz /= len; }
        // The LINES type takes a normal per vertex. Here it is the line direction run through the
        // pose's normal matrix.
        Vector3f n = new Vector3f(dx, dy, dz).mul(normal);

        vc.addVertex(matrix, x1, y1, z1)
          .setColor(r, g, b, a)
          .setNormal(n.x, n.y, n.z)
          .setLineWidth(2f);
        vc.addVertex(matrix, x2, y2, z2)
          .setColor(r, g, b, a)
          .setNormal(n.x, n.y, n.z)
          .setLineWidth(2f);
    }
}
