/*
 * Defines a horizontally facing block that owns a SmokehouseBlockEntity, ticks it only on the
 * server, and opens its menu on right-click. A click with an item in hand reaches useItemOn first.
 * That method either hands control to the iron pry bar's own use or falls through to
 * useWithoutItem. There the server opens the block entity's menu and writes the block position for
 * the client.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * Smokehouse: meat and fuel become smoked meat in its {@link SmokehouseBlockEntity}.
 * Right-click opens the menu.
 */
public class SmokehouseBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Builds the block's serialized form from its Properties alone, and codec() hands it to the
     * game; the facing lives in the block state, not in the codec.
     */
    public static final MapCodec<SmokehouseBlock> CODEC = simpleCodec(SmokehouseBlock::new);

    public SmokehouseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING is declared in createBlockStateDefinition, so the default state must give it a
        // value; NORTH holds until getStateForPlacement picks the real side.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends SmokehouseBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Example: a player looking north has horizontal direction NORTH, so FACING becomes SOUTH, the
     * side that faces back at them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front turns toward the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokehouseBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        // Any other block entity type gets null, so nothing ticks for it; a match wraps the static
        // tick in a lambda that casts the generic entity.
        return type == Tier2Steam.SMOKEHOUSE_BE.get()
                ? (l, p, s, be) -> SmokehouseBlockEntity.tick(l, p, s, (SmokehouseBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // For any other item the game falls through to useWithoutItem, so right-clicking with meat
        // or fuel in hand still opens the menu.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client reports SUCCESS at once so the hand swings; only the server looks up the
        // block entity.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof SmokehouseBlockEntity be && player instanceof ServerPlayer sp) {
            // The position lets the client side of the menu find this block entity.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        // CONSUME is returned even when no matching block entity or server player is found, so the
        // click ends here without opening anything.
        return InteractionResult.CONSUME;
    }
}
