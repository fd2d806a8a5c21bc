package com.sylenix.tier.t1_mechanical.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Edge Runner wheel — a plain block with no state of its own that sits
 * above the {@link EdgeRunnerBedBlockEntity}.
 *
 * <p>Removing the wheel marks the bed below for revalidation
 * ({@link #affectNeighborsAfterRemoval}).
 */
public class EdgeRunnerWheelBlock extends Block {

    /**
     * Built from properties alone, since the wheel carries no state.
     */
    public static final MapCodec<EdgeRunnerWheelBlock> CODEC =
        simpleCodec(EdgeRunnerWheelBlock::new);

    public EdgeRunnerWheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<EdgeRunnerWheelBlock> codec() {
        return CODEC;
    }

    /**
     * Only the block directly below is checked, so a bed anywhere else is not told the wheel is
     * gone.
     */
    @Override
    protected void affectNeighborsAfterRemoval(
        BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston
    ) {
        // The wheel is gone; mark the bed below dirty so it revalidates.
        if (level.getBlockEntity(pos.below()) instanceof EdgeRunnerBedBlockEntity bed) {
            bed.markDirtyForRevalidate();
        }
        // Runs after the bed is marked, so the default neighbor handling still happens.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
