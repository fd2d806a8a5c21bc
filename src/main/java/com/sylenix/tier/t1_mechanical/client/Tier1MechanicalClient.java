/*
 * Wires the tier 1 client side into NeoForge at startup. bootstrap subscribes two handlers on the
 * mod bus, one that pairs each tier 1 block entity type with its renderer and one that pairs each
 * tier 1 menu type with the screen that draws it. It also calls the spectacles HUD registration
 * and puts the spectacles ring renderer on the game-wide event bus. Registry holders are resolved
 * with get() only inside the handlers, when NeoForge fires the events, not when bootstrap runs. No
 * state is kept; every member is static.
 */
package com.sylenix.tier.t1_mechanical.client;

import com.sylenix.Config;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.client.renderer.ArchimedesScrewBlockRenderer;
import com.sylenix.tier.t1_mechanical.client.renderer.BellowsBlockRenderer;
import com.sylenix.tier.t1_mechanical.client.renderer.EdgeRunnerBedRigidBER;
import com.sylenix.tier.t1_mechanical.client.renderer.HandCrankBlockRenderer;
import com.sylenix.tier.t1_mechanical.client.renderer.MillstoneRigidBER;
import com.sylenix.tier.t1_mechanical.client.renderer.ShaftBlockRenderer;
import com.sylenix.tier.t1_mechanical.client.renderer.TripHammerAnvilBlockRenderer;
import com.sylenix.tier.t1_mechanical.client.renderer.WaterWheelRigidBER;
import com.sylenix.tier.t1_mechanical.client.renderer.WindmillBER;
import com.sylenix.tier.t1_mechanical.client.screen.ArchimedesScrewScreen;
import com.sylenix.tier.t1_mechanical.client.screen.BloomeryScreen;
import com.sylenix.tier.t1_mechanical.client.screen.BrakeScreen;
import com.sylenix.tier.t1_mechanical.client.screen.CementationFurnaceScreen;
import com.sylenix.tier.t1_mechanical.client.screen.ClutchScreen;
import com.sylenix.tier.t1_mechanical.client.screen.CokeKilnManifoldScreen;
import com.sylenix.tier.t1_mechanical.client.screen.CokeKilnScreen;
import com.sylenix.tier.t1_mechanical.client.screen.EdgeRunnerScreen;
import com.sylenix.tier.t1_mechanical.client.screen.GearboxScreen;
import com.sylenix.tier.t1_mechanical.client.screen.SawMillScreen;
import com.sylenix.tier.t1_mechanical.client.screen.SpeedControllerScreen;
import com.sylenix.tier.t1_mechanical.client.screen.TripHammerScreen;
import com.sylenix.tier.t1_mechanical.menu.ArchimedesScrewMenu;
import com.sylenix.tier.t1_mechanical.menu.BloomeryMenu;
import com.sylenix.tier.t1_mechanical.menu.BrakeMenu;
import com.sylenix.tier.t1_mechanical.menu.CementationFurnaceMenu;
import com.sylenix.tier.t1_mechanical.menu.ClutchMenu;
import com.sylenix.tier.t1_mechanical.menu.CokeKilnManifoldMenu;
import com.sylenix.tier.t1_mechanical.menu.CokeKilnMenu;
import com.sylenix.tier.t1_mechanical.menu.EdgeRunnerMenu;
import com.sylenix.tier.t1_mechanical.menu.GearboxMenu;
import com.sylenix.tier.t1_mechanical.menu.SawMillMenu;
import com.sylenix.tier.t1_mechanical.menu.SpeedControllerMenu;
import com.sylenix.tier.t1_mechanical.menu.TripHammerMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side registrations for tier 1: block entity renderers via the NeoForge
 * {@code EntityRenderersEvent.RegisterRenderers} event, menu screens via
 * {@code RegisterMenuScreensEvent}, and the spectacles overlays. Split from {@link Tier1Mechanical}.
 */
public final class Tier1MechanicalClient {

    /**
     * Private so the class stays a static-only holder that is never instantiated.
     */
    private Tier1MechanicalClient() {}

