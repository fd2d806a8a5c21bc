/*
 * Serves as the common mod entry point: NeoForge constructs it with the mod event bus and
 * container, and the constructor wires every subsystem in one fixed sequence. First it forces a
 * set of holder classes to load through touch() calls, then it calls each subsystem's bootstrap,
 * passing the mod bus to those that take one. After that it registers the gameplay listeners on
 * the global NeoForge bus, adds the common setup and pack finder listeners, and registers
 * Config.SPEC as the COMMON config. The only work it does after construction is the optional load
 * log line.
 */
package com.sylenix;

import com.sylenix.codex.CodexItems;
import com.sylenix.codex.SylenixCodex;
import com.sylenix.construction.SylenixConstruction;
import com.sylenix.core.particle.SylenixParticles;
import com.sylenix.core.registry.SylenixBranding;
import com.sylenix.core.registry.SylenixCreativeTabs;
import com.sylenix.correspondence.CorrespondenceFacade;
import com.sylenix.dev.SylenixDev;
import com.sylenix.dev.gametest.SylenixGameTests;
import com.sylenix.dev.walkthrough.WalkthroughBootstrap;
import com.sylenix.economy.EconomyContent;
import com.sylenix.effect.SylenixEffects;
import com.sylenix.effect.LampEquipmentTickHandler;
import com.sylenix.energy.bridge.SylenixEnergyBridge;
import com.sylenix.energy.rotational.RotationalSubsystem;
import com.sylenix.energy.rotational.debug.RotationalDebug;
import com.sylenix.fluid.SylenixFluids;
import com.sylenix.fluid.network.FluidSubsystem;
import com.sylenix.gas.SylenixGas;
import com.sylenix.metallurgy.SylenixMetallurgy;
import com.sylenix.multiblock.SylenixMultiblock;
import com.sylenix.notepad.SylenixNotepad;
import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.event.ReputationEventListeners;
import com.sylenix.npc.server.MemorialMarkerBuryHandler;
import com.sylenix.npc.server.MultiplayerGate;
import com.sylenix.npc.server.OldAgeTicker;
import com.sylenix.npc.server.StarvationTicker;
import com.sylenix.npc.server.WorkerDeathHandler;
import com.sylenix.npc.server.WorkerInjuryHandler;
import com.sylenix.onboarding.ManifoldMigrationHint;
import com.sylenix.platform.chunk.PlatformChunkTickets;
import com.sylenix.platform.client.SylenixBuiltInPacks;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.platform.loot.PlatformLootModifiers;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.network.PneumaticSubsystem;
import com.sylenix.pollution.SylenixPollution;
import com.sylenix.production.SylenixProduction;
import com.sylenix.quest.SylenixQuests;
import com.sylenix.research.SylenixResearch;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tool.hand.SylenixHandTools;
import com.sylenix.tree.SylenixTree;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;

/**
 * MODID ties this entry to the mod id that SylenixClient also declares for the client side.
 */
@Mod(Sylenix.MODID)
public class Sylenix {
    /**
     * Public so other classes can build namespaced ids from it.
     */
    public static final String MODID = "sylenix";
    /**
     * A single shared logger; this entry and commonSetup both write to it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once, during mod construction, and before any lifecycle event it subscribes to is
     * fired.
     */
    public Sylenix(IEventBus modEventBus, ModContainer modContainer) {
        // Logged every time, unlike the setup line, which depends on the banner setting.
        LOGGER.info("Hello SYLENIX");

        // Calling a static method loads its class, so these touch() calls bring the holder classes
        // up before any bootstrap below runs.
        SylenixBranding.touch();
        SylenixCreativeTabs.touch();
        SylenixFluids.touch();
        SylenixGas.touch();
        SylenixParticles.touch();
        SylenixEffects.touch();
        PlatformDataComponents.touch();

        // Most bootstraps take the mod bus so they can add their own registration and lifecycle
        // listeners; the order here is the order they attach.
        SylenixEnergyBridge.bootstrap(modEventBus);
        PlatformChunkTickets.bootstrap(modEventBus);
        SylenixMultiblock.bootstrap(modEventBus);
        SylenixConstruction.bootstrap(modEventBus);
        SylenixMetallurgy.bootstrap(modEventBus);
        SylenixTree.bootstrap(modEventBus);
        SylenixHandTools.bootstrap(modEventBus);
        SylenixProduction.bootstrap(modEventBus);
        Tier1Mechanical.bootstrap(modEventBus);
        EngineersToolkit.bootstrap(modEventBus);
        Tier2Steam.bootstrap(modEventBus);
        Tier2Transport.bootstrap(modEventBus);
        Pneumatic.bootstrap(modEventBus);
        RotationalDebug.bootstrap(modEventBus);
        // These three take no bus argument and are called between the pollution bootstrap and the
        // bus-based ones that follow.
        RotationalSubsystem.bootstrap();
        FluidSubsystem.bootstrap();
        PneumaticSubsystem.bootstrap();
        SylenixPollution.bootstrap(modEventBus);
        // The codex item holder is loaded just before the codex bootstrap that follows it.
        CodexItems.touch();
        SylenixCodex.bootstrap(modEventBus);
        SylenixNotepad.bootstrap(modEventBus);
        SylenixResearch.bootstrap(modEventBus);
        SylenixQuests.bootstrap(modEventBus);
        CorrespondenceFacade.bootstrap(modEventBus);
        EconomyContent.bootstrap(modEventBus);
        NpcFacade.bootstrap(modEventBus);
        SylenixDev.bootstrap(modEventBus);
        SylenixGameTests.bootstrap(modEventBus);
        WalkthroughBootstrap.bootstrap();
        // The registries step takes the mod bus; the handlers below take NeoForge.EVENT_BUS, the
        // game-wide bus on which in-game events are posted.
        PlatformRegistries.register(modEventBus);
        // These listeners handle in-game events, so they go on the NeoForge bus rather than on the
        // mod lifecycle bus.
        ReputationEventListeners.register(NeoForge.EVENT_BUS);
        MultiplayerGate.register(NeoForge.EVENT_BUS);
        StarvationTicker.register(NeoForge.EVENT_BUS);
        OldAgeTicker.register(NeoForge.EVENT_BUS);
        WorkerDeathHandler.register(NeoForge.EVENT_BUS);
        WorkerInjuryHandler.register(NeoForge.EVENT_BUS);
        MemorialMarkerBuryHandler.register(NeoForge.EVENT_BUS);
        // Loot modifiers register on the mod bus, as the earlier bootstraps do.
        PlatformLootModifiers.register(modEventBus);
        LampEquipmentTickHandler.bootstrap();

        // The class is loaded first, and only then are its listeners added to the game bus.
        ManifoldMigrationHint.touch();
        ManifoldMigrationHint.register(NeoForge.EVENT_BUS);

        // commonSetup fires later, during the common setup phase, after construction has finished.
        modEventBus.addListener(this::commonSetup);
        // The lambda spells out its parameter type so addListener can tell which event it
        // subscribes to.
        modEventBus.addListener((AddPackFindersEvent e) -> SylenixBuiltInPacks.onAddPackFinders(e));

        // Hands the built spec to the container as the COMMON config; reading a value such as
        // LOG_STARTUP_BANNER needs this config to be loaded first.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Only logs a load message, unless the config turns the banner off. No setup work runs here.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Reads the banner flag at setup time; when it is false nothing is logged.
        if (Config.LOG_STARTUP_BANNER.get()) LOGGER.info("SYLENIX loaded — Phase 0 foundation");
    }
}
