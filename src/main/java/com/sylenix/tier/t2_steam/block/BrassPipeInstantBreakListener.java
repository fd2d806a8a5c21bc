package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * PlayerEvent.BreakSpeed handler that makes brass pipe blocks (plain and
 * insulated) break instantly when the player holds the Iron Pry Bar or the
 * Brass Wrench in the main hand.
 */
public final class BrassPipeInstantBreakListener {
    private BrassPipeInstantBreakListener() {}

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        BlockState state = event.getState();
        // Only brass pipe blocks are affected; every other block keeps its normal break speed.
        if (!(state.getBlock() instanceof BrassPipeBlock)
            && !(state.getBlock() instanceof BrassPipeInsulatedBlock)) {
            return;
        }
        ItemStack held = event.getEntity().getMainHandItem();
        if (held.is((Item) EngineersToolkit.IRON_PRY_BAR.get())
            || held.is((Item) Tier2Steam.BRASS_WRENCH.get())) {
            // Float.MAX_VALUE makes the break instant. Only the main hand is checked, so a tool
            // held in the off hand has no effect.
            event.setNewSpeed(Float.MAX_VALUE);
        }
    }
}
