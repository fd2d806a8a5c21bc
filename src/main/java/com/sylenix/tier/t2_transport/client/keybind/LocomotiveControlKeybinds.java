package com.sylenix.tier.t2_transport.client.keybind;

import com.sylenix.platform.client.SylenixKeybinds;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.sylenix.tier.t2_transport.network.LocomotiveControlPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side keybinds for cab control — translates physical key presses
 * into {@link LocomotiveControlPayload} network packets when the local
 * player is mounted on a {@link SteamLocomotiveEntity}.
 *
 * <p>Five bindings, all in the {@link SylenixKeybinds#MAIN} category.
 */
public final class LocomotiveControlKeybinds {

    private LocomotiveControlKeybinds() {}

    // ---- Bindings ----
    // Defaults: W/S for the throttle, A/D for the reverser, space for the brake.

    public static final KeyMapping THROTTLE_UP = new KeyMapping(
            "key.sylenix.locomotive_throttle_up",
            GLFW.GLFW_KEY_W, SylenixKeybinds.MAIN);

    public static final KeyMapping THROTTLE_DOWN = new KeyMapping(
            "key.sylenix.locomotive_throttle_down",
            GLFW.GLFW_KEY_S, SylenixKeybinds.MAIN);

    public static final KeyMapping REVERSER_BACK = new KeyMapping(
            "key.sylenix.locomotive_reverser_back",
            GLFW.GLFW_KEY_A, SylenixKeybinds.MAIN);

    public static final KeyMapping REVERSER_FWD = new KeyMapping(
            "key.sylenix.locomotive_reverser_fwd",
            GLFW.GLFW_KEY_D, SylenixKeybinds.MAIN);

    public static final KeyMapping BRAKE = new KeyMapping(
            "key.sylenix.locomotive_brake",
            GLFW.GLFW_KEY_SPACE, SylenixKeybinds.MAIN);

    /** Bootstrap — wires both the keymap registration (mod bus) and tick listener (game bus). */
    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(LocomotiveControlKeybinds::onRegisterKeyMappings);
        // ClientTickEvent is a game-bus event, so it goes on NeoForge.EVENT_BUS, not the mod bus.
        NeoForge.EVENT_BUS.addListener(LocomotiveControlKeybinds::onClientTickPost);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(THROTTLE_UP);
        event.register(THROTTLE_DOWN);
        event.register(REVERSER_BACK);
        event.register(REVERSER_FWD);
        event.register(BRAKE);
    }

    /**
     * Sends at most one packet per tick, batching every click queued since the previous tick.
     */
    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Draining every queued click nets opposite presses. One W and one S in the same tick give
        // 0, and no throttle change is sent.
        int tDelta = 0;
        while (THROTTLE_UP.consumeClick()) tDelta++;
        while (THROTTLE_DOWN.consumeClick()) tDelta--;

        int rDelta = 0;
        while (REVERSER_BACK.consumeClick()) rDelta++;
        // REVERSER_BACK counts up, REVERSER_FWD counts down.
        while (REVERSER_FWD.consumeClick()) rDelta--;

        // The brake is a flag, not a count. Several presses in one tick still send a single true.
        boolean brake = false;
        while (BRAKE.consumeClick()) brake = true;

        // The clicks are drained every tick, so presses made on foot or in a screen (W/A/S/D also
        // walk) are dropped, not applied on mounting. Only a rider with no screen open sends them.
        if (mc.screen != null) return;
        if (!(mc.player.getVehicle() instanceof SteamLocomotiveEntity)) return;

        // Nothing is sent when all three inputs are idle, so a tick with no presses costs no
        // traffic.
        if (tDelta != 0 || rDelta != 0 || brake) {
            ClientPacketListener conn = mc.getConnection();
            // Without a connection the clicks have already been consumed, so they are dropped
            // rather than sent later.
            if (conn != null) {
                conn.send(new ServerboundCustomPayloadPacket(
                        new LocomotiveControlPayload(tDelta, rDelta, brake)));
            }
        }
    }
}
