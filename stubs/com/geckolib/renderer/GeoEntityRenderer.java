// Stand-in for GeckoLib's com.geckolib.renderer.GeoEntityRenderer, written from this project's calls.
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
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * GeckoLib's entity renderer. Extraction runs the model's state data and the entity's
 * controllers; submit runs the pose and bone adjustments. Nothing is drawn.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> {
    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** A plain render state carrying GeckoLib data. */
    public static class GeoEntityRenderState extends EntityRenderState implements GeoRenderState {
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override
        public Map<DataTicket<?>, Object> getDataMap() {
            return data;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public R createRenderState() {
        return (R) new GeoEntityRenderState();
    }

    @Override
    public void extractRenderState(T entity, R renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        model.addAdditionalStateData(entity, null, renderState);
        entity.getAnimatableInstanceCache().tick();
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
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
