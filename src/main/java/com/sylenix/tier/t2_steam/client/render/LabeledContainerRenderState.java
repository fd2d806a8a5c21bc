package com.sylenix.tier.t2_steam.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

/** Render state for {@link LabeledContainerBlockRenderer}. Carries the dominant
 *  item's {@link ItemStackRenderState} + the block facing so the renderer can
 *  draw the item on the correct face. */
public class LabeledContainerRenderState extends BlockEntityRenderState {
    /** Whether there is a dominant item to draw. */
    public boolean hasItem = false;

    /**
     * Placeholder until extraction reads FACING from the block state.
     */
    public Direction facing = Direction.NORTH;

    /**
     * Final and reused for the life of the state; the renderer clears it on every extraction.
     */
    public final ItemStackRenderState itemRenderState = new ItemStackRenderState();
}
