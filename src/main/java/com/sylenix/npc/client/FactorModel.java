package com.sylenix.npc.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

/**
 * Vanilla humanoid model for the Factor. Arm poses are set by {@link FactorRenderer}.
 */
public final class FactorModel extends HumanoidModel<FactorRenderState> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("sylenix", "factor"), "main");

    public FactorModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        // Vanilla humanoid mesh with no inflation and no Y offset, on a 64x64 texture.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
