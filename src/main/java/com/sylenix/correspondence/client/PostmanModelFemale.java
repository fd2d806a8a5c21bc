/*
 * Builds the slim body mesh for the Postman by taking the vanilla humanoid mesh and swapping its
 * two arm parts for 3-wide ones, then baking it at 64x128 like the default build. LAYER names this
 * layer, and the ModelPart baked from createLayer is what the constructor passes on to the shared
 * humanoid base.
 */
package com.sylenix.correspondence.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * The Postman's SLIM body build: the humanoid mesh with 3-pixel-wide arms.
 */
public final class PostmanModelFemale extends PostmanHumanoidModel {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("sylenix", "postman_female"), "main");

    public PostmanModelFemale(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0);
        PartDefinition root = mesh.getRoot();
        // Slim arms replace the 4-wide ones, hanging half a pixel lower from the shoulder.
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(40, 16).addBox(-2, -2, -2, 3, 12, 4, CubeDeformation.NONE),
                PartPose.offset(-5, 2.5F, 0));
        // The left box spans x -1..2 rather than -2..1, so with offsets of ±5 the arms cover
        // -7..-4 and 4..7 and both touch the body's edges at ±4; mirror() flips the same 40,16
        // texture region for this side.
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1, -2, -2, 3, 12, 4, CubeDeformation.NONE),
                PartPose.offset(5, 2.5F, 0));
        // The same 64x128 texture size as the default build, so one skin maps onto both builds.
        return LayerDefinition.create(mesh, 64, 128);
    }
}
