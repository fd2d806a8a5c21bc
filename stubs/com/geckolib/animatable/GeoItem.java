// Stand-in for GeckoLib's com.geckolib.animatable.GeoItem, written from this project's calls.
package com.geckolib.animatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.geckolib.animatable.client.GeoRenderProvider;

/** An item animated by GeckoLib; it hands its client renderer over through a provider. */
public interface GeoItem extends GeoAnimatable {
    /** Host record of the animatables registered as synced (see {@link #registerSyncedAnimatable}). */
    List<GeoAnimatable> SYNCED = new ArrayList<>();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        synchronized (SYNCED) {
            if (!SYNCED.contains(animatable)) {
                SYNCED.add(animatable);
            }
        }
    }

    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
