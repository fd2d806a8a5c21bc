/*
 * Block for the industrial crate; the crate's storage lives in IndustrialCrateBlockEntity, and the
 * block only creates that entity and opens its menu. It has no ticker. A click with the pry bar
 * passes to the item. Any other click goes down the empty-hand path, which opens the crate menu on
 * the server.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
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
 * Industrial crate: 54 slots plus a 3×3 filter template ({@link IndustrialCrateBlockEntity}).
 * Right-click opens the crate.
 */
public class IndustrialCrateBlock extends Block implements EntityBlock {

    public static final MapCodec<IndustrialCrateBlock> CODEC = simpleCodec(IndustrialCrateBlock::new);

    public IndustrialCrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends IndustrialCrateBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IndustrialCrateBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Any other held item, even a full stack, is retried as an empty-hand use, so the crate
        // opens whatever the player holds.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success; the menu is opened by the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof IndustrialCrateBlockEntity be && player instanceof ServerPlayer sp) {
            // The position lets the client side of the menu find this block entity.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        // The click is consumed even if the block entity is missing or the player is not a server
        // player, so nothing else handles it.
        return InteractionResult.CONSUME;
    }
}
