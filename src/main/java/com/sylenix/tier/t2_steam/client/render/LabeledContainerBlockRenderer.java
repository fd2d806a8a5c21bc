package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.LabeledContainerBlock;
import com.sylenix.tier.t2_steam.block.LabeledContainerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders a {@link LabeledContainerBlock}'s {@link LabeledContainerBlockEntity}.
 * Draws the <em>dominant</em> item as a flat icon on the block's facing side
 * so the container reads at a glance which material it holds.
 *
 * <p>The block geometry itself comes from the block's JSON model; this renderer
 * only adds the dynamic item decal.
 */
public final class LabeledContainerBlockRenderer
        implements BlockEntityRenderer<LabeledContainerBlockEntity, LabeledContainerRenderState> {

    // Half-size item, pushed just outside the cube so it floats on the face
    // (offset 0.001 past the surface to avoid z-fighting).
    private static final float HALF = 0.5F;
    /**
     * Centre to face is 0.5, so the decal sits at 0.5 + 0.001 = 0.501 from the block centre.
     */
    private static final float OFFSET = 0.001F;
    /**
     * Tied to HALF: changing HALF moves the decal and also resizes it.
     */
    private static final float ITEM_SCALE = HALF;

    private final ItemModelResolver itemModelResolver;

    public LabeledContainerBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemModelResolver = ctx.itemModelResolver();
    }

    @Override
    public LabeledContainerRenderState createRenderState() {
        return new LabeledContainerRenderState();
    }

    @Override
    public void extractRenderState(LabeledContainerBlockEntity blockEntity,
                                   LabeledContainerRenderState state,
                                   float partialTicks,
                                   Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // Fills the shared fields, including the light that submit uses.
        BlockEntityRenderState.extractBase(blockEntity, state, crumblingOverlay);
        // Facing comes from the blockstate property.
        Direction facing = blockEntity.getBlockState().getValue(LabeledContainerBlock.FACING);
        state.facing = facing;
        Item dominant = blockEntity.getDominantItem();
        Level level = blockEntity.getLevel();
        // AIR, a null item or a missing level all count as "nothing to draw".
        if (dominant != null && dominant != Items.AIR && level != null) {
            // The item state is reused across frames, so it is cleared before the new top item is
            // resolved.
            state.itemRenderState.clear();
            // The GUI display context gives the flat inventory-icon look. The temporary stack
            // holds a count of 1.
            itemModelResolver.updateForTopItem(
                    state.itemRenderState,
                    new ItemStack(dominant),
                    ItemDisplayContext.GUI,
                    level,
                    null,
                    0);
            state.hasItem = true;
        } else {
            // Clearing here too keeps an earlier item from lingering in the reused state.
            state.hasItem = false;
            state.itemRenderState.clear();
        }
    }

    @Override
    public void submit(LabeledContainerRenderState state,
                       PoseStack poseStack,
                       SubmitNodeCollector submitNodeCollector,
                       CameraRenderState cameraState) {
        if (!state.hasItem) {
            return;
        }
        poseStack.pushPose();
        // Moves to the block centre so the rotation turns about it.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Negated yaw turns the local +Z axis to the block's facing side.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.facing.toYRot()));
        // Move the item just past the rotated face and flatten it on Z so it
        // lies on the face like a decal.
        poseStack.translate(0.0F, 0.0F, HALF + OFFSET);
        // A Z scale of 0.001 squashes the item to a sheet; X and Y are halved.
        poseStack.scale(ITEM_SCALE, ITEM_SCALE, 0.001F);
        state.itemRenderState.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
