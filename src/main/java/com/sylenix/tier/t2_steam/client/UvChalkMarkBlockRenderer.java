/*
 * Renders the UV chalk-mark block entity through the extract-then-submit pattern: the renderer
 * supplies an empty State, fills it each frame from the block entity, then receives it back in
 * submit. Only the base render-state fields are copied, and submit does nothing with them.
 */
package com.sylenix.tier.t2_steam.client;

import com.sylenix.tier.t2_steam.block.UvChalkMarkBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stub renderer for {@link UvChalkMarkBlockEntity}. It only extracts the
 * base render state and submits nothing; its state carries no extra fields.
 */
public final class UvChalkMarkBlockRenderer
        implements BlockEntityRenderer<UvChalkMarkBlockEntity, UvChalkMarkBlockRenderer.State> {

    /**
     * The context goes unused. The constructor still takes it so that
     * UvChalkMarkBlockRenderer::new fits the provider shape used when the renderer is registered.
     */
    public UvChalkMarkBlockRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public State createRenderState() {
        // State has no fields of its own, so a fresh instance needs no setup.
        return new State();
    }

    @Override
    public void extractRenderState(UvChalkMarkBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        // Copies the shared base fields into state. damageOverlay may be null, as its annotation
        // allows.
        BlockEntityRenderState.extractBase(be, state, damageOverlay);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState cameraState) {
        // Nothing is drawn.
    }

    /**
     * Exists only to fill the renderer's state type parameter and adds nothing to the base class.
     */
    public static final class State extends BlockEntityRenderState {
    }
}
