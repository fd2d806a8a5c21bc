/*
 * Provides a crank block that can face any of the six directions and drives a
 * HandCrankBlockEntity. An empty-hand right-click on the server calls pulse() on the block entity.
 * A server-only ticker then runs serverTick each tick, which counts the crank's timer down.
 * Placing or removing the crank marks its own position and its six neighbours dirty in the
 * ShaftNetworkManager.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * T1 hand crank. Right-click pulses the {@link HandCrankBlockEntity}, which then produces
 * for {@link HandCrankBlockEntity#MAX_TIMER_TICKS} ticks along the axis of {@link #FACING}.
 */
public class HandCrankBlock extends Block implements EntityBlock {

    public static final MapCodec<HandCrankBlock> CODEC = simpleCodec(HandCrankBlock::new);

    /** All six directions; the crank's model is authored facing UP. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public HandCrankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // UP is the default because it matches the model's authored orientation; placement
        // overrides it with the clicked face.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<HandCrankBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The crank sticks out of the clicked face.
        return defaultBlockState().setValue(FACING, ctx.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HandCrankBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) return null; // the timer counts down on the server only
        // The type check guards the cast in the lambda; any other block entity type gets no
        // ticker.
        return type == Tier1Mechanical.HAND_CRANK_BE.get()
                ? (tickLevel, tickPos, tickState, tickBlockEntity) -> HandCrankBlockEntity.serverTick(
                        tickLevel, tickPos, tickState, (HandCrankBlockEntity) tickBlockEntity)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // A held item does its own use (a block is placed against the crank); the empty hand cranks.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The client swings the hand; the pulse happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Every server-side empty-hand click calls pulse; the block entity decides how long to
        // produce and what repeated pulses do.
        if (level.getBlockEntity(pos) instanceof HandCrankBlockEntity be) {
            be.pulse();
            return InteractionResult.SUCCESS;
        }
        // PASS when no crank block entity exists at pos, so the click is not used.
        return InteractionResult.PASS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Network marking is done on the server only; the client just runs the base onPlace.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // Pos and one neighbour per direction are marked, so the block on the crank's facing
            // side is included whichever way it points.
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // This hook is handed a ServerLevel, so the manager is fetched without a side check.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        // Neighbour updates from super run after the network positions have been marked.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
