package com.sylenix.tier.t1_mechanical.block;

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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;

/**
 * The trip-hammer pivot beam, directly above the anvil. No block entity; formation stamps the
 * anvil's facing onto it. Right-clicking it forwards to {@link TripHammerAnvilBlock#openMenu}
 * for the anvil below, and removing it flags that anvil for revalidation.
 */
public class TripHammerPivotBeamBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<TripHammerPivotBeamBlock> CODEC = simpleCodec(TripHammerPivotBeamBlock::new);

    public TripHammerPivotBeamBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<TripHammerPivotBeamBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Shift-click with a BlockItem places the block instead of opening the menu.
        if (player.isSecondaryUseActive() && stack.getItem() instanceof BlockItem) {
            return InteractionResult.PASS;
        }
        return useWithoutItem(state, level, pos, player, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The anvil must be directly below.
        BlockPos anvilPos = pos.below();
        if (level.getBlockEntity(anvilPos) instanceof TripHammerAnvilBlockEntity anvil) {
            return TripHammerAnvilBlock.openMenu(level, anvilPos, player, anvil);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // The beam is gone; the anvil below revalidates on its next cam tick.
        if (level.getBlockEntity(pos.below()) instanceof TripHammerAnvilBlockEntity anvil) {
            anvil.markDirtyForRevalidate();
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
