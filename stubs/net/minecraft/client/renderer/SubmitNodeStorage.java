// Stand-in for the host's submit-node storage (the SubmitNodeCollector the host hands renderers), written from this project's calls.
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** The host's collector: draws nothing, counts what was submitted. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    /**
     * Goes up by one per submit call, however many parts a call carries; Minecraft's storage keeps
     * each submission so it can be drawn.
     */
    private int submitted;

    @Override
    public void submitBlockModel(PoseStack pose, RenderType renderType, List<BlockStateModelPart> parts, int[] tints,
            int lightCoords, int overlayCoords, int outlineColor) {
        submitted++;
    }

    @Override
    public void submitMultiLayerBlockModel(PoseStack pose, List<BlockStateModelPart> parts, boolean translucent,
            int[] tints, int lightCoords, int overlayCoords, int outlineColor) {
        submitted++;
    }

    @Override
    public <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, RenderType renderType,
            int lightCoords, int overlayCoords, int color, Object crumbling) {
        submitted++;
    }

    @Override
    public <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, Identifier texture,
            int lightCoords, int overlayCoords, int color, int order) {
        submitted++;
    }

    public int submitted() {
        return submitted;
    }
}
