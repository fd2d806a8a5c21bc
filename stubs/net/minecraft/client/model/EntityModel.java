// Stand-in for the host's net.minecraft.client.model.EntityModel, written from this project's calls.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * A model over a baked part tree. setupAnim(state) resets every part to its initial pose; models
 * then turn their parts from the render state. Drawing does nothing.
 */
public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;
    private final List<ModelPart> allParts;

    protected EntityModel(ModelPart root) {
        this.root = root;
        this.allParts = root.getAllParts();
    }

    public final ModelPart root() {
        return root;
    }

    public final List<ModelPart> allParts() {
        return allParts;
    }

    public void resetPose() {
        for (ModelPart part : allParts) {
            part.resetPose();
        }
    }

    public void setupAnim(S state) {
        resetPose();
    }
}
