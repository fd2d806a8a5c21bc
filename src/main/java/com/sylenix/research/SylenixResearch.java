package com.sylenix.research;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.research.command.ResearchCommand;
import com.sylenix.research.network.ResearchSync;
import com.sylenix.research.tree.ResearchRegistry;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;

import net.neoforged.bus.api.IEventBus;

/**
 * Research system entry point. Wires the
 * {@link ResearchRegistry data-reload listener}, the per-folder recipe gate
 * listeners, the research command, the {@link ResearchSync} network channel,
 * and the {@link ResearchTriggerDispatcher} listeners that fire for block
 * break / place, item pickup / craft / smelt, and the per-tick player sweep.
 */
public final class SylenixResearch {

    private SylenixResearch() {}

    public static void bootstrap(IEventBus modEventBus) {
        // Must run during bootstrap so RESEARCH_PROGRESS registers before the attachment registry
        // is frozen.
        SylenixAttachments.touch();
        PlatformEvents.registerDataReloadListener(ResearchRegistry.LISTENER_ID, ResearchRegistry.INSTANCE);
        // Register each RequiredResearch per-folder listener explicitly.
        for (RequiredResearch.Loader loader : RequiredResearch.LOADERS) {
            // Each folder gets its own listener id, so all of them can register side by side.
            PlatformEvents.registerDataReloadListener(loader.listenerId, loader);
        }
        PlatformEvents.onRegisterCommands(ResearchCommand::register);
        // The network channel registers on the mod event bus; every other hook goes through
        // PlatformEvents.
        ResearchSync.register(modEventBus);

        PlatformEvents.onPlayerLoggedIn(player -> {
            // Trigger-less masters auto-unlock on login so they don't
            // appear as dead ends. Run before the research-state sync
            // packet hits the wire.
            ResearchUnlocker.sweepTriggerlessMasters(player);
            // Backfill auto-unlock for any ready children that this player
            // reached through paths the event hooks couldn't see.
            ResearchUnlocker.sweepReadyChildren(player);
            // Runs after both sweeps, so the first sync already includes the nodes they unlocked.
            ResearchSync.sendTo(player);
            // Also after the sweeps, so gates satisfied by newly unlocked nodes award their
            // recipes at login.
            RecipeBookAwards.grantCraftable(player);
        });

        // When research changes, also refresh the recipe book.
        ResearchUnlocker.addUnlockListener((player, nodeId) -> RecipeBookAwards.grantCraftable(player));

        // Crafting-table gate; added before the trigger hooks, so a cancelled craft reaches them empty.
        RecipeGateHooks.register();

        // Trigger dispatch from the platform event hooks.
        ResearchTriggerDispatcher dispatcher = ResearchTriggerDispatcher.INSTANCE;
        // These hooks forward only the player and the block state or item stack; the dispatcher
        // sees nothing else from the event.
        PlatformEvents.onBlockBroken(info -> dispatcher.onBlockBroken(info.player(), info.state()));
        PlatformEvents.onBlockPlaced(info -> dispatcher.onBlockPlaced(info.player(), info.state()));
        PlatformEvents.onItemPickedUp(info -> dispatcher.onItemPickedUp(info.player(), info.stack()));
        PlatformEvents.onItemCrafted(info -> dispatcher.onItemCrafted(info.player(), info.result()));
        PlatformEvents.onItemSmelted(info -> dispatcher.onItemSmelted(info.player(), info.stack()));
        PlatformEvents.onServerPlayerTick(dispatcher::onPlayerTick);
        PlatformEvents.onPlayerLoggedOut(dispatcher::onPlayerLoggedOut);
        // A level unload clears the whole proximity cache rather than
        // filtering by level.
        PlatformEvents.onServerLevelUnload(level -> dispatcher.clearProximityCache());
    }
}
