package com.sylenix.platform.client.render.ber;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/**
 * Base renderer for rigid-mesh block entities: meshes come from standalone baked model parts (see
 * {@link #submitMesh}), drawn after translating to the block's horizontal center and applying the
 * subclass's facing rotation. Per-frame data travels in {@link RigidMeshRenderState}.
 */
public abstract class RigidMeshBER<T extends BlockEntity, R extends RigidMeshRenderState> implements BlockEntityRenderer<T, R> {
    /**
     * One shared empty tint table, so submits pass no tint colors without allocating.
     */
    protected static final int[] EMPTY_TINTS = new int[0];

    protected final BlockEntityRendererProvider.Context context;

    protected RigidMeshBER(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    /**
     * Redeclared abstract so every subclass must fill its own state type.
     */
    @Override
    public abstract void extractRenderState(T blockEntity, R state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress);

    /** Submit mesh parts only; the pose is already centered and facing-rotated. */
    protected abstract void renderBodies(R state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector);

    /** Per-state rotation to facing-relative space (default none). */
    protected void applyFacing(R state, PoseStack poseStack) {}

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // Push and pop keep the centering and facing rotation from leaking into other renderers
        // sharing this PoseStack.
        poseStack.pushPose();
        // Centers on x and z only; y stays at the block floor, so meshes are authored centered
        // horizontally with y starting at the bottom.
        poseStack.translate(0.5f, 0f, 0.5f);
        // Rotation after translation pivots on the block's vertical center line; in the reverse
        // order the mesh would swing around the block corner.
        applyFacing(state, poseStack);
        renderBodies(state, poseStack, submitNodeCollector);
        poseStack.popPose();
    }

    /** Submit a baked standalone model through the block pipeline. Silent no-op when the model is absent. */
    protected final void submitMesh(StandaloneModelKey<BlockStateModelPart> key, R state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        ModelManager modelManager = Minecraft.getInstance().getModelManager();
        BlockStateModelPart part = modelManager.getStandaloneModel(key);
        // A missing model skips drawing rather than throwing.
        if (part == null) return;
        // Lighting comes from state.lightCoords captured at extraction.
        submitNodeCollector.submitMultiLayerBlockModel(poseStack, java.util.List.of(part), false, EMPTY_TINTS, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
    }
}