    /**
     * Each call adds the listeners again, so calling it more than once would register duplicate
     * handlers for the same events.
     */
    public static void bootstrap(IEventBus modBus) {
        // The method reference is bound to the exact event class, so this handler sees only
        // renderer registration and not other entity renderer events.
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class,
                Tier1MechanicalClient::registerRenderers);
        // Screen factories must be registered through this event; a menu type with no entry here
        // has no screen to open on the client.
        modBus.addListener(RegisterMenuScreensEvent.class,
                Tier1MechanicalClient::registerMenuScreens);
        // Ring rendering goes on NeoForge.EVENT_BUS rather than modBus because
        // RenderLevelStageEvent is posted on the game bus, not the mod bus.
        SpectaclesHudRenderer.register();
        // Register SpectaclesRingRenderer's RenderLevelStageEvent handler. Static methods only,
        // so the class literal is registered directly.
        NeoForge.EVENT_BUS.register(SpectaclesRingRenderer.class);
    }

    /**
     * Maps twelve menu types to screen factories; each factory receives the menu, the player's
     * inventory and the title and builds a new screen every time that menu is opened.
     */
    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The lambda's parameter types must match the generic type of the menu holder, otherwise
        // the screen constructor would not accept the menu.
        event.register(
                Tier1Mechanical.CLUTCH_MENU.get(),
                (ClutchMenu menu, Inventory inventory, Component title) ->
                        new ClutchScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.BRAKE_MENU.get(),
                (BrakeMenu menu, Inventory inventory, Component title) ->
                        new BrakeScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.SPEED_CONTROLLER_MENU.get(),
                (SpeedControllerMenu menu, Inventory inventory, Component title) ->
                        new SpeedControllerScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.GEARBOX_MENU.get(),
                (GearboxMenu menu, Inventory inventory, Component title) ->
                        new GearboxScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.SAW_MILL_MENU.get(),
                (SawMillMenu menu, Inventory inventory, Component title) ->
                        new SawMillScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.ARCHIMEDES_SCREW_MENU.get(),
                (ArchimedesScrewMenu menu, Inventory inventory, Component title) ->
                        new ArchimedesScrewScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.EDGE_RUNNER_MENU.get(),
                (EdgeRunnerMenu menu, Inventory inventory, Component title) ->
                        new EdgeRunnerScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.TRIP_HAMMER_MENU.get(),
                (TripHammerMenu menu, Inventory inventory, Component title) ->
                        new TripHammerScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.BLOOMERY_MENU.get(),
                (BloomeryMenu menu, Inventory inventory, Component title) ->
                        new BloomeryScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.COKE_KILN_MENU.get(),
                (CokeKilnMenu menu, Inventory inventory, Component title) ->
                        new CokeKilnScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.COKE_KILN_MANIFOLD_MENU.get(),
                (CokeKilnManifoldMenu menu, Inventory inventory, Component title) ->
                        new CokeKilnManifoldScreen(menu, inventory, title)
        );
        event.register(
                Tier1Mechanical.CEMENTATION_FURNACE_MENU.get(),
                (CementationFurnaceMenu menu, Inventory inventory, Component title) ->
                        new CementationFurnaceScreen(menu, inventory, title)
        );
    }

    /**
     * Registers nine renderer factories, eight always and the shaft one only when the config flag
     * is on; each factory is a constructor reference that the game calls with its renderer
     * context.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // get() resolves the registered block entity type, which is why these calls sit inside the
        // event handler and not in bootstrap.
        event.registerBlockEntityRenderer(Tier1Mechanical.WATER_WHEEL_BE.get(), WaterWheelRigidBER::new);
        event.registerBlockEntityRenderer(Tier1Mechanical.HAND_CRANK_BE.get(), HandCrankBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier1Mechanical.MILLSTONE_BE.get(), MillstoneRigidBER::new);
        // Shaft renderer is only registered when shaft animation is enabled in the config.
        if (Config.shaftAnimation()) {
            // The flag is checked only when this event is handled; if it is off, shaft block
            // entities get no renderer at all rather than a static one.
            event.registerBlockEntityRenderer(Tier1Mechanical.SHAFT_BE.get(), ShaftBlockRenderer::new);
        }
        event.registerBlockEntityRenderer(Tier1Mechanical.WINDMILL_BE.get(), WindmillBER::new);
        event.registerBlockEntityRenderer(Tier1Mechanical.EDGE_RUNNER_BED_BE.get(), EdgeRunnerBedRigidBER::new);
        event.registerBlockEntityRenderer(Tier1Mechanical.TRIP_HAMMER_ANVIL_BE.get(), TripHammerAnvilBlockRenderer::new);
        event.registerBlockEntityRenderer(Tier1Mechanical.BELLOWS_BE.get(), BellowsBlockRenderer::new);
        // Same pattern as the lines above, only split over several lines; the screw's type and
        // renderer are registered like the rest.
        event.registerBlockEntityRenderer(
                Tier1Mechanical.ARCHIMEDES_SCREW_BE.get(),
                ArchimedesScrewBlockRenderer::new);
    }
}
