package com.sylenix.tier.t1_mechanical.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain non-BE cap block of the Cementation Furnace. Pure structural geometry for the
 * multiblock pattern match.
 *
 * <p>On break, notifies nearby {@link CementationFurnaceControllerBlockEntity}s that the
 * structure has lost a block and they should re-validate.
 */
public class CementationFurnaceCapBlock extends Block {

    public static final MapCodec<CementationFurnaceCapBlock> CODEC = simpleCodec(CementationFurnaceCapBlock::new);

    public CementationFurnaceCapBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<CementationFurnaceCapBlock> codec() {
        return CODEC;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        notifyControllers(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Tells every furnace controller within two blocks of {@code pos} (any direction) to
     * revalidate. Shared by the cap and the two chamber blocks.
     */
    static void notifyControllers(ServerLevel level, BlockPos pos) {
        for (BlockPos check : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            if (level.getBlockEntity(check) instanceof CementationFurnaceControllerBlockEntity ctrl) {
                ctrl.markDirtyForRevalidate();
            }
        }
    }
}
