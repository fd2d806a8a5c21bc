package com.sylenix.tier.t2_transport.client;

import com.sylenix.tier.t2_transport.client.screen.ScheduleBookScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Opens the client-only {@link ScheduleBookScreen} for the given stack and hand.
 */
public final class ScheduleBookScreenOpener {
    private ScheduleBookScreenOpener() {}

    /**
     * Calls Minecraft.getInstance(), so this must only be reached on the client. It replaces
     * whatever screen is currently open.
     */
    public static void open(ItemStack stack, InteractionHand hand) {
        Minecraft.getInstance().setScreen(new ScheduleBookScreen(stack, hand));
    }
}
