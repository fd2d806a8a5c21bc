package com.sylenix.codex.client;

import com.sylenix.codex.CodexAccess;
import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.CodexScreen;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.platform.client.SylenixKeybinds;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side Field Journal wiring:
 * <ul>
 *   <li>Registers the open-codex key binding and a client tick handler to open the screen.</li>
 *   <li>Subscribes to the client-player logout event to reset nav state.</li>
 * </ul>
 */
public final class CodexClientHooks {

    private CodexClientHooks() {}

    /** Default key: GLFW key code 91 ([). Players can rebind in the vanilla controls menu. */
    public static final KeyMapping OPEN_CODEX = new KeyMapping(
            "key.sylenix.open_codex",
            91,
            SylenixKeybinds.MAIN);

    public static void bootstrap(IEventBus modEventBus) {
        // Key mappings are registered on the mod bus. Tick, command and logout events come from
        // NeoForge.EVENT_BUS.
        modEventBus.addListener(CodexClientHooks::onRegisterKeyMappings);

        NeoForge.EVENT_BUS.addListener(CodexClientHooks::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(CodexClientHooks::onRegisterClientCommands);
        // Logout resets both the navigation state and the codex mirror, so the next world starts
        // from defaults until its own sync. Any unsent debounced change is discarded.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            CodexNavState.INSTANCE.reset();
            ClientCodexState.clear();
        });

        // Paint the unread dot over the Field Journal item.
        CodexUnreadDecorator.bootstrap(modEventBus);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CODEX);
    }

    /**
     * Registers {@code /sylenix_codex <nodeId>} so players can jump
     * straight to a research node.
     */
    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // greedyString takes the rest of the line, so the node id needs no quoting.
        event.getDispatcher().register(Commands.literal("sylenix_codex")
                .then(Commands.argument("node", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            Identifier nodeId = Identifier.tryParse(StringArgumentType.getString(ctx, "node"));
                            // An unparseable id returns 0 and opens nothing.
                            if (nodeId == null) return 0;
                            openCodexForNode(nodeId);
                            return 1;
                        })));
    }

    /**
     * Routes {@code /sylenix_codex <nodeId>} to the best available codex
     * surface. If a dedicated page for the node exists, that page is opened
     * directly; otherwise the full-screen research map is opened at the node.
     */
    private static void openCodexForNode(Identifier nodeId) {
        // The page registry is otherwise filled only when a CodexScreen opens, so scan it first.
        CodexDocumentRegistry.INSTANCE.rescanFromClient();
        Identifier pageId = CodexAccess.pageIdForResearchNode(nodeId);
        // A dedicated page counts as present only if the registry has front matter for the derived
        // page id.
        if (CodexDocumentRegistry.INSTANCE.frontMatterFor(pageId) != null) {
            CodexAccess.openCodexAt(pageId);
            return;
        }
        CodexAccess.openCodexAtResearchMapNode(nodeId);
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        // Drain any pending debounced write.
        ClientCodexState.tick();
        Minecraft mc = Minecraft.getInstance();
        // Opens only in a world and when no other screen is showing.
        if (mc.screen != null) return;
        if (mc.player == null) return;
        // Drains every queued press so none carry into later ticks. Several presses in one tick
        // just replace the screen.
        while (OPEN_CODEX.consumeClick()) {
            mc.setScreen(new CodexScreen());
        }
    }
}
