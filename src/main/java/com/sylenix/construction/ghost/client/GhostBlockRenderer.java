/*
 * Draws each active ghost projection as tinted translucent block meshes after the world's
 * translucent blocks. Every frame it reads the shared projection registry and, for each
 * projection, its fade counters and Z-layer predicate. It then walks the blueprint entries and, in
 * order, culls by distance, filters by layer, skips dispelled cells and tints each block by
 * comparing it with the live world block. Fading cells get a scaled alpha, and cached quads are
 * emitted with one reused QuadInstance. All quads go into the GHOST buffer, which is flushed once
 * per frame.
 */
package com.sylenix.construction.ghost.client;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.construction.ghost.GhostState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Translucent tinted ghost rendering. Hooks
 * {@link RenderLevelStageEvent.AfterTranslucentBlocks} so our alpha-blended
 * quads composite on top of the world geometry. Block models are baked once
 * to a {@link BakedQuad} cache keyed by {@link BlockState} and emitted at
 * frame render with a per-block ARGB tint from {@link GhostState}.
 */
public final class GhostBlockRenderer {

    /** Hard cap on render distance from the player. Beyond this the ghost is
     *  culled — saves vertex work on large projections. */
    private static final int RENDER_RADIUS = 32;
    /**
     * The limit is a squared distance so the per-block test needs no square root: 32 × 32 = 1024.
     */
    private static final int RENDER_RADIUS_SQ = RENDER_RADIUS * RENDER_RADIUS;

    /** Below this alpha the ghost is invisible anyway; skipping saves the mesh
     *  fetch + N vertex writes per cell. Useful for fully-dispelled / faded
     *  state. */
    private static final int MIN_VISIBLE_ALPHA = 0x04;

    private GhostBlockRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        ClientGhostProjections projections = ClientGhostProjections.instance();
        if (!projections.activeProjections().iterator().hasNext()) return;

        ClientLevel level = mc.level;
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(SylenixConstructionRenderTypes.GHOST);

        // One QuadInstance serves every block in the frame. Light and overlay are set once here,
        // and only the colour is changed per cell.
        QuadInstance qi = new QuadInstance();
        qi.setLightCoords(0xF000F0);   // full-bright ghosts; blueprint preview
        qi.setOverlayCoords(OverlayTexture.NO_OVERLAY);

        // Culling measures from the player's block position, while the translation below uses the
        // exact camera position. In third person the two can differ.
        BlockPos cameraBlockPos = mc.player.blockPosition();

        GhostMeshCache cache = GhostMeshCache.instance();

        for (GhostProjection proj : projections.activeProjections()) {
            renderProjection(proj, level, cam, cameraBlockPos, pose, vc, qi,
                    cache, projections.fadingFor(proj.id()),
                    BlueprintZLayerFilter.allowPredicate(proj));
        }

        // Flushing here makes the ghost quads draw within this render stage instead of waiting for
        // a later batch.
        buffers.endBatch(SylenixConstructionRenderTypes.GHOST);
    }

    private static void renderProjection(
            GhostProjection proj,
            ClientLevel level,
            Vec3 cam,
            BlockPos cameraBlockPos,
            PoseStack pose,
            VertexConsumer vc,
            QuadInstance qi,
            GhostMeshCache cache,
            Map<BlockPos, Integer> fading,
            IntPredicate zLayerAllow) {
        for (BlueprintData.Entry entry : proj.blueprint().blocks()) {
            BlockPos worldPos = proj.toWorldPos(entry.pos());
            int dx = worldPos.getX() - cameraBlockPos.getX();
            int dy = worldPos.getY() - cameraBlockPos.getY();
            int dz = worldPos.getZ() - cameraBlockPos.getZ();
            // For a cell offset (20, 20, 10), the squared distance is 400 + 400 + 100 = 900 ≤
            // 1024, so it renders. For (25, 20, 0) it is 1025, so it is culled.
            if (dx * dx + dy * dy + dz * dz > RENDER_RADIUS_SQ) continue;
            // The predicate receives the blueprint-local Y, so layer 0 is the blueprint's bottom
            // wherever the projection is anchored.
            if (!zLayerAllow.test(entry.pos().getY())) continue;
            if (proj.dispelledPositions().contains(entry.pos())) continue;

            // The tint depends on what currently stands at this world position, so a cell's colour
            // can change as the player builds.
            BlockState actualInWorld = level.getBlockState(worldPos);
            GhostState ghostState = GhostState.compute(entry, actualInWorld);
            int argb = ghostState.argb();

            Integer fadingTicks = fading.get(entry.pos());
            if (fadingTicks != null) {
                int baseAlpha = (argb >>> 24) & 0xFF;
                // Multiplying before dividing keeps integer precision. With a base alpha of 128
                // and 5 of 10 ticks left, the alpha is 128 × 5 / 10 = 64.
                int fadeAlpha = baseAlpha * fadingTicks / ClientGhostProjections.FADE_TICKS;
                argb = (argb & 0x00FFFFFF) | (fadeAlpha << 24);
            }

            // With a base alpha of 30 and one tick left, the fade gives 30 × 1 / 10 = 3, which is
            // below 4. The cell is skipped before any mesh lookup.
            if ((argb >>> 24) < MIN_VISIBLE_ALPHA) continue;

            List<BakedQuad> mesh = cache.mesh(entry.state());
            // A state whose model yields no quads has nothing to draw.
            if (mesh.isEmpty()) continue;

            // Push and pop keep each block's translation from carrying over to the next block.
            pose.pushPose();
            // Offsets are taken relative to the camera before the cast to float, so they stay
            // small and keep their precision far from the world origin.
            pose.translate(
                    (float) (worldPos.getX() - cam.x),
                    (float) (worldPos.getY() - cam.y),
                    (float) (worldPos.getZ() - cam.z));
            qi.setColor(argb);
            PoseStack.Pose last = pose.last();
            for (BakedQuad quad : mesh) {
                vc.putBakedQuad(last, quad, qi);
            }
            pose.popPose();
        }
    }

}
