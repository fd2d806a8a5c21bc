/*
 * Client-side on/off flag for the spectacles ring, bound by default to Ctrl+R. bootstrap registers
 * the key mapping on the mod event bus and a post-tick listener on the game-wide NeoForge bus.
 * After each client tick, the listener drains every queued press, flipping the static flag and
 * showing the new state as an overlay message. isEnabled exposes the current flag.
 */
package com.sylenix.tier.t2_steam.client;

import com.sylenix.platform.client.SylenixKeybinds;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Client-local toggle for the spectacles ring (default Ctrl+R). Each press
 * flips the flag and shows the new state as an overlay message.
 */
public final class RingPathAToggleKeybind {

    /**
     * Starts on, and is kept only in this static field; this class never saves it.
     */
    private static boolean enabled = true;

    /** Default Ctrl+R. Category rides the shared {@link SylenixKeybinds#MAIN}. */
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.sylenix.ring_toggle",
            KeyConflictContext.IN_GAME,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            SylenixKeybinds.MAIN);

    private RingPathAToggleKeybind() {}

    public static boolean isEnabled() { return enabled; }

    public static void bootstrap(IEventBus modEventBus) {
        // Key mappings must be registered through the mod bus event, while tick events arrive on
        // the NeoForge game bus, so the two listeners go to different buses.
        modEventBus.addListener(RingPathAToggleKeybind::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(RingPathAToggleKeybind::onClientTickPost);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is consumed while a screen is open or no player exists, so queued clicks stay
        // pending for a later tick.
        if (mc.screen != null || mc.player == null) {
            return;
        }
        // Handle every click queued since the last tick.
        while (TOGGLE.consumeClick()) {
            // Two presses queued in one tick flip the flag twice, returning it to where it
            // started, and each press shows its own message.
            enabled = !enabled;
            mc.player.sendOverlayMessage(Component.translatable(enabled
                    ? "sylenix.spectacles.ring_toggle.on"
                    : "sylenix.spectacles.ring_toggle.off"));
        }
    }
}
