/*
 * Holds worker variants in a static immutable map. Either a data-pack reload of JSON files under
 * npc/variant or a client snapshot sent by the server fills it, whichever ran last. Spawning code
 * draws from it with spawn-weight randomness, filtered by worker or postman use and by sex.
 */
package com.sylenix.npc.registry;

import com.sylenix.npc.entity.WorkerSex;
import com.sylenix.npc.entity.WorkerVariant;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class WorkerVariantRegistry extends SimpleJsonResourceReloadListener<WorkerVariant> {

    private static final Logger LOG = LogUtils.getLogger();
    public static final Identifier LISTENER_ID =
            Identifier.fromNamespaceAndPath("sylenix", "npc_variant_registry");

    public static final WorkerVariantRegistry LOADER = new WorkerVariantRegistry();

    private static volatile Map<Identifier, WorkerVariant> VARIANTS = Map.of();

    private WorkerVariantRegistry() {
        super(WorkerVariant.CODEC, FileToIdConverter.json("npc/variant"));
    }

    @Override
    protected void apply(Map<Identifier, WorkerVariant> loaded,
                         ResourceManager resourceManager, ProfilerFiller profiler) {
        // Swapped in as a fresh immutable copy so concurrent readers of the volatile field never
        // see a partly filled map.
        VARIANTS = Map.copyOf(loaded);
        LOG.info("Sylenix: loaded {} NPC variants", VARIANTS.size());
    }

    public static Optional<WorkerVariant> get(Identifier id) {
        return Optional.ofNullable(VARIANTS.get(id));
    }

    public static Map<Identifier, WorkerVariant> all() {
        // Returns the shared immutable map itself, so callers can read but not alter it.
        return VARIANTS;
    }

    /**
     * Server → client snapshot install: replaces the variant map with the given list.
     */
    public static void applyClientSnapshot(List<WorkerVariant> variants) {
        // Keyed by each variant's own id; if two entries share an id, the later one in the list
        // wins.
        Map<Identifier, WorkerVariant> built = new HashMap<>();
        for (WorkerVariant v : variants) {
            built.put(v.id(), v);
        }
        VARIANTS = Map.copyOf(built);
    }

    public static Optional<WorkerVariant> pick(Random rng, Predicate<WorkerVariant> filter) {
        List<WorkerVariant> pool = VARIANTS.values().stream().filter(filter).toList();
        if (pool.isEmpty()) return Optional.empty();

        float total = 0f;
        for (WorkerVariant v : pool) total += v.spawnWeight();
        // Weighted pick: with weights 1 and 3 the total is 4, and a roll of 2.5 passes the first
        // variant (cumulative 1) and stops at the second (cumulative 4), so the second wins about
        // three times in four.
        float roll = rng.nextFloat() * total;
        float cum = 0f;
        for (WorkerVariant v : pool) {
            cum += v.spawnWeight();
            if (roll <= cum) return Optional.of(v);
        }
        // Reached only if float rounding leaves the roll above the final cumulative sum; the last
        // pool entry is then returned.
        return Optional.of(pool.get(pool.size() - 1));
    }

    public static Optional<WorkerVariant> pickForWorker(Random rng,
                                                        WorkerSex sex) {
        // Both filters need an exact sex match; an empty result means nothing qualified, and the
        // caller chooses what to use instead.
        return pick(rng, v -> v.appliesToWorker() && v.sex() == sex);
    }

    public static Optional<WorkerVariant> pickForPostman(Random rng,
                                                         WorkerSex sex) {
        return pick(rng, v -> v.appliesToPostman() && v.sex() == sex);
    }

    /**
     * Builds a fixed id without checking that a variant with it is loaded.
     */
    public static Identifier fallbackId() {
        return Identifier.fromNamespaceAndPath("sylenix", "default_male");
    }
}
