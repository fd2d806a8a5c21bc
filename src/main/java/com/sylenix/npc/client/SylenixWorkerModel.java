/*
 * Builds the standard humanoid mesh on a 64×128 texture. After the normal humanoid animation, it
 * bends the head and arms according to the worker's mood.
 */
package com.sylenix.npc.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Vanilla humanoid model with mood-based head/arm overlay.
 */
public final class SylenixWorkerModel extends WorkerHumanoidModel {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("sylenix", "worker"), "main");

    public SylenixWorkerModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0);
        return LayerDefinition.create(mesh, 64, 128);
    }

    @Override
    public void setupAnim(WorkerRenderState state) {
        super.setupAnim(state);
        // Offsets are added after super.setupAnim so they stack on top of the walk and look
        // rotations instead of being overwritten; CONTENT and any other mood keep the plain pose.
        switch (state.mood) {
            case UNHAPPY -> {
                // Head yaw sways by up to ±0.4 rad. cos(age·0.5) repeats every 4π ≈ 12.6 ticks, so
                // the head turns +0.4 at age 0 and −0.4 at about 6.3 ticks.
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
