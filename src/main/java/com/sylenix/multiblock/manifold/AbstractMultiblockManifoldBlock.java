/*
 * Base block for horizontally facing manifolds that open their menu only while linked to a formed
 * multiblock. When placed, the block faces the player. A bucket use goes to the shared fluid
 * helper, and an empty-hand use opens the block entity's menu on the server. Subclasses supply the
 * block entity and the codec.
 */
package com.sylenix.multiblock.manifold;

import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.platform.transfer.WorkstationFluidUX;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Base block for multiblock manifolds. Using a wrench on this block rotates
 * its facing.
 */
public abstract class AbstractMultiblockManifoldBlock extends HorizontalDirectionalBlock
        implements EntityBlock, WrenchableBlock {

    protected AbstractMultiblockManifoldBlock(BlockBehaviour.Properties props) {
        super(props);
        // Defaults to NORTH so states created without a placement context still have a facing.
        this.registerDefaultState(this.getStateDefinition().any()
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces the placing player: a player looking north places a block facing south.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the setValue calls in the constructor and in
        // placement would throw.
        builder.add(FACING);
    }

    // Bucket pass-through.
    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        var r = WorkstationFluidUX.handleBucket(
                level, pos, player, hand, stack);
        // Any result other than SUCCESS becomes TRY_WITH_EMPTY_HAND, which lets the game go on to
        // useWithoutItem, so holding a non-bucket item still opens the menu.
        if (r == InteractionResult.SUCCESS) return r;
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client reports success so the hand swings; the menu itself opens only from the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof AbstractMultiblockManifoldBlockEntity<?> manifold) {
            if (!manifold.isLinkedToFormedMultiblock()) {
                // Only opens inside an assembled multiblock.
                return InteractionResult.CONSUME;
            }
            // The block position is written into the open buffer for the client-side menu.
            player.openMenu(manifold, pos);
            return InteractionResult.CONSUME;
        }
        // Blocks without a manifold block entity pass the interaction on.
        return InteractionResult.PASS;
    }

    @Override
    public WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        return WrenchAction.ROTATE_FACING;
    }

    /** Subclasses provide their codec via {@link #codec()}. */
    @Override
    protected abstract MapCodec<? extends HorizontalDirectionalBlock> codec();
}
