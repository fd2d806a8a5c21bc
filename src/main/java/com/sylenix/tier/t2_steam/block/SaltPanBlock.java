/*
 * Block for the salt pan; it holds a horizontal facing and leaves salt making to
 * SaltPanBlockEntity, which the server-only ticker drives each tick. A right-click without the pry
 * bar first hands out any salt waiting in the pan. It opens the menu only when there is none.
 * Placing or removing the pan marks its own position and all six neighbours dirty in the fluid
 * network manager. The fluid networks there then re-form with or without the pan.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
 * Salt pan: makes salt in its {@link SaltPanBlockEntity} from open sky and an adjacent water source,
 * or faster with steam on its rear face. Right-click takes the salt if there is any, else opens the
 * menu.
 */
public class SaltPanBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<SaltPanBlock> CODEC = simpleCodec(SaltPanBlock::new);

    public SaltPanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is the default for states not made by placement; this setValue relies on FACING
        // being registered in createBlockStateDefinition.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends SaltPanBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front turns toward the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SaltPanBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        // Only the registered salt pan type gets the ticker, so the cast in the lambda holds.
        return type == Tier2Steam.SALT_PAN_BE.get()
                ? (l, p, s, be) -> SaltPanBlockEntity.tick(l, p, s, (SaltPanBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Any other held item is retried as an empty-hand use, so salt can be taken even with a
        // full hand.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The block-entity check comes before the client check, so on either side a missing block
        // entity passes the click on instead of swinging the hand.
        if (!(level.getBlockEntity(pos) instanceof SaltPanBlockEntity be)) return InteractionResult.PASS;
        // The client only reports success; extraction and the menu run on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Salt waiting in the pan goes to the player (or at their feet if there is no room).
        ItemStack taken = be.extractOutput(64);
        // An empty result means no salt was waiting, and control falls through to the menu.
        if (!taken.isEmpty()) {
            // Inventory.add shrinks the stack by what fits and can leave part of it behind, so
            // only the leftover is dropped. The isEmpty check stops an empty stack from being
            // dropped.
            if (!player.getInventory().add(taken) && !taken.isEmpty()) {
                player.drop(taken, false);
            }
            // Taking salt ends the click without a menu, so a full pan needs one click to empty
            // and another to open.
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer sp) {
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        // Consumed even when the player is not a server player and no menu opened.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The fluid networks here and next door re-form around the new node.
        if (level instanceof ServerLevel sl) markNetworksDirty(sl, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        // Removal marks the networks dirty before the superclass notifies the neighbours.
        markNetworksDirty(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    private static void markNetworksDirty(ServerLevel level, BlockPos pos) {
        // With the pan's own position and six neighbours, seven positions are marked per call,
        // whether or not a neighbour carries fluid.
        FluidNetworkManager fluid = FluidNetworkManager.get(level);
        fluid.markDirty(pos);
        for (Direction d : Direction.values()) fluid.markDirty(pos.relative(d));
    }
}
