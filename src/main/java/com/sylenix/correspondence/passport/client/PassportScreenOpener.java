package com.sylenix.correspondence.passport.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side helper that opens the {@link PassportScreen} for the given stack.
 */
public final class PassportScreenOpener {
    private PassportScreenOpener() {}

    /**
     * Client only, since it uses the client Minecraft instance.
     */
    public static void open(ItemStack stack) {
        Minecraft.getInstance().setScreen(new PassportScreen(stack));
    }
}
