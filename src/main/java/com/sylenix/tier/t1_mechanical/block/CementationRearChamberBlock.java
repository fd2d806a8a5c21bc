package com.sylenix.tier.t1_mechanical.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Plain non-BE rear chamber of the Cementation Furnace. {@link #LIT} is set by the
 * {@link CementationFurnaceControllerBlockEntity} while the furnace burns, and the block's
 * light level follows it.
 *
 * <p>On break, notifies nearby controllers that the structure should re-validate.
 */
public class CementationRearChamberBlock extends Block {

    public static final MapCodec<CementationRearChamberBlock> CODEC = simpleCodec(CementationRearChamberBlock::new);

    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CementationRearChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<CementationRearChamberBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        CementationFurnaceCapBlock.notifyControllers(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
