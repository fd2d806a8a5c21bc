package com.sylenix.correspondence.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

/**
 * The Postman's DEFAULT body build: the vanilla humanoid mesh.
 */
public final class PostmanModel extends PostmanHumanoidModel {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("sylenix", "postman"), "main");

    public PostmanModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        // Vanilla humanoid mesh with no inflation and no Y offset, on the 64x128 worker-variant
        // texture the postman shares.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0);
        return LayerDefinition.create(mesh, 64, 128);
    }
}
