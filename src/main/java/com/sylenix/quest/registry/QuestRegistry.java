package com.sylenix.quest.registry;

import com.sylenix.Sylenix;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.Quest;
import com.sylenix.quest.network.QuestSync;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loader for {@link Quest} data files. Lives in {@code data/<ns>/quest/*.json}
 * and is picked up through the vanilla {@link SimpleJsonResourceReloadListener}
 * path.
 *
 * <p>Snapshot lives in an immutable {@link Map} reference replaced atomically on
 * successful load, so anything iterating never observes a half-populated
 * registry mid-reload.
 */
public final class QuestRegistry extends SimpleJsonResourceReloadListener<Quest> {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:quest");

    public static final QuestRegistry INSTANCE = new QuestRegistry();

    private volatile Map<Identifier, Quest> byId = Map.of();

    private QuestRegistry() {
        super(Quest.BODY_CODEC, FileToIdConverter.json("quest"));
    }

    @Override
    protected void apply(Map<Identifier, Quest> loaded,
                         ResourceManager manager,
                         ProfilerFiller profiler) {
        // Each decoded quest body is stamped with its file id, the map key.
        Map<Identifier, Quest> withIds = new HashMap<>(loaded.size());
        for (Map.Entry<Identifier, Quest> entry : loaded.entrySet()) {
            withIds.put(entry.getKey(), entry.getValue().withId(entry.getKey()));
        }

        // Runs before the swap and only logs; quests with unknown prerequisites are still loaded.
        validatePrerequisites(withIds);

        // One volatile write of an immutable copy publishes the whole new snapshot at once.
        this.byId = Map.copyOf(withIds);
        Sylenix.LOGGER.info("Loaded {} quest(s)", this.byId.size());

        // Broadcast the fresh snapshot to every player on the server so
        // `/reload` feels live. No server exists yet during early startup.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // Runs after the swap, so the new snapshot is already published when the broadcast
            // starts.
            QuestSync.broadcastToAll(server);
        }
    }

    /**
     * Log any prerequisite referencing a quest that wasn't loaded. Cycles
     * are handled by the closure walker at call time, not here.
     */
    private static void validatePrerequisites(Map<Identifier, Quest> loaded) {
        for (Map.Entry<Identifier, Quest> entry : loaded.entrySet()) {
            // Only questsCompleted is checked; researchUnlocked ids are not validated here.
            for (Identifier prereq : entry.getValue().prerequisites().questsCompleted()) {
                if (!loaded.containsKey(prereq)) {
                    Sylenix.LOGGER.warn(
                            "Quest {} declares prerequisite quest {} which is not loaded", entry.getKey(), prereq);
                }
            }
        }
    }

    /** Hook this listener into the vanilla data-reload pipeline. */
    public static void bootstrap(IEventBus modEventBus) {
        PlatformEvents.registerDataReloadListener(LISTENER_ID, INSTANCE);
    }

    // Convenience façades over the held singleton.

    public static Optional<Quest> get(Identifier id) {
        // Reads the current snapshot; an unknown id gives an empty Optional, never null.
        return Optional.ofNullable(INSTANCE.byId.get(id));
    }

    public static Collection<Quest> all() {
        // A view of the snapshot current at call time; a later reload swaps the reference, so this
        // collection keeps the old quests.
        return INSTANCE.byId.values();
    }

    public boolean contains(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> ids() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        return byId.size();
    }

    /** Snapshot getter so sync packet encoders can iterate a stable,
     *  immutable map reference. */
    public Map<Identifier, Quest> snapshot() {
        // The immutable map itself, so a holder sees one consistent set even if a reload lands
        // mid-iteration.
        return byId;
    }
}
