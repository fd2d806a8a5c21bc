/*
 * Wires the tier's client-side visuals into the mod event bus: bootstrap attaches three listeners
 * and passes the same bus to the ring-path keybind helper, and nothing else happens until the bus
 * fires each event. On RegisterMenuScreensEvent each menu type is paired with the constructor of
 * the screen that shows it. On RegisterRenderers each block-entity type is paired with its
 * renderer constructor. The standalone-model event goes straight to PipeArrowModels. Each
 * Tier2Steam holder is read with get() only inside these handlers, so bootstrap itself touches no
 * registry entries.
 */
package com.sylenix.tier.t2_steam.client;

import com.sylenix.economy.client.screen.MerchantShopScreen;
import com.sylenix.economy.client.screen.MintScreen;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.client.render.BrassReciprocatingPumpBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.CalcinerBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.CementMixerBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.ChemistryBenchBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.DistillationColumnBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.IronworksMk1ControllerBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.LabeledContainerBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.PipeArrowBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.PipeArrowModels;
import com.sylenix.tier.t2_steam.client.render.SteamEngineBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.SurfacePumpjackBlockRenderer;
import com.sylenix.tier.t2_steam.client.render.turbine.SteamTurbineBlockRenderer;
import com.sylenix.tier.t2_steam.client.screen.BakeryScreen;
import com.sylenix.tier.t2_steam.client.screen.BrassBoilerControllerScreen;
import com.sylenix.tier.t2_steam.client.screen.BrassBoilerManifoldScreen;
import com.sylenix.tier.t2_steam.client.screen.BrassPressureVesselScreen;
import com.sylenix.tier.t2_steam.client.screen.BrassReciprocatingPumpScreen;
import com.sylenix.tier.t2_steam.client.screen.CalcinerScreen;
import com.sylenix.tier.t2_steam.client.screen.CanningLineScreen;
import com.sylenix.tier.t2_steam.client.screen.CementMixerScreen;
import com.sylenix.tier.t2_steam.client.screen.ChemistryBenchScreen;
import com.sylenix.tier.t2_steam.client.screen.CrucibleScreen;
import com.sylenix.tier.t2_steam.client.screen.DistillationColumnManifoldScreen;
import com.sylenix.tier.t2_steam.client.screen.DistillationColumnScreen;
import com.sylenix.tier.t2_steam.client.screen.FermenterScreen;
import com.sylenix.tier.t2_steam.client.screen.FlourMillScreen;
import com.sylenix.tier.t2_steam.client.screen.GrainSiloScreen;
import com.sylenix.tier.t2_steam.client.screen.IndustrialCrateScreen;
import com.sylenix.tier.t2_steam.client.screen.IronworksMk1ManifoldScreen;
import com.sylenix.tier.t2_steam.client.screen.IronworksMk1Screen;
import com.sylenix.tier.t2_steam.client.screen.LabeledContainerScreen;
import com.sylenix.tier.t2_steam.client.screen.MarkerStrapScreen;
import com.sylenix.tier.t2_steam.client.screen.SaltCuringScreen;
import com.sylenix.tier.t2_steam.client.screen.SaltPanScreen;
import com.sylenix.tier.t2_steam.client.screen.SmokehouseScreen;
import com.sylenix.tier.t2_steam.client.screen.SteamEjectorHeadScreen;
import com.sylenix.tier.t2_steam.client.screen.SteamEngineScreen;
import com.sylenix.tier.t2_steam.client.screen.StubSteamSourceScreen;
import com.sylenix.tier.t2_steam.client.screen.SurfacePumpjackScreen;
import com.sylenix.tier.t2_steam.client.screen.turbine.SteamTurbineControllerScreen;
import com.sylenix.tier.t2_steam.client.screen.turbine.SteamTurbineManifoldScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only registration for tier_2_steam — menu screens, block-entity
 * renderers, standalone pipe-arrow models and the ring-path toggle keybind.
 */
public final class Tier2SteamClient {

    /**
     * Private so the class stays a static-only holder that is never instantiated.
     */
    private Tier2SteamClient() {
    }

