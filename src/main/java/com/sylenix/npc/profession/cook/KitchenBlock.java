/*
 * Defines the kitchen block. It faces horizontally and is placed facing the player. It creates a
 * KitchenBlockEntity and opens that entity's menu on an empty-hand use on the server. Server ticks
 * go to KitchenBlockEntity.serverTick, and client levels get no ticker.
 */
package com.sylenix.npc.profession.cook;

import com.sylenix.npc.NpcFacade;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class KitchenBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<KitchenBlock> CODEC = simpleCodec(KitchenBlock::new);

    public KitchenBlock(BlockBehaviour.Properties props) {
        super(props);
        // FACING must already be in the state definition when this runs;
        // createBlockStateDefinition adds it. NORTH is the state used when nothing else sets a
        // direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // getHorizontalDirection is the way the player looks, so its opposite turns the front
        // toward the player. For example, a player looking south places a north-facing kitchen,
        // and standPos is then the block north of it.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KitchenBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof KitchenBlockEntity ke) {
                player.openMenu(ke, pos);
            }
        }
        // SUCCESS is returned on both sides, including when no kitchen entity is found, so the
        // click is consumed either way.
        return InteractionResult.SUCCESS;
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // Matching the exact block entity type guards the cast below. Any other type gets no
        // ticker.
        if (l.isClientSide() || t != NpcFacade.KITCHEN_BE.get()) return null;
        return (lvl, pos, st, be) -> KitchenBlockEntity.serverTick(lvl, pos, st, (KitchenBlockEntity) be);
    }
}
