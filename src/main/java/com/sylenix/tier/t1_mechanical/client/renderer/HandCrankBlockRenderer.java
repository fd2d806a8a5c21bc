package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.tier.t1_mechanical.block.HandCrankBlockEntity;
import com.sylenix.tier.t1_mechanical.client.model.HandCrankGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * Client-side renderer for the hand crank. Geometry, texturing and animation
 * come from {@link HandCrankGeoModel}.
 *
 * <h2>adjustRenderPose</h2>
 *
 * The model is authored pointing up. For any other facing the pose is
 * rotated about the block's mid-height so the crank points along that
 * direction.
 */
public final class HandCrankBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
    extends GeoBlockRenderer<HandCrankBlockEntity, R> {

    public HandCrankBlockRenderer(final BlockEntityRendererProvider.Context ctx) {
        super(ctx, new HandCrankGeoModel());
    }

    @Override
    public void adjustRenderPose(final RenderPassInfo<R> renderPassInfo) {
        PoseStack poseStack = renderPassInfo.poseStack();
        // Missing facing data counts as UP, which leaves the pose untouched.
        Direction facing = renderPassInfo.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.UP);
        if (facing == Direction.UP) return; // model is authored facing up.

        // Rotate about the block's mid-height.
        poseStack.translate(0.0F, 0.5F, 0.0F);

        // Each case turns the model's +Y onto the facing: 90° about X or Z for the four horizontal
        // directions, and 180° about X for DOWN.
        switch (facing) {
            case DOWN  -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));  // upside-down mount
            case NORTH -> poseStack.mulPose(Axis.XN.rotationDegrees(90.0F));   // up -> -Z
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));   // up -> +Z
            case EAST  -> poseStack.mulPose(Axis.ZN.rotationDegrees(90.0F));   // up -> +X
            case WEST  -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));   // up -> -X
            default    -> { /* UP handled by guard above */ }
        }

        // Reverses the +0.5 shift, so the rotation pivots at y = 0.5 instead of at the pose
        // origin. Both translates must stay paired or the crank drifts off its mount.
        poseStack.translate(0.0F, -0.5F, 0.0F);
    }
}
