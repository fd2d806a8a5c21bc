/*
 * Wires up the client side of the mod. bootstrap adds three registration listeners to the mod
 * event bus, and adds a tick listener and the zone outline renderer to the NeoForge game bus. The
 * registration events bind the entity renderers, the model layers those renderers bake, and one
 * screen per menu type. The payload handlers are called from the networking code; each defers its
 * work with enqueueWork and then hands the payload to whichever screen or tracker is live at that
 * moment. Per-tick work happens in onClientTick, which pulses location highlights and refreshes
 * zone outlines.
 */
package com.sylenix.npc.client;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.client.role.ManagerClipboardModel;
import com.sylenix.npc.client.role.SupervisorHardHatModel;
import com.sylenix.npc.client.role.TreasurerApronModel;
import com.sylenix.npc.menu.client.ExpeditionPostScreen;
import com.sylenix.npc.menu.client.ForemanStationScreen;
import com.sylenix.npc.menu.client.HousingControllerScreen;
import com.sylenix.npc.menu.client.JobOfficeScreen;
import com.sylenix.npc.menu.client.KitchenScreen;
import com.sylenix.npc.menu.client.PantryScreen;
import com.sylenix.npc.menu.client.PayWorkerScreen;
import com.sylenix.npc.menu.client.ReassignEmployerScreen;
import com.sylenix.npc.network.JobOfficeRosterPayload;
import com.sylenix.npc.network.JobOfficeZoneCandidatesPayload;
import com.sylenix.npc.network.WorkerLocatePayload;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.client.ZoneOutlineRenderer;
import com.sylenix.npc.zone.cropfield.client.CropfieldMarkerScreen;
import com.sylenix.npc.zone.guard.client.GuardMarkerScreen;
import com.sylenix.npc.zone.hunter.client.HunterMarkerScreen;
import com.sylenix.npc.zone.infirmary.client.InfirmaryMarkerScreen;
import com.sylenix.npc.zone.lumberyard.client.LumberyardMarkerScreen;
import com.sylenix.npc.zone.network.WorkerCandidatesPayload;
import com.sylenix.npc.zone.pasture.client.PastureMarkerScreen;
import com.sylenix.npc.zone.quarry.client.QuarryMarkerScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Registers all client-side renderers, layers and GUI screens, plus the client tick listener.
 */
public final class NpcClient {

    private NpcClient() {}

