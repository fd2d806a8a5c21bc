// Stand-in for GeckoLib's com.geckolib.animatable.GeoBlockEntity, written from this project's calls.
package com.geckolib.animatable;

/** A block entity animated by GeckoLib. */
public interface GeoBlockEntity extends GeoAnimatable {
}
