/*
 * Opens the blueprint materials screen for a given item stack on the client.
 */
package com.sylenix.construction.client;

import com.sylenix.construction.client.screen.BlueprintMaterialsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/** Cross-package convenience — the screen lives in {@code client.screen}. */
public final class BlueprintMaterialsScreenOpener {
    private BlueprintMaterialsScreenOpener() {}

    public static void open(ItemStack stack) {
        // setScreen replaces whatever screen is currently open with the new one.
        Minecraft.getInstance().setScreen(new BlueprintMaterialsScreen(stack));
    }
}
