/*
 * Holds one static on/off flag for the inspection overlay, read by the render callback and flipped
 * by toggle.
 */
package com.sylenix.energy.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Process-wide toggle for the IV-energy inspection HUD overlay. Flipped by the
 * inspect keybind ({@link EnergyInspectClientHooks#TOGGLE_INSPECT}).
 */
public final class EnergyOverlayState {

    private EnergyOverlayState() {}

    /**
     * Starts off, so the overlay is hidden each time the client starts.
     */
    private static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    public static void toggle() {
        // Flips even with no player; the confirmation message is only shown when one exists.
        active = !active;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        String key = active ? "sylenix.energy.overlay.enabled" : "sylenix.energy.overlay.disabled";
        mc.player.sendOverlayMessage(Component.translatable(key).withStyle(ChatFormatting.AQUA));
    }
}
