/*
 * A horizontally facing block that owns a MintBlockEntity and connects it to the world. Placement
 * turns FACING toward the placer, a right-click on the server opens the entity's menu with the
 * position written to the buffer, and breaking by a player spills the entity's contents first. A
 * ticker hands each server tick to MintBlockEntity.tick, while the client gets no ticker and opens
 * no menu itself.
 */
package com.sylenix.economy.block;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Mint: strikes sovereigns from gold ingots, run by {@link MintBlockEntity}. Right-click opens
 * the menu.
 */
public class MintBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<MintBlock> CODEC = simpleCodec(MintBlock::new);

    public MintBlock(BlockBehaviour.Properties props) {
        super(props);
        // setValue on FACING works here only because createBlockStateDefinition adds that property
        // to the state definition.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The opposite of the placer's facing, so the front looks back at them: a player looking
        // east places a mint facing west.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MintBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            if (level.getBlockEntity(pos) instanceof MintBlockEntity be) {
                // The client's MintMenu reads the position first.
                player.openMenu(be, pos);
            }
        }
        // SUCCESS is returned on both sides, even when no mint entity is found at pos, so the
        // click is always consumed.
        return InteractionResult.SUCCESS;
    }

    /** The gold and coins in the mint drop when it is broken. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MintBlockEntity be) {
            Containers.dropContents(level, pos, be);
            // Clearing after the drop leaves the entity empty, so it no longer holds the items
            // that were just spawned into the world.
            be.clearContent();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // Server only; the type check makes the cast hold.
        if (l.isClientSide() || t != Tier2Steam.MINT_BE.get()) return null;
        // The cast cannot fail because of the type check above, and each tick goes to the static
        // tick with the typed entity.
        return (lvl, pos, st, be) -> MintBlockEntity.tick(lvl, pos, st, (MintBlockEntity) be);
    }
}