    /**
     * Must run before the registration events fire, or the listeners added here miss them.
     * Registration events go on the mod bus, while per-tick and rendering events go on
     * NeoForge.EVENT_BUS.
     */
    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(NpcClient::onRegisterRenderers);
        modEventBus.addListener(NpcClient::onRegisterLayerDefinitions);
        modEventBus.addListener(NpcClient::onRegisterMenuScreens);
        NeoForge.EVENT_BUS.addListener(NpcClient::onClientTick);
        // Registering the class rather than an instance subscribes its static event handlers.
        NeoForge.EVENT_BUS.register(ZoneOutlineRenderer.class);
        WorkerLookHud.register();
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(NpcFacade.WORKER.get(), SylenixWorkerRenderer::new);
        event.registerEntityRenderer(NpcFacade.FACTOR.get(), FactorRenderer::new);
    }

    /**
     * Every layer the renderers bake is registered here. The worker renderer bakes the male and
     * female worker layers, RoleInsigniaLayer bakes the three role layers, and FactorRenderer
     * bakes FactorModel.LAYER. Leaving one out would give that bakeLayer call no definition to
     * build from.
     */
    private static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SylenixWorkerModel.LAYER, SylenixWorkerModel::createLayer);
        event.registerLayerDefinition(FactorModel.LAYER, FactorModel::createLayer);
        event.registerLayerDefinition(SylenixWorkerModelFemale.LAYER, SylenixWorkerModelFemale::createLayer);
        event.registerLayerDefinition(SupervisorHardHatModel.LAYER, SupervisorHardHatModel::createLayer);
        event.registerLayerDefinition(ManagerClipboardModel.LAYER, ManagerClipboardModel::createLayer);
        event.registerLayerDefinition(TreasurerApronModel.LAYER, TreasurerApronModel::createLayer);
    }

    /**
     * Binds each menu type to the screen built when that menu opens on the client; a menu type
     * left out here has no screen to show.
     */
    private static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(NpcFacade.JOB_OFFICE_MENU.get(),
                (menu, playerInventory, title) -> new JobOfficeScreen(menu, playerInventory, title));
        event.register(NpcFacade.PAY_WORKER_MENU.get(),
                (menu, playerInventory, title) -> new PayWorkerScreen(menu, playerInventory, title));
        event.register(NpcFacade.HOUSING_MENU.get(),
                (menu, playerInventory, title) -> new HousingControllerScreen(menu, playerInventory, title));
        event.register(NpcFacade.PANTRY_MENU.get(),
                (menu, playerInventory, title) -> new PantryScreen(menu, playerInventory, title));
        event.register(NpcFacade.REASSIGN_MENU.get(),
                (menu, playerInventory, title) -> new ReassignEmployerScreen(menu, playerInventory, title));
        event.register(NpcFacade.FOREMAN_STATION_MENU.get(),
                (menu, playerInventory, title) -> new ForemanStationScreen(menu, playerInventory, title));
        event.register(NpcFacade.LUMBERYARD_MARKER_MENU.get(),
                (menu, playerInventory, title) -> new LumberyardMarkerScreen(menu, playerInventory, title));
        event.register(NpcFacade.CROPFIELD_MARKER_MENU.get(),
                (menu, playerInventory, title) -> new CropfieldMarkerScreen(menu, playerInventory, title));
        event.register(NpcFacade.PASTURE_MARKER_MENU.get(),
                (menu, playerInventory, title) -> new PastureMarkerScreen(menu, playerInventory, title));
        event.register(NpcFacade.QUARRY_MARKER_MENU.get(),
                (menu, playerInventory, title) -> new QuarryMarkerScreen(menu, playerInventory, title));
        event.register(NpcFacade.GUARD_MARKER_MENU.get(),
                (menu, playerInventory, title) -> new GuardMarkerScreen(menu, playerInventory, title));
        event.register(NpcFacade.HUNTER_MARKER_MENU.get(),
                (menu, playerInventory, title) -> new HunterMarkerScreen(menu, playerInventory, title));
        event.register(NpcFacade.EXPEDITION_POST_MENU.get(),
                (menu, playerInventory, title) -> new ExpeditionPostScreen(menu, playerInventory, title));
        event.register(NpcFacade.KITCHEN_MENU.get(),
                (menu, playerInventory, title) -> new KitchenScreen(menu, playerInventory, title));
        event.register(NpcFacade.INFIRMARY_MARKER_MENU.get(),
                (menu, playerInventory, title) -> new InfirmaryMarkerScreen(menu, playerInventory, title));
    }

    /** Called from the networking handler when a JobOfficeRosterPayload arrives client-side. */
    public static void onRosterPayload(JobOfficeRosterPayload payload, IPayloadContext ctx) {
        // enqueueWork moves the handling onto the client main thread, where mc.screen is read. If
        // the player has already closed the Job Office screen or switched away from it, the roster
        // is dropped.
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof JobOfficeScreen scr) {
                scr.onRosterPayload(payload);
            }
        });
    }

    /** Called from the networking handler when a WorkerLocatePayload arrives client-side. */
    public static void onLocatePayload(WorkerLocatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a level there is no game clock to start the highlight from, so the request
            // is ignored.
            if (mc.level == null) return;
            // WorkerHighlightTracker stores nowTick + 100 as the expiry, so a locate arriving at
            // game time 5000 pulses until 5100; a second locate for the same worker replaces the
            // expiry.
            WorkerHighlightTracker.add(payload.workerId(), mc.level.getGameTime());
        });
    }

    /** Called from the networking handler when a JobOfficeZoneCandidatesPayload arrives client-side. */
    public static void onZoneCandidatesPayload(JobOfficeZoneCandidatesPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Same drop rule as the roster: candidates only reach a JobOfficeScreen that is open
            // when the work runs.
            if (mc.screen instanceof JobOfficeScreen scr) {
                scr.onZoneCandidatesPayload(payload);
            }
        });
    }

    public static void onWorkerCandidates(WorkerCandidatesPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // The wildcard pattern matches any ZoneMarkerScreen subclass, so whichever zone marker
            // screen is open gets the worker picker.
            if (mc.screen instanceof ZoneMarkerScreen<?> zms) {
                zms.openWorkerPicker(payload);
            }
        });
    }

    /** Client tick — update highlight tracker each tick, refresh zone outlines every 10 ticks. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, both the highlight pulse and the outline refresh are skipped,
        // since there is no world to spawn particles in or scan.
        if (mc.level == null) return;
        // The emptiness check skips the tracker call on ticks when nothing is highlighted.
        if (!WorkerHighlightTracker.isEmpty()) {
            WorkerHighlightTracker.tick(mc.level.getGameTime());
        }
        // Outlines refresh only when game time is a multiple of 10, e.g. at ticks 120 and 130 but
        // not at 121–129. The refresh is passed the player's current block position, so it also
        // waits until a player exists.
        if (mc.player != null && mc.level.getGameTime() % 10L == 0L) {
            ZoneOutlineRenderer.refresh(mc.level, mc.player.blockPosition());
        }
    }
}
