/*
 * Gives rigid-mesh entity renderers one shared way to draw a baked standalone model. A subclass
 * passes a model key and its extracted RigidMeshEntityRenderState to submitMesh. The model manager
 * resolves that key to a single part, which goes through the block model pipeline lit by the
 * state's light coordinates.
 */
package com.sylenix.platform.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * The entity-renderer twin of {@link com.sylenix.platform.client.render.ber.RigidMeshBER}: shared
 * standalone-model submission for rigid-mesh entities.
 */
public abstract class RigidMeshEntityRenderer<T extends Entity, R extends RigidMeshEntityRenderState> extends EntityRenderer<T, R> {
    /**
     * One empty tint array shared by every submission, so no array is allocated per frame.
     */
    protected static final int[] EMPTY_TINTS = new int[0];

    protected RigidMeshEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Submit a baked standalone model through the block pipeline. Silent no-op when the model is absent. */
    protected final void submitMesh(StandaloneModelKey<BlockStateModelPart> key, R state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        // The model manager is fetched from the client instance on each call rather than held in a
        // field.
        ModelManager modelManager = Minecraft.getInstance().getModelManager();
        BlockStateModelPart part = modelManager.getStandaloneModel(key);
        if (part == null) return;
        // The part is wrapped as a one-element list, and NO_OVERLAY keeps damage or flash overlays
        // off the mesh.
        submitNodeCollector.submitMultiLayerBlockModel(poseStack, List.of(part), false, EMPTY_TINTS, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
    }
}
