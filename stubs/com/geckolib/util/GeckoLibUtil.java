// Stand-in for GeckoLib's com.geckolib.util.GeckoLibUtil, written from this project's calls.
package com.geckolib.util;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }

    /**
     * Host entry point: if {@code object} is a GeckoLib animatable, runs its controllers once (each
     * state handler is called; nothing is drawn). Returns whether it was one.
     */
    public static boolean tickAnimatable(Object object) {
        if (object instanceof GeoAnimatable animatable && animatable.getAnimatableInstanceCache() != null) {
            animatable.getAnimatableInstanceCache().tick();
            return true;
        }
        return false;
    }
}
