package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.tier.t1_mechanical.block.ShaftBlockEntity;
import com.sylenix.tier.t1_mechanical.client.model.ShaftGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

import org.joml.Quaternionf;

/**
 * Client-side renderer for the shaft. Geometry comes from
 * {@link ShaftGeoModel}; the renderer rotates the pose about the block's
 * mid-height so the rod points along the block's axis.
 *
 * <h2>adjustRenderPose</h2>
 *
 * The model is authored along X. For Y and Z the pose is rotated by 90°.
 */
public final class ShaftBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<ShaftBlockEntity, R> {

    public ShaftBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new ShaftGeoModel());
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
        // The superclass adjustment is applied first, and the axis rotation below is stacked on
        // top of it.
        super.adjustRenderPose(renderPassInfo);

        // Missing axis data counts as X, which leaves the pose as authored.
        Direction.Axis axis = renderPassInfo.getOrDefaultGeckolibData(ShaftGeoModel.AXIS, Direction.Axis.X);
        if (axis == Direction.Axis.X) return; // model is authored along X.

        PoseStack poseStack = renderPassInfo.poseStack();
        // Rotate about the block's mid-height.
        poseStack.translate(0.0D, 0.5D, 0.0D);
        switch (axis) {
            // A 90° turn about Z swings the rod from X to Y. A 90° turn about Y lays it along Z
            // instead.
            case Y -> poseStack.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(90.0D)));  // rod along Y (vertical)
            case Z -> poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(90.0D)));  // rod along Z
            default -> {} /* X handled by guard above */
        }
        // Reverses the +0.5 shift, so the rotation pivots at y = 0.5. The two translates must stay
        // paired.
        poseStack.translate(0.0D, -0.5D, 0.0D);
    }
}