    /**
     * Must be given the mod event bus, not the game bus, since all three events are mod-bus
     * lifecycle events. The method only subscribes; screen, renderer and model registration run
     * later, when the loader fires the matching event.
     */
    public static void bootstrap(IEventBus modBus) {
        // The explicit event class picks which event type the method reference listens to.
        modBus.addListener(RegisterMenuScreensEvent.class, Tier2SteamClient::registerMenuScreens);
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, Tier2SteamClient::registerRenderers);
        // The arrow models are registered through PipeArrowModels' own handler rather than a
        // method here, so the model list is kept next to the code that uses those models.
        modBus.addListener(ModelEvent.RegisterStandalone.class, PipeArrowModels::register);
        // The keybind helper is bootstrapped with the same bus, so its setup follows the same
        // subscribe-now, register-later pattern.
        RingPathAToggleKeybind.bootstrap(modBus);
    }

    /**
     * Each register call maps one menu type to a screen constructor reference. The client uses
     * that factory to build the screen when a menu of that type is opened. The order of the calls
     * has no effect, because each entry is keyed by its menu type.
     */
    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(Tier2Steam.CRUCIBLE_MENU.get(), CrucibleScreen::new);
        event.register(Tier2Steam.BRASS_BOILER_CONTROLLER_MENU.get(), BrassBoilerControllerScreen::new);
        event.register(Tier2Steam.STEAM_ENGINE_MENU.get(), SteamEngineScreen::new);
        event.register(Tier2Steam.STEAM_EJECTOR_HEAD_MENU.get(), SteamEjectorHeadScreen::new);
        event.register(Tier2Steam.BRASS_RECIPROCATING_PUMP_MENU.get(), BrassReciprocatingPumpScreen::new);
        event.register(Tier2Steam.BRASS_PRESSURE_VESSEL_MENU.get(), BrassPressureVesselScreen::new);
        event.register(Tier2Steam.STEAM_TURBINE_CONTROLLER_MENU.get(), SteamTurbineControllerScreen::new);
        event.register(Tier2Steam.CHEMISTRY_BENCH_MENU.get(), ChemistryBenchScreen::new);
        event.register(Tier2Steam.CALCINER_MENU.get(), CalcinerScreen::new);
        // Economy screens are registered here directly against this tier's menu types.
        event.register(Tier2Steam.MINT_MENU.get(), MintScreen::new);
        event.register(Tier2Steam.MERCHANT_SHOP_MENU.get(), MerchantShopScreen::new);
        // Controller menus of multiblocks get their own screens here. Their manifold menus are
        // paired further down.
        event.register(Tier2Steam.IRONWORKS_MK1_CONTROLLER_MENU.get(), IronworksMk1Screen::new);
        event.register(Tier2Steam.CEMENT_MIXER_MENU.get(), CementMixerScreen::new);
        event.register(Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_MENU.get(), DistillationColumnScreen::new);
        event.register(Tier2Steam.SURFACE_PUMPJACK_MENU.get(), SurfacePumpjackScreen::new);
        event.register(Tier2Steam.INDUSTRIAL_CRATE_MENU.get(), IndustrialCrateScreen::new);
        event.register(Tier2Steam.LABELED_CONTAINER_MENU.get(), LabeledContainerScreen::new);
        event.register(Tier2Steam.GRAIN_SILO_MENU.get(), GrainSiloScreen::new);
        event.register(Tier2Steam.STUB_STEAM_SOURCE_MENU.get(), StubSteamSourceScreen::new);
        event.register(Tier2Steam.MARKER_STRAP_MENU.get(), MarkerStrapScreen::new);
        event.register(Tier2Steam.SALT_PAN_MENU.get(), SaltPanScreen::new);
        event.register(Tier2Steam.FLOUR_MILL_MENU.get(), FlourMillScreen::new);
        event.register(Tier2Steam.BAKERY_MENU.get(), BakeryScreen::new);
        event.register(Tier2Steam.FERMENTER_MENU.get(), FermenterScreen::new);
        event.register(Tier2Steam.CANNING_LINE_MENU.get(), CanningLineScreen::new);
        event.register(Tier2Steam.SMOKEHOUSE_MENU.get(), SmokehouseScreen::new);
        event.register(Tier2Steam.SALT_CURING_MENU.get(), SaltCuringScreen::new);
        // Multiblock manifold screens, one dedicated menu type per multiblock.
        event.register(Tier2Steam.BRASS_BOILER_MANIFOLD_MENU.get(), BrassBoilerManifoldScreen::new);
        event.register(Tier2Steam.DISTILLATION_COLUMN_MANIFOLD_MENU.get(), DistillationColumnManifoldScreen::new);
        event.register(Tier2Steam.IRONWORKS_MK1_MANIFOLD_MENU.get(), IronworksMk1ManifoldScreen::new);
        event.register(Tier2Steam.STEAM_TURBINE_MANIFOLD_MENU.get(), SteamTurbineManifoldScreen::new);
    }

    /**
     * Each call links a block-entity type to a renderer factory taking the renderer context. A
     * block entity whose type is not listed here gets no custom renderer from this class.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(Tier2Steam.STEAM_ENGINE_BE.get(), SteamEngineBlockRenderer::new);
        // Long registrations are wrapped across two lines only for width; they work the same as
        // the one-line calls.
        event.registerBlockEntityRenderer(Tier2Steam.BRASS_RECIPROCATING_PUMP_BE.get(),
                BrassReciprocatingPumpBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.STEAM_TURBINE_CONTROLLER_BE.get(),
                SteamTurbineBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.CHEMISTRY_BENCH_BE.get(),
                ChemistryBenchBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.CALCINER_BE.get(), CalcinerBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.IRONWORKS_MK1_CONTROLLER_BE.get(),
                IronworksMk1ControllerBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.CEMENT_MIXER_BE.get(),
                CementMixerBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_BE.get(),
                DistillationColumnBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.SURFACE_PUMPJACK_BE.get(),
                SurfacePumpjackBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.LABELED_CONTAINER_BE.get(),
                LabeledContainerBlockRenderer::new);
        // This renderer lives in this package, not the render package, which is why it needs no
        // import.
        event.registerBlockEntityRenderer(Tier2Steam.UV_CHALK_MARK_BE.get(), UvChalkMarkBlockRenderer::new);
        // Both brass pipe block-entity types share the same arrow renderer.
        event.registerBlockEntityRenderer(Tier2Steam.BRASS_PIPE_BE.get(), PipeArrowBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier2Steam.BRASS_PIPE_INSULATED_BE.get(), PipeArrowBlockRenderer::new);
    }
}
