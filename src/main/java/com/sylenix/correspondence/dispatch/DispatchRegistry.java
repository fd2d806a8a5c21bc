/*
 * Loads dispatch specs from the dispatch folder of data packs on each data reload and serves them
 * through static lookups on one shared instance. Each file is decoded with the spec codec and then
 * stamped with the id taken from its location. The finished map replaces the previous one in a
 * single write.
 */
package com.sylenix.correspondence.dispatch;

import com.sylenix.Sylenix;
import com.sylenix.platform.event.PlatformEvents;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.IEventBus;

public final class DispatchRegistry extends SimpleJsonResourceReloadListener<DispatchSpec> {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:dispatch");
    public static final DispatchRegistry INSTANCE = new DispatchRegistry();

    /**
     * Volatile and replaced as a whole with an immutable copy, so readers on other threads see
     * either the complete old map or the complete new one. It is empty until the first reload.
     */
    private volatile Map<Identifier, DispatchSpec> byId = Map.of();

    private DispatchRegistry() {
        super(DispatchSpec.BODY_CODEC, FileToIdConverter.json("dispatch"));
    }

    @Override
    protected void apply(Map<Identifier, DispatchSpec> loaded, ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, DispatchSpec> withIds = new HashMap<>(loaded.size());
        for (Map.Entry<Identifier, DispatchSpec> e : loaded.entrySet()) {
            // The body codec leaves the id null, so each spec gets its map key as its id here
            // before it is published.
            withIds.put(e.getKey(), e.getValue().withId(e.getKey()));
        }
        this.byId = Map.copyOf(withIds);
        Sylenix.LOGGER.info("Loaded {} dispatch spec(s)", byId.size());
    }

    public static void bootstrap(IEventBus modEventBus) {
        PlatformEvents.registerDataReloadListener(LISTENER_ID, INSTANCE);
    }

    /**
     * Returns empty for ids not present in the latest reload.
     */
    public static Optional<DispatchSpec> get(Identifier id) {
        return Optional.ofNullable(INSTANCE.byId.get(id));
    }

    public static Collection<DispatchSpec> all() {
        return INSTANCE.byId.values();
    }
}
