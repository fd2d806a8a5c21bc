/*
 * Renders workers. During extraction it copies each worker's mood, role ordinal, body build and
 * texture into a WorkerRenderState; at submit time it picks the model baked for that body build.
 * The default and slim models are built in the constructor, and the default one is the model
 * handed to the superclass. Layers reach the model through the renderer, so the head-item and
 * role-insignia layers follow whichever model submit selected.
 */
package com.sylenix.npc.client;

import com.sylenix.npc.entity.BodyBuild;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.entity.WorkerVariant;
import com.sylenix.npc.registry.WorkerVariantRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Renderer for {@link SylenixWorker}. Extracts {@link WorkerMood},
 * role, and texture ID from the entity into {@link WorkerRenderState}.
 */
public final class SylenixWorkerRenderer
        extends MobRenderer<SylenixWorker, WorkerRenderState, WorkerHumanoidModel> {

    private static final Identifier FALLBACK_TEXTURE =
            Identifier.fromNamespaceAndPath("sylenix", "textures/entity/worker/default_male.png");

    /** Pre-built model for each supported {@link BodyBuild}. */
    private final Map<BodyBuild, WorkerHumanoidModel> bakedModels = new EnumMap<>(BodyBuild.class);

    public SylenixWorkerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SylenixWorkerModel(ctx.bakeLayer(SylenixWorkerModel.LAYER)), 0.5f);
        // Must come after super, since this.model is only set by the superclass constructor.
        bakedModels.put(BodyBuild.DEFAULT, this.model);
        bakedModels.put(BodyBuild.SLIM,
                new SylenixWorkerModelFemale(ctx.bakeLayer(SylenixWorkerModelFemale.LAYER)));
        this.addLayer(new CustomHeadLayer<>(this, ctx.getModelSet(), ctx.getPlayerSkinRenderCache()));
        this.addLayer(new RoleInsigniaLayer(this, ctx));
    }

    @Override
    public void submit(WorkerRenderState state, PoseStack pose, SubmitNodeCollector col, CameraRenderState cam) {
        // Setting this.model before super.submit makes the main render and its layers use the slim
        // model for SLIM variants.
        WorkerHumanoidModel swap = bakedModels.get(state.bodyBuild);
        if (swap != null) this.model = swap;
        super.submit(state, pose, col, cam);
    }

    @Override
    public Identifier getTextureLocation(WorkerRenderState state) {
        return state.textureId;
    }

    @Override
    public WorkerRenderState createRenderState() {
        return new WorkerRenderState();
    }

    @Override
    public void extractRenderState(SylenixWorker e, WorkerRenderState state, float partialTick) {
        super.extractRenderState(e, state, partialTick);
        state.isPassenger = e.isPassenger();
        // Workers hold nothing; force both arm poses to EMPTY.
        state.mainArm = HumanoidArm.RIGHT;
        state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        // Mood, role and variant are copied here because the model and layers only see the render
        // state, never the entity.
        state.mood = deriveMood(e);
        // Stored as a byte ordinal; RoleInsigniaLayer reads it back with a 0xFF mask.
        state.role = (byte) e.getRole().ordinal();
        Optional<WorkerVariant> variantOpt = WorkerVariantRegistry.get(e.variantId());
        if (variantOpt.isPresent()) {
            WorkerVariant v = variantOpt.get();
            state.bodyBuild = v.bodyBuild();
            state.textureId = v.texture();
        } else {
            // A variant ID that is not in the registry falls back to the default build and
            // texture, so the worker still renders.
            state.bodyBuild = BodyBuild.DEFAULT;
            state.textureId = FALLBACK_TEXTURE;
        }
    }

    private static WorkerMood deriveMood(SylenixWorker e) {
        // Starvation is checked first, so a worker who is both starving and unhappy shows
        // STARVING.
        if (e.starvationTimer() > 0) return WorkerMood.STARVING;
        if (e.getUnhappyCounter() > 0) return WorkerMood.UNHAPPY;
        return WorkerMood.CONTENT;
    }
}
