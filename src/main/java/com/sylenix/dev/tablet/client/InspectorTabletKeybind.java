package com.sylenix.dev.tablet.client;

import com.sylenix.dev.SylenixDev;
import com.sylenix.dev.network.ToggleStepPayload;
import com.sylenix.dev.tablet.ParsedStep;
import com.sylenix.platform.client.SylenixKeybinds;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unbound-by-default keybind: "Check top step" while holding the tablet.
 *
 * <p>Resolution at press time:
 * localPlayer → hand holds inspector tablet → focused phase
 * → top unchecked {@link ParsedStep} → send ToggleStepPayload for that step.
 *
 * <p>Registration uses {@link RegisterKeyMappingsEvent} so the key appears in the controls
 * options and can be rebound. The press check runs on {@link ClientTickEvent.Post}; presses
 * while a Screen or the debug screen is open are ignored.
 */
public final class InspectorTabletKeybind {

    private InspectorTabletKeybind() {}

    /**
     * InputConstants.UNKNOWN leaves the key unbound until the player assigns it in controls.
     */
    public static final KeyMapping CHECK_TOP = new KeyMapping(
            "key.sylenix.tablet_check_top",
            InputConstants.UNKNOWN.getValue(),
            SylenixKeybinds.MAIN);

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(InspectorTabletKeybind::onRegisterKeyMappings);
        // Key registration goes on the mod bus, while the per-tick check goes on the game event
        // bus.
        NeoForge.EVENT_BUS.addListener(InspectorTabletKeybind::onClientTickPost);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CHECK_TOP);
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // Drain all queued presses but act at most once per tick.
        boolean firedThisTick = false;
        // Every queued click is consumed so extra presses do not spill into later ticks. Only the
        // first one acts.
        while (CHECK_TOP.consumeClick()) {
            if (firedThisTick) continue;
            firedThisTick = true;
            tryCheckTop(mc);
        }
    }

    private static void tryCheckTop(Minecraft mc) {
        // These checks run after consumeClick, so presses made while a screen is open are
        // discarded, not deferred.
        if (mc.screen != null) return;
        if (mc.getDebugOverlay().showDebugScreen()) return;
        ItemStack mh = mc.player.getMainHandItem();
        ItemStack oh = mc.player.getOffhandItem();
        boolean held = mh.is(SylenixDev.INSPECTOR_TABLET.get())
                || oh.is(SylenixDev.INSPECTOR_TABLET.get());
        if (!held) return;

        ClientWalkthroughCache cache = ClientWalkthroughCache.INSTANCE;
        Optional<String> focused = cache.progress().focusedPhaseId();
        if (focused.isEmpty()) return;
        // This is the same step the HUD shows first, so the keybind checks what the player sees at
        // the top.
        List<ParsedStep> top = cache.topUnchecked(1);
        if (top.isEmpty()) return;

        ClientPacketListener conn = mc.getConnection();
        if (conn == null) return;
        conn.send(new ServerboundCustomPayloadPacket(
                new ToggleStepPayload(focused.get(), top.get(0).stepId())));
    }
}
