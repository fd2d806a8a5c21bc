package com.sylenix.construction;

import com.sylenix.construction.client.render.MeasuringTapeLineRenderer;
import com.sylenix.construction.client.render.SketchbookCornerRenderer;
import com.sylenix.construction.client.screen.BlueprintFilingCabinetScreen;
import com.sylenix.construction.client.screen.GhostProjectorScreen;
import com.sylenix.construction.client.screen.SketchbookCaptureScreen;
import com.sylenix.construction.ghost.client.BlueprintZLayerFilter;
import com.sylenix.construction.ghost.client.ClientGhostProjections;
import com.sylenix.construction.ghost.client.GhostBlockRenderer;
import com.sylenix.construction.ghost.client.GhostCrosshairHud;
import com.sylenix.construction.ghost.client.GhostMeshCache;
import com.sylenix.construction.ghost.client.GhostRequirementsHud;
import com.sylenix.construction.menu.SketchbookCaptureMenuType;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side bootstrap for the Construction module. Runs only on the physical client.
 *
 * <p>Registers the ghost-block render pass, HUDs, renderers, reload listener and menu screens.
 */
public final class SylenixConstructionClient {

    /**
     * Listener id under which our ResourceManagerReloadListener is registered; it
     * clears {@code GhostMeshCache} on resource reload.
     */
    private static final Identifier GHOST_MESH_CACHE_LISTENER_ID =
            Identifier.fromNamespaceAndPath("sylenix", "ghost_mesh_cache");

    /**
     * Static bootstrap only, never instantiated.
     */
    private SylenixConstructionClient() {}

    /**
     * Wires game-bus listeners (render, HUD, tick) and mod-bus lifecycle listeners. Each call adds
     * the lambda listeners again, so call it once.
     */
    public static void bootstrap(IEventBus modEventBus) {
        // Registering a class subscribes its static event-handler methods.
        NeoForge.EVENT_BUS.register(GhostBlockRenderer.class);
        // Requirements HUD + crosshair HUD.
        GhostRequirementsHud.bootstrap(modEventBus);
        // Both HUDs attach through the mod bus.
        GhostCrosshairHud.bootstrap(modEventBus);

        // Sketchbook corner-glyph renderer.
        NeoForge.EVENT_BUS.register(SketchbookCornerRenderer.class);
        // Measuring-tape axis-draw renderer.
        NeoForge.EVENT_BUS.register(MeasuringTapeLineRenderer.class);

        // Drive the per-position fade clock on every client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) ->
                ClientGhostProjections.instance().tickFades());

        // Invalidate the ghost-mesh cache on resource reload.
        modEventBus.addListener((AddClientReloadListenersEvent event) ->
                event.addListener(GHOST_MESH_CACHE_LISTENER_ID,
                        (ResourceManagerReloadListener) resourceManager ->
                                GhostMeshCache.instance().clear()));

        // The Z-layer filter wires its own mod-bus listeners.
        BlueprintZLayerFilter.bootstrap(modEventBus);

        // Register the capture, ghost-projector and filing-cabinet screens.
        modEventBus.addListener((RegisterMenuScreensEvent event) -> {
            // Menu types are resolved inside the event, once the deferred registrations are bound.
            // Each menu type maps to exactly one screen.
            event.register(
                    SketchbookCaptureMenuType.TYPE.get(),
                    SketchbookCaptureScreen::new);
            // Ghost projector menu from the steam tier, mapped to its screen.
            event.register(
                    Tier2Steam.GHOST_PROJECTOR_MENU.get(),
                    GhostProjectorScreen::new);
            // Blueprint filing cabinet menu from the steam tier, mapped to its screen.
            event.register(
                    Tier2Steam.BLUEPRINT_FILING_CABINET_MENU.get(),
                    BlueprintFilingCabinetScreen::new);
        });
    }
}
