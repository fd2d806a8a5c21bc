package com.sylenix.pneumatic.block;

import com.sylenix.pneumatic.Pneumatic;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Pneumatic unpackager ({@link PneumaticUnpackagerBlockEntity}). FACING is the output side, toward
 * the receiving inventory; the tube attaches on the back. Each server tick pushes the arrival
 * buffer into the inventory in front.
 */
public class PneumaticUnpackagerBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<PneumaticUnpackagerBlock> CODEC = simpleCodec(PneumaticUnpackagerBlock::new);

    public PneumaticUnpackagerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends PneumaticUnpackagerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Placed against an inventory, the front faces it and the back is left for the tube.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PneumaticUnpackagerBlockEntity(pos, state);
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // Server only; the type check makes the cast hold.
        if (l.isClientSide() || t != Pneumatic.PNEUMATIC_UNPACKAGER_BE.get()) return null;
        return (lvl, pos, st, be) -> PneumaticUnpackagerBlockEntity.serverTick(lvl, pos, st, (PneumaticUnpackagerBlockEntity) be);
    }
}
