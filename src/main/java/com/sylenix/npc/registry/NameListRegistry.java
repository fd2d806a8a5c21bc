/*
 * Reload listener that decodes every JSON file under npc/name_list into a NameList, keyed by an
 * identifier derived from the file path. It publishes the whole set as one immutable map in a
 * static field. Lookups read that field, so they see the last completed reload.
 */
package com.sylenix.npc.registry;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class NameListRegistry extends SimpleJsonResourceReloadListener<NameList> {

    private static final Logger LOG = LogUtils.getLogger();
    public static final Identifier LISTENER_ID =
            Identifier.fromNamespaceAndPath("sylenix", "npc_name_list_registry");

    public static final NameListRegistry LOADER = new NameListRegistry();

    /**
     * Volatile so a map published by a reload on one thread is seen by readers on others; it is
     * empty until the first reload finishes.
     */
    private static volatile Map<Identifier, NameList> LISTS = Map.of();

    private NameListRegistry() {
        super(NameList.CODEC, FileToIdConverter.json("npc/name_list"));
    }

    @Override
    protected void apply(Map<Identifier, NameList> loaded,
                         ResourceManager resourceManager, ProfilerFiller profiler) {
        // The map is replaced whole rather than mutated, so a reader sees either the old set or
        // the new one, never a mix.
        LISTS = Map.copyOf(loaded);
        LOG.info("Sylenix: loaded {} NPC name lists", LISTS.size());
    }

    /**
     * An id with no loaded file gives an empty Optional.
     */
    public static Optional<NameList> get(Identifier id) {
        return Optional.ofNullable(LISTS.get(id));
    }
}
