// Stand-in for the host's net.minecraft.client.renderer.entity.layers.CustomHeadLayer, written from this project's calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Draws what an entity wears on its head (blocks, skulls); nothing to draw in the stand-in. */
public class CustomHeadLayer<S extends LivingEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    private final EntityModelSet modelSet;

    public CustomHeadLayer(RenderLayerParent<S, M> renderer, EntityModelSet modelSet, PlayerSkinRenderCache skins) {
        super(renderer);
        this.modelSet = modelSet;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
    }
}
