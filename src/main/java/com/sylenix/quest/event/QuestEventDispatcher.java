package com.sylenix.quest.event;

import com.sylenix.quest.ObjectiveHolder;
import com.sylenix.quest.event.hooks.BlockEventHooks;
import com.sylenix.quest.event.hooks.ContainerEventHooks;
import com.sylenix.quest.event.hooks.DeliverToEntityHooks;
import com.sylenix.quest.event.hooks.EntityInteractHooks;
import com.sylenix.quest.event.hooks.ItemEventHooks;
import com.sylenix.quest.event.hooks.MobEventHooks;
import com.sylenix.quest.event.hooks.PlayerTickHooks;
import com.sylenix.quest.event.hooks.WorkerHiredHooks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;

/**
 * Integration entrypoint for quest event hooks: registers the per-hook
 * listeners and resolves the {@link ObjectiveHolder}s a player owns through
 * the registered sources.
 */
public final class QuestEventDispatcher {

    private QuestEventDispatcher() {}

    /** Registered sources of a player's ObjectiveHolders. */
    private static final List<Function<ServerPlayer, List<ObjectiveHolder>>> SOURCES =
            new CopyOnWriteArrayList<>();

    /** Register a function that yields ObjectiveHolders the player currently owns. */
    public static void registerSource(Function<ServerPlayer, List<ObjectiveHolder>> source) {
        SOURCES.add(source);
    }

    /** Visit every owned ObjectiveHolder for the given player across all sources. */
    public static void forEachObjectiveHolder(ServerPlayer player, Consumer<ObjectiveHolder> handler) {
        // Sources are visited in registration order. A holder returned by two sources is visited
        // twice.
        for (Function<ServerPlayer, List<ObjectiveHolder>> source : SOURCES) {
            List<ObjectiveHolder> holders = source.apply(player);
            // A source may return null or an empty list to mean the player owns nothing from it.
            if (holders == null || holders.isEmpty()) continue;
            for (ObjectiveHolder h : holders) handler.accept(h);
        }
    }

    /** Register the quest event hooks. */
    public static void bootstrap(IEventBus modEventBus) {
        // Each hook class registers its own listeners. Calling bootstrap more than once calls
        // every register again.
        BlockEventHooks.register();
        ItemEventHooks.register();
        MobEventHooks.register();
        EntityInteractHooks.register();
        DeliverToEntityHooks.register();
        PlayerTickHooks.register();
        ContainerEventHooks.register();
        WorkerHiredHooks.register();
    }
}
