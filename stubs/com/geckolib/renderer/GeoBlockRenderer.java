// Stand-in for GeckoLib's com.geckolib.renderer.GeoBlockRenderer, written from this project's calls.
package com.geckolib.renderer;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * GeckoLib's block-entity renderer. Extraction runs the model's state data and the animatable's
 * controllers; submit runs the pose and bone adjustments. Nothing is drawn.
 */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState & GeoRenderState>
        implements BlockEntityRenderer<T, R> {
    /** The facing of the block entity's block, when its state has one. */
    public static final DataTicket<Direction> DIRECTION_FACING =
            DataTicket.create("geckolib_direction_facing", Direction.class);

    private final BlockEntityRendererProvider.Context context;
    private final GeoModel<T> model;

    public GeoBlockRenderer(BlockEntityRendererProvider.Context context, GeoModel<T> model) {
        this.context = context;
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    public BlockEntityRendererProvider.Context getContext() {
        return context;
    }

    /** A plain render state carrying GeckoLib data. */
    public static class GeoBlockEntityRenderState extends BlockEntityRenderState implements GeoRenderState {
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override
        public Map<DataTicket<?>, Object> getDataMap() {
            return data;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public R createRenderState() {
        return (R) new GeoBlockEntityRenderState();
    }

    @Override
    public void extractRenderState(T blockEntity, R renderState, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTick, cameraPos, crumblingOverlay);
        BlockState state = blockEntity.getBlockState();
        if (state != null) {
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                renderState.addGeckolibData(DIRECTION_FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            } else if (state.hasProperty(BlockStateProperties.FACING)) {
                renderState.addGeckolibData(DIRECTION_FACING, state.getValue(BlockStateProperties.FACING));
            }
        }
        model.addAdditionalStateData(blockEntity, null, renderState);
        blockEntity.getAnimatableInstanceCache().tick();
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // The collector and camera state are never used, so nothing is submitted for drawing,
        // whereas GeckoLib's real renderer submits the model's geometry through the collector.
        // Here submit only pushes the pose, runs the two hooks and pops the pose again.
        RenderPassInfo<R> info = new RenderPassInfo<>(renderState, poseStack);
        poseStack.pushPose();
        adjustRenderPose(info);
        adjustModelBonesForRender(info, new BoneSnapshots());
        poseStack.popPose();
    }

    /** Moves the pose before the model is drawn; plain here (nothing). */
    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
    }

    /** Changes bone flags before the model is drawn. */
    public void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
    }
}
