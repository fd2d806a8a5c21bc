/*
 * Builds the manager clipboard layer. createLayer describes a single "pack" part under the layer
 * key in LAYER, the resulting root ModelPart is passed to the constructor, and setupAnim leaves it
 * in its built pose.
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

/** Manager clipboard layer. */
public final class ManagerClipboardModel extends EntityModel<WorkerRenderState> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("sylenix", "role/clipboard"), "main");

    public ManagerClipboardModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        var root = mesh.getRoot();
        // Small clipboard pack: a board with a thin clip along its top edge.
        root.addOrReplaceChild("pack",
                CubeListBuilder.create()
                               .texOffs(0, 0).addBox(-2.5f, 2.0f, 2.0f, 5f, 6f, 1f, CubeDeformation.NONE)
                               .texOffs(0, 8).addBox(-2f,   1f, 2.25f, 4f, 1f, 0.5f, CubeDeformation.NONE),
                PartPose.offset(0f, 0f, 0f));
        // The texture is 32x16. The 5x6x1 board unwraps to 12x7 at (0,0), and the 4x1x0.5 clip
        // unwraps to 9x1.5 at (0,8), so neither UV patch overlaps the other.
        return LayerDefinition.create(mesh, 32, 16);
    }

    /**
     * Empty, so the pack keeps its zero-offset pose every frame, whatever the state holds.
     */
    @Override
    public void setupAnim(WorkerRenderState state) {
    }
}
