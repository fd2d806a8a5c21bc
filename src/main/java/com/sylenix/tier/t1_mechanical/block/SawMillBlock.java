/*
 * Turns a placed saw mill into a horizontally facing shaft consumer whose menu opens on
 * right-click. Any held item except the pry bar falls through to useWithoutItem, which opens the
 * block entity's menu on the server and sends the block position to the client. Placing and
 * removing the block mark the block and its six neighbours dirty in ShaftNetworkManager, so the
 * shaft network is rebuilt with or without the saw.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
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
 * T1 saw mill. A shaft consumer whose shaft runs across its {@link #FACING}; the
 * {@link SawMillBlockEntity} cuts logs with the loaded blade as the network turns it.
 * Right-click opens the saw's menu. Contents drop through the block entity on removal.
 */
public class SawMillBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<SawMillBlock> CODEC = simpleCodec(SawMillBlock::new);

    public SawMillBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the registered default; getStateForPlacement replaces it with the
        // direction facing the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<SawMillBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces back toward the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SawMillBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar handles its own click; anything else opens the menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Returning TRY_WITH_EMPTY_HAND means a held log or blade doesn't insert itself; it
        // reaches the menu path below like an empty hand.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The client returns SUCCESS at once, and the menu is opened only from the server, which
        // then syncs it to the client.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // If the block entity is missing or of another type, no menu opens, but the click is still
        // consumed.
        if (level.getBlockEntity(pos) instanceof SawMillBlockEntity be) {
            // The buffer carries the saw's position to the client side of the menu.
            player.openMenu(be, (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
        }
        // CONSUME on the server ends the interaction, so no further use handlers run for this
        // click.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Only a ServerLevel has a ShaftNetworkManager; the block and its six neighbours are
        // marked so that shafts on any face join or leave this consumer.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // Marked before super, the same order the other shaft blocks use on removal.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
