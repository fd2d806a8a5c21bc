/*
 * Controller block of the grain silo; the silo itself lives in GrainSiloControllerBlockEntity. The
 * block's ticker runs only on the server and passes each tick to the block entity's static tick
 * method. A right-click with anything but the pry bar goes down the empty-hand path. That path
 * tries to form the silo if it is not assembled and opens the menu only when it is. Wrench
 * handling goes through the shared controller helper in WrenchableBlock.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Grain silo controller, the bottom of the silo column. Its block entity forms the silo on its own
 * tick; right-click opens the silo menu once formed. The brass wrench opens the disassembly menu
 * of a formed silo.
 */
public class GrainSiloControllerBlock extends Block implements EntityBlock, WrenchableBlock {

    public static final MapCodec<GrainSiloControllerBlock> CODEC = simpleCodec(GrainSiloControllerBlock::new);

    public GrainSiloControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends GrainSiloControllerBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GrainSiloControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        // This compares against the registered silo controller type, so only that type gets a
        // ticker and the cast inside the lambda holds.
        return type == Tier2Steam.GRAIN_SILO_CONTROLLER_BE.get()
                ? (l, p, s, be) -> GrainSiloControllerBlockEntity.tick(l, p, s, (GrainSiloControllerBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Any other held item is retried as an empty-hand use, so the same path below runs for
        // every click that is not the pry bar.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success so the hand swings; forming and the menu happen on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof GrainSiloControllerBlockEntity be) {
            // isAssembled is checked again after tryForm, so one click on a complete but unformed
            // structure both forms it and opens the menu.
            if (!be.isAssembled()) be.tryForm(level);
            if (be.isAssembled() && player instanceof ServerPlayer sp) {
                sp.openMenu(be, buf -> buf.writeBlockPos(pos));
            }
        }
        // The click is consumed even when forming failed and no menu opened.
        return InteractionResult.CONSUME;
    }

    @Override
    public WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        return WrenchableBlock.controllerAction(ctx);
    }
}
