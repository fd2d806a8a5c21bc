/*
 * Lets a player load a millstone by right-clicking with an item, and keeps the shaft network up to
 * date as the block comes and goes. On the server, useItemOn passes the held stack to the block
 * entity's tryInsert and then takes one item from the stack itself. Placing and removing the block
 * both mark its own position and all six neighbours dirty in ShaftNetworkManager, so the network
 * is rebuilt around it.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * T1 millstone. A Y-axis consumer whose {@link MillstoneBlockEntity} mills one item at a time
 * while the network turns it. Right-click with a millable item loads it; the output is pulled
 * out through its horizontal sides.
 */
public class MillstoneBlock extends Block implements EntityBlock {

    /**
     * Built by simpleCodec from the constructor that takes only properties, so the codec holds no
     * other state.
     */
    public static final MapCodec<MillstoneBlock> CODEC = simpleCodec(MillstoneBlock::new);

    public MillstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<MillstoneBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MillstoneBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Checked first, before the block entity lookup, so a pry bar click is never used as an
        // insert.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        if (!(level.getBlockEntity(pos) instanceof MillstoneBlockEntity be)) return InteractionResult.PASS;
        // The client reports success without inserting anything; only the server changes the block
        // entity and the held stack.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // tryInsert copies one item and leaves the stack to the caller.
        if (be.tryInsert(stack)) {
            // A creative player keeps the full stack even though the millstone now holds a copy.
            if (!player.isCreative()) stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        // When tryInsert refuses, for example because the millstone is busy or the item can't be
        // milled, the click goes on as an empty-hand use.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // ShaftNetworkManager.get needs a ServerLevel, so client-side placement marks nothing.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // Direction.values() gives all six faces, so a shaft touching any side, even one that
            // can't connect, is re-checked.
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // The removal hook already receives a ServerLevel, so it needs no side check; marking
        // happens before super runs.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
