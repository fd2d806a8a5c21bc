package com.sylenix.npc.client.role;

import com.sylenix.npc.client.WorkerRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

/** Supervisor hard hat layer, drawn relative to the head. */
public final class SupervisorHardHatModel extends EntityModel<WorkerRenderState> {

    /**
     * Layer id for this model. Baking it gives the root part passed to the constructor.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("sylenix", "role/hard_hat"), "main");

    public SupervisorHardHatModel(ModelPart root) {
        super(root);
    }

    /**
     * A dome just wider than the 8x8 head (x -4.5..4.5, y -10..-8) with a brim around it one
     * pixel lower.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        var root = mesh.getRoot();
        root.addOrReplaceChild("hat",
                CubeListBuilder.create()
                               .texOffs(0, 0).addBox(-4.5f, -10f, -4.5f, 9f, 2f, 9f, CubeDeformation.NONE)
                               .texOffs(0, 11).addBox(-5.5f, -8.5f, -5.5f, 11f, 0.5f, 11f, CubeDeformation.NONE),
                PartPose.offset(0f, 0f, 0f));
        // 64x32 texture: the dome's UV block is 36x11, the brim's below it at v=11.
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * No per-frame posing. The part keeps the pose it was built with.
     */
    @Override
    public void setupAnim(WorkerRenderState state) {
    }
}
