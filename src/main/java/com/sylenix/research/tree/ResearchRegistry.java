/*
 * A reload listener that decodes each research JSON with ResearchNode.CODEC, keying every node by
 * the id derived from its file path. After a reload, apply checks dependency edges and publishes
 * an immutable copy of the loaded map. It then rebuilds the trigger dispatcher from that copy and,
 * if a server is running, resends the sync to every online player. All readers share INSTANCE and
 * see whichever map was published last.
 */
package com.sylenix.research.tree;

import com.sylenix.Sylenix;
import com.sylenix.research.network.ResearchSync;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loads every {@code data/<ns>/research/*.json} into an immutable map keyed
 * by {@link Identifier}.
 *
 * <p>Loaded once at datapack reload (server-side); the loaded snapshot is
 * broadcast to player clients via {@code SyncResearchStatePayload}.
 */
public final class ResearchRegistry extends SimpleJsonResourceReloadListener<ResearchNode> {

    public static final Identifier LISTENER_ID =
        Identifier.parse("sylenix:research");

    public static final ResearchRegistry INSTANCE = new ResearchRegistry();

    /**
     * The field is volatile so that a reader on another thread sees the newly assigned map. It
     * starts empty, so queries made before the first reload find no nodes.
     */
    private volatile Map<Identifier, ResearchNode> byId = Map.of();

    private ResearchRegistry() {
        super(ResearchNode.CODEC, FileToIdConverter.json("research"));
    }

    @Override
    protected void apply(Map<Identifier, ResearchNode> loaded,
                         ResourceManager manager,
                         ProfilerFiller profiler) {
        // A missing dependency is only logged, and the node still loads.
        validateDependencies(loaded);
        // The copy is published before the dispatcher rebuild and the broadcast, so both work from
        // this same map.
        this.byId = Map.copyOf(loaded);
        ResearchTriggerDispatcher.INSTANCE.rebuild(byId);
        Sylenix.LOGGER.info("Loaded {} research node(s)", byId.size());
        // getCurrentServer returns null when no server is running, and the broadcast is skipped in
        // that case.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ResearchSync.broadcastToAll(server);
        }
    }

    /**
     * Warn (not fatal) on dependency edges that point at unknown nodes.
     */
    private static void validateDependencies(Map<Identifier, ResearchNode> loaded) {
        for (var entry : loaded.entrySet()) {
            // Only dependencies are checked here; ids listed in builds_on are not validated.
            for (Identifier dep : entry.getValue().dependencies()) {
                if (!loaded.containsKey(dep)) {
                    Sylenix.LOGGER.warn(
                        "Research node {} declares dependency {} which is not loaded",
                        entry.getKey(), dep);
                }
            }
        }
    }

    public Optional<ResearchNode> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public boolean contains(Identifier id) {
        return byId.containsKey(id);
    }

    /**
     * The set comes from the map that is current at the call. byId is replaced rather than
     * modified, so a set held across a reload keeps the earlier ids.
     */
    public Set<Identifier> ids() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        return byId.size();
    }

    public Map<Identifier, ResearchNode> snapshot() {
        // No copy is made because the map was produced by Map.copyOf and cannot be modified.
        return byId;
    }
}
