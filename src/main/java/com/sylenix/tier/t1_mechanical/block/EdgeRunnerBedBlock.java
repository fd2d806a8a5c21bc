/*
 * Provides the Edge Runner mill's controller block. It places facing the player, creates an
 * EdgeRunnerBedBlockEntity and gives it a server-side ticker. A right-click goes first through
 * useItemOn: the pry bar passes, a held item may be fed into the block entity on the server, and
 * anything else falls through to useWithoutItem, which handles forming and the menu. Placing and
 * removing the bed both mark its own position and its six neighbours dirty in the
 * ShaftNetworkManager, so shaft networks touching the bed are flagged whenever it appears or
 * disappears.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Controller block of the Edge Runner mill — the bed, with the wheel directly above it.
 * Right-click tries to form the structure if it isn't assembled and opens the mill's menu once
 * it is; a millable item in hand is fed into the empty input first. The bed is a Y-axis shaft
 * consumer while assembled.
 */
public class EdgeRunnerBedBlock extends HorizontalDirectionalBlock implements EntityBlock, WrenchableBlock {

    public static final MapCodec<EdgeRunnerBedBlock> CODEC = simpleCodec(EdgeRunnerBedBlock::new);

    public EdgeRunnerBedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only FACING lives in the block state; whether the mill is assembled is read from the
        // block entity through isAssembled.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<EdgeRunnerBedBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front turns toward the placer; the side config is seeded from this facing.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EdgeRunnerBedBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) return null; // server-only auto-push
        // Comparing against the registered type guards the cast inside the lambda; any other type
        // gets no ticker.
        return type == Tier1Mechanical.EDGE_RUNNER_BED_BE.get()
                ? (tickLevel, tickPos, tickState, tickBlockEntity) -> EdgeRunnerBedBlockEntity.tick(
                        tickLevel, tickPos, tickState, (EdgeRunnerBedBlockEntity) tickBlockEntity)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar passes through, so its own item use runs instead of feeding the bed or
        // opening the menu.
        if (stack.getItem() instanceof IronPryBarItem) {
            return InteractionResult.PASS;
        }
        // Top-feed: a millable item goes into the empty input slot.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof EdgeRunnerBedBlockEntity be
                && be.tryInsert(stack)) {
            // One item is removed only after tryInsert has accepted it, and creative players keep
            // their stack whole.
            if (!player.isCreative()) stack.shrink(1);
            // The block entity is told about the slot change after the item has gone in and the
            // stack has been shrunk.
            be.onSlotChanged();
            return InteractionResult.SUCCESS;
        }
        // Always reached on the client, because the feed check requires the server, and on the
        // server when the item is refused, so a refused item still leads to forming or the menu.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client returns SUCCESS without reading the block entity, so the hand swings while
        // the server decides.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof EdgeRunnerBedBlockEntity be) {
            if (!be.isAssembled()) {
                // Re-run the pattern match on each click; the server decides.
                be.tryForm(level);
            }
            // Checked a second time because tryForm may have just assembled the mill, which lets
            // one click both form it and open the menu.
            if (!be.isAssembled()) {
                return InteractionResult.CONSUME; // no menu
            }
            // The buffer carries the bed's position to the client's copy of the menu.
            player.openMenu(be, (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
        }
        // Also returned when no bed block entity is at pos, so the click is consumed without
        // effect.
        return InteractionResult.CONSUME;
    }

    @Override
    public WrenchableBlock.WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        // The bed uses the shared controller wrench behaviour, chosen from the use context.
        return WrenchableBlock.controllerAction(ctx);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Network bookkeeping happens on the server only; on the client, onPlace just runs the
        // base behaviour.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // Seven positions are marked: pos and one neighbour per direction, so a shaft on any
            // face of the bed is flagged.
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // This hook is handed a ServerLevel, so the manager is fetched without a side check.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        // The network positions are marked before super performs the regular neighbour updates.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
