/*
 * Draws a decal on each face of a brass pipe to show that face's flow mode. extractRenderState
 * combines the block entity's PipeDirection for each of the six faces with the block's connection
 * properties and stores one choice per face in the render state's dirs array, indexed by Direction
 * ordinal. submit reads that array, fetches four standalone decal models on first use, caches them
 * in fields shared by every pipe this renderer draws, and draws each chosen model rotated onto its
 * face.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.platform.block.PipeDirection;
import com.sylenix.tier.t2_steam.block.BrassPipeBlock;
import com.sylenix.tier.t2_steam.block.BrassPipeBlockEntity;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Renders per-direction decals on a {@link BrassPipeBlockEntity}:
 *
 * <ul>
 *   <li>{@code INPUT_ONLY} / {@code OUTPUT_ONLY} — an input or output arrow on
 *       connected faces;</li>
 *   <li>{@code DISCONNECTED} — a disconnected marker, shown regardless of the
 *       block-level connection.</li>
 * </ul>
 */
public final class PipeArrowBlockRenderer
        implements BlockEntityRenderer<BrassPipeBlockEntity, PipeArrowRenderState> {

    /**
     * Cached standalone models. Each stays null until ensureModelsResolved finds it and is never
     * reset once set.
     */
    private @Nullable BlockStateModelPart inputModel;
    private @Nullable BlockStateModelPart outputModel;
    private @Nullable BlockStateModelPart bidirModel;
    private @Nullable BlockStateModelPart disconnectedModel;

    /**
     * The context is not kept; the decal models are fetched later from the client's ModelManager
     * instead.
     */
    public PipeArrowBlockRenderer(BlockEntityRendererProvider.Context ctx) { }

    @Override
    public PipeArrowRenderState createRenderState() { return new PipeArrowRenderState(); }

    @Override
    public void extractRenderState(BrassPipeBlockEntity be, PipeArrowRenderState state,
                                   float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderState.extractBase(be, state, crumblingOverlay);
        BlockState bs = be.getBlockState();
        // If the block is not a BrassPipeBlock, pipe is null and every face counts as unconnected,
        // so only DISCONNECTED faces get a decal.
        BrassPipeBlock pipe = bs.getBlock() instanceof BrassPipeBlock p ? p : null;
        for (Direction d : Direction.values()) {
            PipeDirection pd = be.direction(d);
            // Arrows are only drawn on faces that are connected at the block level.
            boolean connected = pipe != null && bs.getValue(pipe.connectionProperty(d));
            PipeDirection rendered;
            // DISCONNECTED wins over everything. Otherwise an unconnected face gets null, a
            // connected INPUT_ONLY or OUTPUT_ONLY face keeps its mode, and any other value,
            // including BIDIRECTIONAL or null, becomes null. Example: OUTPUT_ONLY on a connected
            // east face stores OUTPUT_ONLY; on an unconnected face it stores null.
            if (pd == PipeDirection.DISCONNECTED) {
                rendered = PipeDirection.DISCONNECTED;  // always visible
            } else if (!connected) {
                rendered = null;                        // no arrow on dead faces
            } else if (pd == PipeDirection.INPUT_ONLY || pd == PipeDirection.OUTPUT_ONLY) {
                rendered = pd;
            } else {
                rendered = null;                        // bidirectional faces get no decal
            }
            // Every slot is rewritten each frame, so a face whose decal went away is cleared
            // rather than keeping an old value.
            state.dirs[d.ordinal()] = rendered;
        }
    }

    @Override
    public void submit(PipeArrowRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        // If any of the four models is still missing, nothing is drawn this frame, and the lookup
        // is tried again on the next call.
        if (!ensureModelsResolved()) return;

        for (Direction d : Direction.values()) {
            PipeDirection pd = state.dirs[d.ordinal()];
            if (pd == null) continue;
            BlockStateModelPart model = switch (pd) {
                case INPUT_ONLY    -> inputModel;
                case OUTPUT_ONLY   -> outputModel;
                case BIDIRECTIONAL -> bidirModel;
                case DISCONNECTED  -> disconnectedModel;
            };
            if (model == null) continue;

            // Pushing and popping per face keeps one face's rotation from piling onto the next
            // face's transform.
            pose.pushPose();
            // Per-face rotation about the block centre.
            pose.translate(0.5f, 0.5f, 0.5f);
            // Translating to the centre, rotating, then translating back turns the model about
            // (0.5, 0.5, 0.5). That keeps it inside its own block cell instead of swinging around
            // the block's corner.
            pose.mulPose(rotationFor(d));
            pose.translate(-0.5f, -0.5f, -0.5f);
            collector.submitBlockModel(pose, RenderTypes.cutoutMovingBlock(),
                    List.of(model), EMPTY_TINTS, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    /** Rotation that maps the model's NORTH-facing arrow to the given face. */
    private static Quaternionf rotationFor(Direction d) {
        // EAST turns -90 degrees about +Y, WEST +90 and SOUTH a half turn; UP and DOWN tip the
        // model 90 degrees either way about +X.
        return switch (d) {
            case NORTH -> Axis.YP.rotationDegrees(0f);
            case EAST  -> Axis.YP.rotationDegrees(-90f);
            case SOUTH -> Axis.YP.rotationDegrees(180f);
            case WEST  -> Axis.YP.rotationDegrees(90f);
            case UP    -> Axis.XP.rotationDegrees(90f);
            case DOWN  -> Axis.XP.rotationDegrees(-90f);
        };
    }

    private boolean ensureModelsResolved() {
        if (inputModel != null && outputModel != null && bidirModel != null && disconnectedModel != null) {
            return true;
        }
        ModelManager manager = Minecraft.getInstance().getModelManager();
        inputModel        = resolve(manager, PipeArrowModels.INPUT,        inputModel);
        outputModel       = resolve(manager, PipeArrowModels.OUTPUT,       outputModel);
        bidirModel        = resolve(manager, PipeArrowModels.BIDIRECTIONAL, bidirModel);
        disconnectedModel = resolve(manager, PipeArrowModels.DISCONNECTED, disconnectedModel);
        return inputModel != null && outputModel != null && bidirModel != null && disconnectedModel != null;
    }

    private static @Nullable BlockStateModelPart resolve(
            ModelManager manager,
            StandaloneModelKey<BlockStateModelPart> key,
            @Nullable BlockStateModelPart cached) {
        // A model already found is kept, and only null slots go to the ModelManager, so lookups
        // that succeeded on an earlier call are not repeated.
        return cached != null ? cached : manager.getStandaloneModel(key);
    }

    /**
     * One zero-length tint array is shared by every submitBlockModel call instead of a new one per
     * decal.
     */
    private static final int[] EMPTY_TINTS = new int[0];

    /** Render range for the pipe decals. */
    public int getViewDistance() { return 32; }
}
