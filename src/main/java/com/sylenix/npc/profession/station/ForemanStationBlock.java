/*
 * Defines the block for a Foreman's Station. It faces the player who places it, creates a
 * ForemanStationBlockEntity, and on a server-side right click opens that entity's menu with the
 * block position sent along. FACING is its only state property.
 */
package com.sylenix.npc.profession.station;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Foreman's Station. It has no ticker: its block entity is driven by the assigned workers'
 * profession ticks. FACING decides where the workers stand.
 */
public class ForemanStationBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * simpleCodec only needs Properties, matching the single-argument constructor; codec() hands
     * back this shared instance.
     */
    public static final MapCodec<ForemanStationBlock> CODEC = simpleCodec(ForemanStationBlock::new);

    public ForemanStationBlock(BlockBehaviour.Properties props) {
        super(props);
        // NORTH applies only until placement, where getStateForPlacement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Adding FACING to the builder is what makes the setValue calls above and below legal for
        // this block.
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The opposite of the placer's horizontal look direction points the front at the placer;
        // looking south gives FACING north.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ForemanStationBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu is opened server-side only, and only if the block entity at pos is the expected
        // type. Both sides still report SUCCESS so the interaction is consumed.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ForemanStationBlockEntity be) {
            // ForemanStationMenu's client constructor reads the position.
            player.openMenu(be, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
