package com.sylenix.tier.t2_steam.item;

import com.sylenix.npc.profession.station.MachineWearHolder;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Grease that services a single {@link MachineWearHolder} when used on it, provided
 * the machine has accumulated some wear. One item is consumed per service when a
 * player applies it.
 */
public class MachineGreaseItem extends Item {
    /**
     * Grease only works on a block entity that implements MachineWearHolder.
     */
    public MachineGreaseItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client returns SUCCESS without touching the block entity. Servicing happens only on
        // the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockEntity be = level.getBlockEntity(ctx.getClickedPos());
        // A machine with zero wear returns PASS, so no grease is spent on it.
        if (be instanceof MachineWearHolder holder && holder.machineWear().wear() > 0) {
            holder.machineWear().service();
            // setChanged marks the wear change for saving. Flag 3 makes sendBlockUpdated also push
            // the new state to clients.
            be.setChanged();
            level.sendBlockUpdated(
                ctx.getClickedPos(), be.getBlockState(), be.getBlockState(), 3);
            // The item is consumed and the message sent only when a player is present. Use without
            // a player still services the machine.
            if (ctx.getPlayer() != null) {
                ctx.getItemInHand().shrink(1);
                ctx.getPlayer().sendOverlayMessage(
                    Component.translatable("sylenix.machine_grease.serviced"));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
