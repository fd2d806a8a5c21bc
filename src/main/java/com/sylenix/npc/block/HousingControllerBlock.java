/*
 * A facing block that owns a HousingControllerBlockEntity. It drives that entity's serverTick each
 * tick on the server and opens its menu on use.
 */
package com.sylenix.npc.block;

import com.sylenix.npc.NpcFacade;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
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
 * Housing controller: its block entity validates the enclosing room on a timer; using it opens
 * the housing menu.
 */
public class HousingControllerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The codec carries only the block properties, because facing lives in the block state.
     */
    public static final MapCodec<HousingControllerBlock> CODEC = simpleCodec(HousingControllerBlock::new);

    public HousingControllerBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The block faces back toward the placer. A player looking north places it facing south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HousingControllerBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server and only when the block entity is present. Every path
        // still returns SUCCESS, so a client-side use counts as handled without opening anything.
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof HousingControllerBlockEntity be) {
            // HousingControllerMenu's client constructor reads the position first.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // Returning null gives no ticker on the client or for any other block entity type. Because
        // of that type check, the cast below can only see a housing entity.
        if (l.isClientSide() || t != NpcFacade.HOUSING_BE.get()) return null;
        return (lvl, pos, st, be) -> ((HousingControllerBlockEntity) be).serverTick();
    }
}
