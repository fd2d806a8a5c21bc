package com.sylenix.npc.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Slim-armed humanoid model (3 px arms) for the SLIM body build, on the same 64x128 layout as
 * {@link SylenixWorkerModel}, with the same mood overlay.
 */
public final class SylenixWorkerModelFemale extends WorkerHumanoidModel {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("sylenix", "worker_slim"), "main");

    public SylenixWorkerModelFemale(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0);
        var root = mesh.getRoot();
        // The arms are replaced by 3-wide ones, kept against the shoulders.
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(40, 16).addBox(-2f, -2f, -2f, 3f, 12f, 4f, CubeDeformation.NONE),
                PartPose.offset(-5f, 2.5f, 0f));
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(32, 48).addBox(-1f, -2f, -2f, 3f, 12f, 4f, CubeDeformation.NONE),
                PartPose.offset(5f, 2.5f, 0f));
        return LayerDefinition.create(mesh, 64, 128);
    }

    @Override
    public void setupAnim(WorkerRenderState state) {
        // Same mood offsets as SylenixWorkerModel, added after the vanilla pose.
        super.setupAnim(state);
        switch (state.mood) {
            case UNHAPPY -> {
                float shake = Mth.cos(state.ageInTicks * 0.5f) * 0.4f;
                this.head.yRot += shake;
            }
            case TIRED -> this.head.xRot += 0.2f;
            case STARVING -> {
                this.head.xRot += 0.4f;
                this.leftArm.xRot += 0.15f;
                this.rightArm.xRot += 0.15f;
            }
            default -> {}
        }
    }
}
