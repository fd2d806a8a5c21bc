/*
 * Draws arrow overlays on each side of a pneumatic tube. For each of the six faces,
 * extractRenderState copies which arrow to show into the render state. submit then draws one
 * cached standalone model per non-null entry, rotated from the north-facing model toward that
 * face. The four arrow models are looked up from the model manager on the first submit and then
 * kept, and nothing is drawn until all four are found.
 */
package com.sylenix.pneumatic.client.render;

import com.sylenix.platform.block.PipeDirection;
import com.sylenix.pneumatic.block.PneumaticTubeBlock;
import com.sylenix.pneumatic.block.PneumaticTubeBlockEntity;
import com.sylenix.tier.t2_steam.client.render.PipeArrowModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Per-side arrow overlay for pneumatic tubes. Each side picks its arrow
 * from the tube BE's {@code direction(Direction)}.
 */
public final class PneumaticTubeArrowBlockRenderer
        implements BlockEntityRenderer<PneumaticTubeBlockEntity, PneumaticTubeArrowRenderState> {

    /**
     * Null until ensureModelsResolved finds them; once set they are never cleared.
     */
    private @Nullable BlockStateModelPart inputModel;
    private @Nullable BlockStateModelPart outputModel;
    private @Nullable BlockStateModelPart bidirModel;
    private @Nullable BlockStateModelPart disconnectedModel;

    public PneumaticTubeArrowBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        // Models are resolved lazily on first submit.
    }

    @Override
    public PneumaticTubeArrowRenderState createRenderState() {
        return new PneumaticTubeArrowRenderState();
    }

    @Override
    public void extractRenderState(PneumaticTubeBlockEntity be, PneumaticTubeArrowRenderState state,
                                    float partialTick, Vec3 cameraPos,
                                    ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        // Fills the base fields, including the lightCoords that submit passes to the draw call.
        BlockEntityRenderState.extractBase(be, state, damageOverlay);
        BlockState bs = be.getBlockState();
        // If the block is not a tube, connected stays false on every side, so only DISCONNECTED
        // arrows can show.
        PneumaticTubeBlock tube = (bs.getBlock() instanceof PneumaticTubeBlock t) ? t : null;
        for (Direction d : Direction.values()) {
            PipeDirection pd = be.direction(d);
            // Input/output arrows only show on sides whose connection property is set.
            boolean connected = tube != null && bs.getValue(tube.connectionProperty(d));
            // DISCONNECTED always shows, and INPUT_ONLY or OUTPUT_ONLY show only on a connected
            // side. Every other case, BIDIRECTIONAL included, becomes null and draws nothing.
            // Example: OUTPUT_ONLY on an unconnected side gives null.
            PipeDirection rendered = (pd == PipeDirection.DISCONNECTED)
                    ? PipeDirection.DISCONNECTED
                    : (connected && (pd == PipeDirection.INPUT_ONLY || pd == PipeDirection.OUTPUT_ONLY)
                            ? pd : null);
            // The array is indexed by ordinal so submit can read the same side back with
            // d.ordinal().
            state.dirs[d.ordinal()] = rendered;
        }
    }

    @Override
    public void submit(PneumaticTubeArrowRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        // Skips the whole tube while any model is missing, rather than drawing a partial set.
        if (!ensureModelsResolved()) return;
        for (Direction d : Direction.values()) {
            PipeDirection pd = state.dirs[d.ordinal()];
            if (pd == null) continue;
            BlockStateModelPart model = switch (pd) {
                case BIDIRECTIONAL -> bidirModel;
                case INPUT_ONLY -> inputModel;
                case OUTPUT_ONLY -> outputModel;
                case DISCONNECTED -> disconnectedModel;
            };
            if (model == null) continue;
            // Push and pop keep each side's rotation from carrying into the next side's pose.
            pose.pushPose();
            // Translating to the centre and back makes the rotation pivot on the block centre
            // rather than its corner, so the model stays inside its own cell.
            pose.translate(0.5f, 0.5f, 0.5f);
            pose.mulPose(rotationFor(d));
            pose.translate(-0.5f, -0.5f, -0.5f);
            collector.submitBlockModel(pose, RenderTypes.cutoutMovingBlock(),
                List.of(model), EMPTY_TINTS,
                state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    /** Rotation about the block centre that turns the NORTH-facing arrow toward {@code face}. */
    private static Quaternionf rotationFor(Direction face) {
        // Example: EAST turns -90 degrees about Y, while UP and DOWN tilt about X instead.
        return switch (face) {
            case NORTH -> Axis.YP.rotationDegrees(0f);
            case EAST -> Axis.YP.rotationDegrees(-90f);
            case SOUTH -> Axis.YP.rotationDegrees(180f);
            case WEST -> Axis.YP.rotationDegrees(90f);
            case UP -> Axis.XP.rotationDegrees(90f);
            case DOWN -> Axis.XP.rotationDegrees(-90f);
        };
    }

    private boolean ensureModelsResolved() {
        // Fast path once all four models are cached.
        if (inputModel != null && outputModel != null && bidirModel != null && disconnectedModel != null) return true;
        ModelManager manager = Minecraft.getInstance().getModelManager();
        // resolve keeps any model that is already cached, so later attempts query only the ones
        // still missing.
        inputModel = resolve(manager, PipeArrowModels.INPUT, inputModel);
        outputModel = resolve(manager, PipeArrowModels.OUTPUT, outputModel);
        bidirModel = resolve(manager, PipeArrowModels.BIDIRECTIONAL, bidirModel);
        disconnectedModel = resolve(manager, PipeArrowModels.DISCONNECTED, disconnectedModel);
        return inputModel != null && outputModel != null && bidirModel != null && disconnectedModel != null;
    }

    private static @Nullable BlockStateModelPart resolve(ModelManager manager,
                                                          StandaloneModelKey<BlockStateModelPart> key,
                                                          @Nullable BlockStateModelPart cached) {
        return cached != null ? cached : manager.getStandaloneModel(key);
    }

    /**
     * One shared zero-length array avoids allocating a tint array on every draw call.
     */
    private static final int[] EMPTY_TINTS = new int[0];

    /** Arrows render within 32 blocks. */
    public int getViewDistance() { return 32; }
}
