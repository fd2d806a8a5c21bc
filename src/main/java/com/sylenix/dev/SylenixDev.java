/*
 * Static entry point for the dev module: it registers the tablet item and, in bootstrap, wires the
 * attachment type, network payloads, commands, walkthrough registry, a login listener and the
 * built-in dev actions. bootstrap must run once with the mod event bus during mod construction,
 * since it hands that bus to the networking and walkthrough setup. The login listener pushes
 * walkthrough definitions and the player's progress to each server-side player as they join.
 */
package com.sylenix.dev;

import com.sylenix.Sylenix;
import com.sylenix.dev.action.actions.DevActions;
import com.sylenix.dev.command.DevCommand;
import com.sylenix.dev.network.DevNetworking;
import com.sylenix.dev.network.ProgressSyncPayload;
import com.sylenix.dev.tablet.SylenixDevAttachments;
import com.sylenix.dev.tablet.WalkthroughRegistry;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Entry point for the dev module. Wires the dev attachment, network payloads, walkthrough
 * registry, dev command, and dev actions.
 */
public final class SylenixDev {

    private SylenixDev() {}

    /**
     * Registered as a field initializer, so it is created when this class loads; the tablet never
     * stacks beyond one.
     */
    public static final DeferredHolder<Item, InspectorTabletItem> INSPECTOR_TABLET =
            PlatformRegistries.ITEMS.registerItem(
                    "inspector_tablet",
                    props -> new InspectorTabletItem(props.stacksTo(1)));

    public static void bootstrap(IEventBus modEventBus) {
        // Loading the class is what registers its attachment type, so this call must precede
        // anything that reads the attachment.
        SylenixDevAttachments.touch(); // class-load + register the attachment type
        DevNetworking.register(modEventBus);
        PlatformEvents.onRegisterCommands(DevCommand::register);
        WalkthroughRegistry.bootstrap(modEventBus);

        // Push walkthroughs + progress when a player logs in.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            Player p = event.getEntity();
            // The payload senders take a ServerPlayer, so any other Player reaching this event
            // gets nothing.
            if (p instanceof ServerPlayer sp) {
                WalkthroughRegistry.sendAllToPlayer(sp);
                ProgressSyncPayload.sendTo(sp);
            }
        });

        // ActionRegistry posts its register event only on the first lookup, so built-ins added
        // here are already in the map before external listeners add theirs.
        DevActions.registerAll();

        Sylenix.LOGGER.info("Inspector's Field Tablet (dev) bootstrapped.");
    }
}
