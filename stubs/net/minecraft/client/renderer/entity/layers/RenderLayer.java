// Stand-in for the host's net.minecraft.client.renderer.entity.layers.RenderLayer, written from this project's calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** An extra layer drawn over an entity's model (armor, held items, insignia...). */
public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    private final RenderLayerParent<S, M> renderer;

    protected RenderLayer(RenderLayerParent<S, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    public abstract void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, S state, float yRot,
            float xRot);

    /** Poses {@code model} from the state and submits it with a texture and color. */
    protected static <S extends LivingEntityRenderState> void renderColoredCutoutModel(EntityModel<S> model,
            Identifier texture, PoseStack pose, SubmitNodeCollector collector, int lightCoords, S state, int color,
            int order) {
        model.setupAnim(state);
        collector.order(order).submitModel(model, state, pose, texture, lightCoords, OverlayTexture.NO_OVERLAY, color,
                order);
    }
}
