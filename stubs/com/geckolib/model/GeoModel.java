// Stand-in for GeckoLib's com.geckolib.model.GeoModel, written from this project's calls.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import net.minecraft.resources.Identifier;

/** Tells a GeckoLib renderer which model, texture and animation resources to use. */
public class GeoModel<T extends GeoAnimatable> {
    public GeoModel() {
    }

    public Identifier getModelResource(GeoRenderState renderState) {
        return null;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return null;
    }

    public Identifier getAnimationResource(T animatable) {
        return null;
    }

    /** Adds the model's own data to the render state before it is drawn. */
    public void addAdditionalStateData(T animatable, Object relatedObject, GeoRenderState renderState) {
    }
}
