package com.sylenix.tier.t1_mechanical.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain non-BE block of the Bloomery tower. No BlockEntity — pure structural
 * geometry for the multiblock pattern match.
 *
 * <p>On break, notifies nearby {@link BloomeryControllerBlockEntity}s
 * that the structure has lost a block and they should re-validate.
 */
public class BloomeryChimneyBlock extends Block {

    public static final MapCodec<BloomeryChimneyBlock> CODEC = simpleCodec(BloomeryChimneyBlock::new);

    public BloomeryChimneyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<BloomeryChimneyBlock> codec() {
        return CODEC;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Notify nearby Bloomery controllers — search the 3×3 area two blocks
        // below the chimney.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only controllers exactly two blocks below, within one block horizontally, are
                // reached: nine positions in all.
                BlockPos check = pos.below(2).offset(dx, 0, dz);
                if (level.getBlockEntity(check) instanceof BloomeryControllerBlockEntity ctrl) {
                    // This runs before the super call, while the removal is still being handled at
                    // this position.
                    ctrl.markDirtyForRevalidate();
                }
            }
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
