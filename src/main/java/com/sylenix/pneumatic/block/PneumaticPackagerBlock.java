/*
 * Defines the packager block: a single horizontal FACING property, the block entity it creates,
 * and the right-click path that opens its menu. Placement turns the output face toward the player,
 * and only the server opens the menu, sending the block position along for the client-side menu to
 * read.
 */
package com.sylenix.pneumatic.block;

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

/**
 * Pneumatic packager ({@link PneumaticPackagerBlockEntity}). FACING is the output face, where the
 * tube attaches; items are pulled from the side, top and bottom neighbours. No ticker: the
 * rotational network tick drives it. Right-click opens its menu.
 */
public class PneumaticPackagerBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone, as the block keeps no other
     * settings.
     */
    public static final MapCodec<PneumaticPackagerBlock> CODEC = simpleCodec(PneumaticPackagerBlock::new);

    public PneumaticPackagerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the registered default; getStateForPlacement replaces it when a player
        // places the block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends PneumaticPackagerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared here, or the setValue calls in the constructor and at placement
        // would fail.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Opposite of the player's horizontal facing: a player looking north places the block with
        // FACING south, so the output face points back at the player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PneumaticPackagerBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu is opened only on the server; the client side builds its copy from the data the
        // server sends.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PneumaticPackagerBlockEntity be) {
            // The client's PneumaticPackagerMenu reads the position first.
            player.openMenu(be, pos);
        }
        // SUCCESS is returned on both sides, even when no packager block entity is found, so the
        // click counts as handled.
        return InteractionResult.SUCCESS;
    }
}
