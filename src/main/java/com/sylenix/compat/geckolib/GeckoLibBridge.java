/*
 * Passes an animatable straight to GeckoLibUtil to build its GeckoLib animation instance cache,
 * with nothing added.
 */
package com.sylenix.compat.geckolib;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.util.GeckoLibUtil;

public final class GeckoLibBridge {
	private GeckoLibBridge() {
	}

	public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
		return GeckoLibUtil.createInstanceCache(animatable);
	}
}
