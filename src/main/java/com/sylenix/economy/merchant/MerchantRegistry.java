/*
 * Loads the merchant catalog JSON files found under each data pack's merchant directory, decodes
 * each with Merchant.CODEC and keeps them in a map keyed by resource id. On every reload, apply
 * stamps each merchant with its key and swaps in a whole new map at once, so readers using get or
 * all see either the old snapshot or the new one. The map starts empty, so get returns empty until
 * the first reload has run.
 */
package com.sylenix.economy.merchant;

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

/**
 * Datapack-fed regional merchant catalogs.
 * <p>
 * Reads {@code data/<ns>/merchant/<region>.json} files into an
 * {@link Identifier}-keyed map of {@link Merchant}.
 * <p>
 * Registered via {@link PlatformEvents#registerDataReloadListener}, so
 * {@code /reload} refreshes it.
 *
 * @see Merchant
 */
public final class MerchantRegistry extends SimpleJsonResourceReloadListener<Merchant> {

    /** Stable listener id. */
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:merchant");

    public static final MerchantRegistry INSTANCE = new MerchantRegistry();

    /** Immutable snapshot of loaded entries. */
    private volatile Map<Identifier, Merchant> byId = Map.of();

    private MerchantRegistry() {
        super(Merchant.CODEC, FileToIdConverter.json("merchant"));
    }

    @Override
    protected void apply(Map<Identifier, Merchant> loaded,
                         ResourceManager manager,
                         ProfilerFiller profiler) {
        Map<Identifier, Merchant> withIds = new HashMap<>(loaded.size());
        for (Map.Entry<Identifier, Merchant> e : loaded.entrySet()) {
            // The codec leaves id null, so the file's resource key is stamped in here.
            withIds.put(e.getKey(), e.getValue().withId(e.getKey()));
        }
        // Replaced in one volatile write with an immutable copy, so a reader never sees a
        // half-built map.
        byId = Map.copyOf(withIds);
        Sylenix.LOGGER.info("Loaded {} merchant catalog(s)", byId.size());
    }

    public static void bootstrap(IEventBus modEventBus) {
        PlatformEvents.registerDataReloadListener(LISTENER_ID, INSTANCE);
    }

    public static Optional<Merchant> get(Identifier regionId) {
        return Optional.ofNullable(INSTANCE.byId.get(regionId));
    }

    public static Collection<Merchant> all() {
        // A view of the current immutable snapshot; a later reload swaps the field and leaves this
        // collection unchanged.
        return INSTANCE.byId.values();
    }
}
