/*
 * Defines the bellows block: a horizontally faced block with an invisible default model whose
 * block entity is created here. It has no click handlers or ticker of its own; its only link to
 * other systems is marking the shaft network dirty at its own position and its six neighbours
 * whenever it is placed or removed.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * T1 bellows. A vertical-shaft consumer; while its {@link BellowsBlockEntity} is active, a
 * bloomery horizontally next to it may burn. {@link #FACING} only orients the model.
 */
public class BellowsBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Built from properties alone through simpleCodec.
     */
    public static final MapCodec<BellowsBlock> CODEC = simpleCodec(BellowsBlock::new);

    public BellowsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH only fills the default; getStateForPlacement replaces it.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<BellowsBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The nozzle faces back toward the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellowsBlockEntity(pos, state);
    }

    /** Drawn by the GeckoLib renderer. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Only a server level has a shaft network manager to notify.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // Each of the six neighbours is marked, since a shaft next to the bellows may connect
            // or disconnect.
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // The level here is already a ServerLevel, so no side check is needed; marking happens
        // before the base removal step.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
