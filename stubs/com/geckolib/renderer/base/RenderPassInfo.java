// Stand-in for GeckoLib's com.geckolib.renderer.base.RenderPassInfo, written from this project's calls.
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;
import com.mojang.blaze3d.vertex.PoseStack;

/** One render pass of a GeckoLib renderer: the render state and the pose being drawn with. */
public final class RenderPassInfo<R extends GeoRenderState> {
    private final R renderState;
    private final PoseStack poseStack;

    public RenderPassInfo(R renderState, PoseStack poseStack) {
        this.renderState = renderState;
        this.poseStack = poseStack;
    }

    public R renderState() {
        return renderState;
    }

    public PoseStack poseStack() {
        return poseStack;
    }

    public <D> D getGeckolibData(DataTicket<D> ticket) {
        return renderState.getGeckolibData(ticket);
    }

    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        return renderState.getOrDefaultGeckolibData(ticket, defaultValue);
    }
}
