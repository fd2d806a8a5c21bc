package com.sylenix.npc.client;

import com.sylenix.npc.entity.FactorEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Renders the sylenix Factor mob using {@link FactorModel}.
 *
 * <p>Mirrors the structure of {@link com.sylenix.npc.client.SylenixWorkerRenderer}
 * minus the per-variant texture lookup and role layers — the Factor uses a
 * single fixed texture.
 */
public final class FactorRenderer extends MobRenderer<FactorEntity, FactorRenderState, FactorModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("sylenix", "textures/entity/factor/factor.png");

    /**
     * Shadow radius 0.5; the model is baked from FactorModel.LAYER, which NpcClient registers
     * before renderers are built.
     */
    public FactorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FactorModel(ctx.bakeLayer(FactorModel.LAYER)), 0.5f);
    }

    @Override
    public Identifier getTextureLocation(FactorRenderState state) {
        // Every Factor gets this one texture; the render state is never consulted.
        return TEXTURE;
    }

    @Override
    public FactorRenderState createRenderState() {
        return new FactorRenderState();
    }

    @Override
    public void extractRenderState(FactorEntity e, FactorRenderState state, float partialTick) {
        // Super runs first so the passenger flag and fixed arm values below overwrite what it
        // extracted.
        super.extractRenderState(e, state, partialTick);
        // The Factor holds nothing; force both arm poses to EMPTY.
        state.isPassenger = e.isPassenger();
        state.mainArm = HumanoidArm.RIGHT;
        state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
    }
}
