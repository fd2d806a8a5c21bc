/*
 * Keeps the scenarios loaded from datapack JSON under walkthrough folders and offers lookup by
 * file id or by each scenario's own id field. The loader's codec decodes every file, and on each
 * reload apply replaces the map contents that all() and findById read.
 */
package com.sylenix.dev.walkthrough;

import com.sylenix.Sylenix;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class WalkthroughScenarios {

    public static final Identifier LISTENER_ID = Identifier.fromNamespaceAndPath("sylenix", "walkthrough_scenarios");
    public static final Loader LOADER = new Loader();

    private WalkthroughScenarios() {}

    public static Map<Identifier, Scenario> all() {
        // The wrapper is a read-only view, so later reloads show through it.
        return Collections.unmodifiableMap(LOADER.byId);
    }

    public static Scenario findById(String walkthroughItemId) {
        // Matches the id field inside the JSON, not the file key, with a linear scan that returns
        // the first match in load order, or null if none matches.
        for (Scenario s : LOADER.byId.values()) {
            if (s.id().equals(walkthroughItemId)) return s;
        }
        return null;
    }

    public static final class Loader extends SimpleJsonResourceReloadListener<Scenario> {
        final Map<Identifier, Scenario> byId = new LinkedHashMap<>();

        Loader() {
            super(Scenario.CODEC, FileToIdConverter.json("walkthrough"));
        }

        @Override
        protected void apply(Map<Identifier, Scenario> loaded, ResourceManager manager, ProfilerFiller profiler) {
            byId.clear();
            byId.putAll(loaded);
            Sylenix.LOGGER.info("Loaded {} walkthrough scenario(s)", byId.size());
        }
    }
}
