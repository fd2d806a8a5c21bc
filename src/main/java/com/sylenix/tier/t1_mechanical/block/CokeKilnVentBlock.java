/*
 * Plain block for the coke kiln vent. When it is removed, it marks every coke kiln controller in
 * the 3x3 area two blocks below it for revalidation.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CokeKilnVentBlock extends Block {

    public static final MapCodec<CokeKilnVentBlock> CODEC = simpleCodec(CokeKilnVentBlock::new);

    public CokeKilnVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<CokeKilnVentBlock> codec() {
        return CODEC;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                                                BlockPos pos, boolean movedByPiston) {
        // dx and dz each run from -1 to 1, covering the nine columns centred under the vent.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Example: a vent at (5, 70, 5) checks layer y 68 from (4, 68, 4) to (6, 68, 6).
                BlockPos check = pos.below(2).offset(dx, 0, dz);
                if (level.getBlockEntity(check) instanceof CokeKilnControllerBlockEntity ctrl) {
                    ctrl.markDirtyForRevalidate();
                }
            }
        }
        // The default removal handling for neighbors still runs after the controllers are flagged.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
