// Stand-in for the host's net.minecraft.client.renderer.SubmitNodeCollector, written from this project's calls.
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Where renderers submit what they draw this frame. Every submit does nothing by default; the
 * host's {@link SubmitNodeStorage} counts them.
 */
public interface SubmitNodeCollector {
    default void submitBlockModel(PoseStack pose, RenderType renderType, List<BlockStateModelPart> parts, int[] tints,
            int lightCoords, int overlayCoords, int outlineColor) {
    }

    default void submitMultiLayerBlockModel(PoseStack pose, List<BlockStateModelPart> parts, boolean translucent,
            int[] tints, int lightCoords, int overlayCoords, int outlineColor) {
    }

    default <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, RenderType renderType,
            int lightCoords, int overlayCoords, int color, Object crumbling) {
    }

    default <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, Identifier texture,
            int lightCoords, int overlayCoords, int color, int order) {
    }

    /** The collector for draw order {@code order} (this one in the stand-in). */
    default SubmitNodeCollector order(int order) {
        return this;
    }
}
