package com.sylenix.notepad.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Opens the notepad screen for the given stack and hand.
 */
public final class NotepadScreenOpener {
    private NotepadScreenOpener() {}

    public static void open(ItemStack stack, InteractionHand hand) {
        // This replaces whatever screen is currently open.
        Minecraft.getInstance().setScreen(new NotepadScreen(stack, hand));
    }
}
