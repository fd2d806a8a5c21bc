// Stand-in for GeckoLib's com.geckolib.animatable.client.GeoRenderProvider, written from this project's calls.
package com.geckolib.animatable.client;

import com.geckolib.renderer.GeoItemRenderer;

/** Hands the client renderer of a GeckoLib item to the host. */
public interface GeoRenderProvider {
    default GeoItemRenderer<?> getGeoItemRenderer() {
        return null;
    }
}
