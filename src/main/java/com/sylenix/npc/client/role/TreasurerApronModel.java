/*
 * Builds the treasurer apron layer. createLayer describes one "apron" part under the key in LAYER,
 * the resulting root ModelPart reaches the constructor, and setupAnim never moves it.
 */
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

/** Treasurer apron layer. */
public final class TreasurerApronModel extends EntityModel<WorkerRenderState> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("sylenix", "role/apron"), "main");

    public TreasurerApronModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        var root = mesh.getRoot();
        // Apron panel across the front of the body plus a small box on its lower side.
        root.addOrReplaceChild("apron",
                CubeListBuilder.create()
                               .texOffs(0,  0).addBox(-4f, 2f, -2.5f, 8f,  10f, 0.5f, CubeDeformation.NONE)
                               .texOffs(20, 0).addBox( 2f, 9f, -3f,   2f,   2f, 2f,   CubeDeformation.NONE),
                PartPose.offset(0f, 0f, 0f));
        // The texture is 32x16. The 8x10x0.5 panel unwraps to 17x10.5 from (0,0), and the 2x2x2
        // box unwraps to 8x4 from (20,0), so the two UV patches stay apart within 32 columns.
        return LayerDefinition.create(mesh, 32, 16);
    }

    /**
     * Empty, so the apron holds its zero-offset pose regardless of the state.
     */
    @Override
    public void setupAnim(WorkerRenderState state) {
    }
}
