// Stand-in for GeckoLib's com.geckolib.animatable.GeoEntity, written from this project's calls.
package com.geckolib.animatable;

/** An entity animated by GeckoLib. */
public interface GeoEntity extends GeoAnimatable {
}
