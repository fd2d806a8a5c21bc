package com.sylenix.research.client;

import com.sylenix.codex.CodexAccess;
import com.sylenix.codex.tab.Tab;
import com.sylenix.platform.client.SylenixKeybinds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only wiring for the research system. Registers the {@code key.sylenix.research_map}
 * keybind (default {@code R}) and polls clicks on each client tick. On match, calls
 * {@link com.sylenix.codex.CodexAccess#openCodexAtTab(com.sylenix.codex.tab.Tab)}
 * with {@link com.sylenix.codex.tab.Tab#RESEARCH_MAP} so the Codex opens
 * directly on the Research-Map tab.
 */
public final class ResearchClientHooks {
    private ResearchClientHooks() {
    }

    /**
     * Keybind registered under {@link SylenixKeybinds#MAIN} category. Default key is
     * {@code GLFW_KEY_R}. Rebindable via Minecraft's standard controls menu.
     */
    public static final KeyMapping OPEN_RESEARCH_MAP = new KeyMapping(
            "key.sylenix.research_map",
            GLFW.GLFW_KEY_R,
            SylenixKeybinds.MAIN);

    /** Wires the keybind registration and the client-tick polling loop. */
    public static void bootstrap(IEventBus modEventBus) {
        // Key mappings are registered on the mod bus, while client ticks arrive on the game bus.
        modEventBus.addListener(ResearchClientHooks::onRegisterKeyMappings);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(ResearchClientHooks::onClientTickPost);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_RESEARCH_MAP);
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Don't hijack the keybind inside an open screen.
        if (mc.screen != null) return;
        // No player means no world is loaded, so there is no research map to open.
        if (mc.player == null) return;
        // Drains every press queued since the last tick, and each one calls openCodexAtTab.
        while (OPEN_RESEARCH_MAP.consumeClick()) {
            CodexAccess.openCodexAtTab(Tab.RESEARCH_MAP);
        }
    }
}
