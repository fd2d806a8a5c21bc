package com.sylenix.quest.client;

import com.sylenix.codex.CodexNavState;
import com.sylenix.platform.client.SylenixKeybinds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side boot for the quest subsystem: HUD renderer registration + the
 * HUD-toggle keybind.
 */
public final class QuestClientHooks {

    private QuestClientHooks() {}

    /** Default keybind: GLFW key code 297 (F8). */
    public static final KeyMapping TOGGLE_HUD = new KeyMapping(
        "key.sylenix.toggle_hud",
        297,
        SylenixKeybinds.MAIN
    );

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(QuestClientHooks::onRegisterKeyMappings);
        // Client tick goes on the NeoForge bus; key mapping registration on the mod bus.
        NeoForge.EVENT_BUS.addListener(QuestClientHooks::onClientTickPost);
        QuestHudRenderer.register();
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_HUD);
    }

    /**
     * Runs after each client tick. Clicks are not consumed while no player exists, so they wait
     * until one does.
     */
    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Drains every queued press. Two presses in one tick toggle twice and leave the HUD as it
        // was.
        while (TOGGLE_HUD.consumeClick()) {
            CodexNavState.INSTANCE.setHudEnabled(!CodexNavState.INSTANCE.hudEnabled());
        }
    }
}
