/*
 * Defines the horizontally facing cam-shaft block, which creates a TripHammerCamShaftBlockEntity
 * and has no menu of its own. Using it opens the menu of the trip-hammer anvil exactly two blocks
 * below, and it passes when that anvil is absent. Placing or removing it marks the shaft network
 * dirty at its position and all six neighbours. Removal also flags the anvil below for
 * revalidation.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The trip-hammer cam shaft, two blocks above the anvil. Right-clicking it
 * forwards to {@link TripHammerAnvilBlock#openMenu} for the anvil below.
 *
 * <p>Its {@link TripHammerCamShaftBlockEntity} is a rotational consumer on the
 * shaft network.</p>
 */
public class TripHammerCamShaftBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<TripHammerCamShaftBlock> CODEC = simpleCodec(TripHammerCamShaftBlock::new);

    public TripHammerCamShaftBlock(Properties properties) {
        super(properties);
        // NORTH is only the registered default, because getStateForPlacement always sets FACING
        // from the player.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<TripHammerCamShaftBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only state property, added here without calling super.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The block faces back toward the placer, so a player looking north places a south-facing
        // cam shaft.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TripHammerCamShaftBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // Pry bar passes through instead of opening the anvil menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Shift-click with a BlockItem places the block instead of opening the menu.
        if (player.isSecondaryUseActive() && stack.getItem() instanceof BlockItem) {
            // A sneaking player holding a BlockItem gets PASS, which lets the held block be placed
            // against the cam shaft.
            return InteractionResult.PASS;
        }
        // The anvil is looked up exactly two blocks down, so a cam shaft at y=66 opens the anvil
        // at y=64.
        BlockPos anvilPos = pos.below(2);
        if (level.getBlockEntity(anvilPos) instanceof TripHammerAnvilBlockEntity anvil) {
            return TripHammerAnvilBlock.openMenu(level, anvilPos, player, anvil);
        }
        // With no anvil below, the interaction passes rather than succeeding.
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // No pry-bar or sneak checks are needed here because no item is in hand.
        BlockPos anvilPos = pos.below(2);
        if (level.getBlockEntity(anvilPos) instanceof TripHammerAnvilBlockEntity anvil) {
            return TripHammerAnvilBlock.openMenu(level, anvilPos, player, anvil);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Marks this position and its six neighbours on the server only, so the consumer joins any
        // adjacent network.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        // Removing the cam shaft flags the anvil below for revalidation.
        if (level.getBlockEntity(pos.below(2)) instanceof TripHammerAnvilBlockEntity anvil) {
            // Only an anvil exactly two blocks below is flagged, and this happens before the super
            // call.
            anvil.markDirtyForRevalidate();
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
