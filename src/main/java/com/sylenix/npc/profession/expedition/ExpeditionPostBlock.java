/*
 * Defines the block for an expedition post. Placing it turns its front toward the placer, and a
 * right click on the server opens the menu of its ExpeditionPostBlockEntity. The block state
 * carries only FACING.
 */
package com.sylenix.npc.profession.expedition;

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
 * Expedition Post. It has no ticker: the assigned worker's profession tick drives departures and
 * returns. FACING decides where the worker stands.
 */
public class ExpeditionPostBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, which matches a constructor that
     * takes nothing else; codec() returns this same instance.
     */
    public static final MapCodec<ExpeditionPostBlock> CODEC = simpleCodec(ExpeditionPostBlock::new);

    public ExpeditionPostBlock(BlockBehaviour.Properties props) {
        super(props);
        // NORTH is only the fallback state; getStateForPlacement replaces it when a player places
        // the block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // FACING must be registered here, or the setValue calls in the constructor and in
        // placement would fail because the property would not belong to the state definition.
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The horizontal direction is the way the placer is looking, so its opposite makes the
        // front face the placer: a player looking east gets FACING west.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExpeditionPostBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server. SUCCESS is returned on both sides, so the click
        // counts as handled even where nothing opens.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ExpeditionPostBlockEntity be) {
            // ExpeditionPostMenu's client constructor reads the position.
            player.openMenu(be, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
