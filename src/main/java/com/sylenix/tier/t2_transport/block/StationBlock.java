/*
 * Handles the station block's interactions: a held water bucket is tried first and adds 1000 mB of
 * water to the block entity's tank, while any other item or an empty hand opens the station menu
 * on the server. The block entity owns the tank and the menu, and a server-only ticker hands each
 * tick to StationBlockEntity.tick.
 */
package com.sylenix.tier.t2_transport.block;

import com.sylenix.tier.t2_transport.Tier2Transport;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Train station ({@link StationBlockEntity}). Right-click opens the station menu; a water bucket
 * pours 1000 mB into the station tank, which refills docked locomotives.
 */
public class StationBlock extends Block implements EntityBlock {

    /**
     * The codec rebuilds the block from its properties alone, matching the single-argument
     * constructor.
     */
    public static final MapCodec<StationBlock> CODEC = simpleCodec(StationBlock::new);

    public StationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends StationBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StationBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to useWithoutItem, so holding something else still opens
        // the menu.
        if (stack.getItem() != Items.WATER_BUCKET) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The client only reports success; the fill and the bucket swap happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Without a station block entity at the position nothing happens and the click passes on.
        if (!(level.getBlockEntity(pos) instanceof StationBlockEntity be)) return InteractionResult.PASS;
        // The tank is read as a FluidStack here and written back whole through setFluidTank below.
        FluidStack tank = be.fluidTank();
        // A bucket always adds 1000 mB, so it is refused when the tank holds another fluid or has
        // less than 1000 mB of room.
        if ((!tank.isEmpty() && !tank.is(Fluids.WATER))
                || StationBlockEntity.FLUID_TANK_CAPACITY_MB - tank.getAmount() < 1000) {
            // The refusal still returns SUCCESS, and the held bucket is left full.
            player.sendSystemMessage(Component.translatable("sylenix.message.station.tank_full"));
            return InteractionResult.SUCCESS;
        }
        // The stack is rebuilt as water, so an empty tank becomes 1000 mB and a tank of 2500 mB
        // becomes 3500 mB.
        be.setFluidTank(new FluidStack(Fluids.WATER, tank.getAmount() + 1000));
        // Players in creative mode keep the full bucket.
        if (!player.getAbilities().instabuild) {
            ItemStack empty = new ItemStack(Items.BUCKET);
            // A lone bucket is swapped in the hand; from a larger stack one is removed and the
            // empty bucket goes to the inventory, or is dropped at the player when there is no
            // room.
            if (stack.getCount() == 1) {
                player.setItemInHand(hand, empty);
            } else {
                stack.shrink(1);
                if (!player.getInventory().add(empty)) {
                    player.drop(empty, false);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof StationBlockEntity be) {
            // The client's StationMenu reads the position first.
            player.openMenu(be, pos);
        }
        // SUCCESS is returned on both sides, even when no station block entity was found.
        return InteractionResult.SUCCESS;
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // Server only; the type check makes the cast hold.
        if (l.isClientSide() || t != Tier2Transport.STATION_BE.get()) return null;
        return (lvl, pos, st, be) -> StationBlockEntity.tick(lvl, pos, st, (StationBlockEntity) be);
    }
}
