/*
 * Serves as the client-only entry point for the same mod id, constructed only on the physical
 * client, so client-side classes stay off a dedicated server. It registers NeoForge's generic
 * configuration screen for the mod and then boots each client hook set, most of them on the mod
 * event bus. After that it attaches three mod-bus listeners: a particle provider for the gas vent
 * particle, the registration of standalone OBJ models, and a diagnostic that runs once model
 * baking completes.
 */
package com.sylenix;

import com.sylenix.client.particle.GasVentParticle;
import com.sylenix.codex.SylenixCodex;
import com.sylenix.codex.client.CodexClientHooks;
import com.sylenix.construction.SylenixConstructionClient;
import com.sylenix.core.particle.SylenixParticles;
import com.sylenix.correspondence.client.CorrespondenceClientHooks;
import com.sylenix.dev.tablet.client.InspectorTabletHudOverlay;
import com.sylenix.dev.tablet.client.InspectorTabletKeybind;
import com.sylenix.effect.client.PlayerLampLight;
import com.sylenix.energy.client.EnergyInspectClientHooks;
import com.sylenix.energy.rotational.debug.client.RotationalDebugClient;
import com.sylenix.fluid.SylenixFluids;
import com.sylenix.multiblock.client.MultiblockClient;
import com.sylenix.notepad.client.NotepadClientHooks;
import com.sylenix.npc.client.NpcClient;
import com.sylenix.platform.client.SylenixKeybinds;
import com.sylenix.platform.client.render.obj.ObjModelDiagnostic;
import com.sylenix.platform.client.render.obj.ObjModelRegistry;
import com.sylenix.pneumatic.client.PneumaticClient;
import com.sylenix.production.client.SylenixProductionClient;
import com.sylenix.quest.client.QuestClientHooks;
import com.sylenix.research.client.ResearchClientHooks;
import com.sylenix.tier.t1_mechanical.client.Tier1MechanicalClient;
import com.sylenix.tier.t2_steam.client.Tier2SteamClient;
import com.sylenix.tier.t2_transport.client.Tier2TransportClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * dist = Dist.CLIENT keeps this class from being constructed on a dedicated server.
 */
@Mod(value = Sylenix.MODID, dist = Dist.CLIENT)
public class SylenixClient {
    /**
     * Receives the same mod bus and container types as the common entry, Sylenix.
     */
    public SylenixClient(IEventBus modEventBus, ModContainer container) {
        // ConfigurationScreen::new matches the factory's arguments of container and parent screen,
        // so the in-game mod list can open a screen for the configs this container registers,
        // including Config.SPEC.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                ConfigurationScreen::new);
        // Keybinds are bootstrapped first; InspectorTabletKeybind attaches later in the sequence.
        SylenixKeybinds.bootstrap(modEventBus);
        ResearchClientHooks.bootstrap(modEventBus);
        EnergyInspectClientHooks.bootstrap(modEventBus);
        CodexClientHooks.bootstrap(modEventBus);
        QuestClientHooks.bootstrap(modEventBus);
        NotepadClientHooks.bootstrap(modEventBus);
        CorrespondenceClientHooks.bootstrap(modEventBus);
        Tier1MechanicalClient.bootstrap(modEventBus);
        Tier2SteamClient.bootstrap(modEventBus);
        Tier2TransportClient.bootstrap(modEventBus);
        SylenixConstructionClient.bootstrap(modEventBus);
        MultiblockClient.bootstrap(modEventBus);
        PneumaticClient.bootstrap(modEventBus);
        RotationalDebugClient.bootstrap(modEventBus);
        NpcClient.bootstrap(modEventBus);
        SylenixProductionClient.bootstrap(modEventBus);
        // Fluids and the codex expose separate client bootstraps; the codex one takes no bus.
        SylenixFluids.bootstrapClient(modEventBus);
        SylenixCodex.bootstrapClient();
        InspectorTabletHudOverlay.bootstrap(modEventBus);
        InspectorTabletKeybind.bootstrap(modEventBus);
        PlayerLampLight.bootstrap(modEventBus);

        // GAS_VENT.get() runs inside the listener rather than at construction, because the
        // registered particle type is looked up only once registration has run; the sprite set is
        // then handed to the gas vent provider.
        modEventBus.addListener((RegisterParticleProvidersEvent event) ->
                event.registerSpriteSet(SylenixParticles.GAS_VENT.get(),
                        GasVentParticle.Provider::new));

        // Register standalone OBJ models with the model system.
        modEventBus.addListener(ModelEvent.RegisterStandalone.class,
                ObjModelRegistry::register);

        // OBJ model diagnostic, run once model baking has completed.
        modEventBus.addListener(ModelEvent.BakingCompleted.class,
                ObjModelDiagnostic::onBakingCompleted);
    }
}
