// Stand-in for GeckoLib's com.geckolib.animatable.instance.AnimatableInstanceCache, written from this project's calls.
package com.geckolib.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;

/**
 * Animation state of one animatable: a manager per instance id, built on first use (the
 * animatable's registerControllers runs then, not in the constructor, since the cache is made in
 * field initialisers).
 */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        return (AnimatableManager<T>) managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }

    /** Host tick: runs the controllers of the default instance (id 0). */
    public void tick() {
        getManagerForId(0L).tick();
    }
}
