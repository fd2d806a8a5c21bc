// Stand-in for GeckoLib's com.geckolib.model.DefaultedGeoModel, written from this project's calls.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import net.minecraft.resources.Identifier;

/**
 * A model whose resources follow one name: model {@code ns:<kind>/<path>}, animation
 * {@code ns:<kind>/<path>}, texture {@code ns:textures/<kind>/<path>.png}, each replaceable.
 */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private Identifier modelPath;
    private Identifier texturePath;
    private Identifier animationsPath;

    protected DefaultedGeoModel(Identifier assetSubpath) {
        this.modelPath = buildModelPath(assetSubpath);
        this.texturePath = buildTexturePath(assetSubpath);
        this.animationsPath = buildAnimationPath(assetSubpath);
    }

    /** The folder under the namespace: "block", "entity", "item". */
    protected abstract String subtype();

    protected Identifier buildModelPath(Identifier base) {
        return Identifier.fromNamespaceAndPath(base.getNamespace(), subtype() + "/" + base.getPath());
    }

    protected Identifier buildAnimationPath(Identifier base) {
        return Identifier.fromNamespaceAndPath(base.getNamespace(), subtype() + "/" + base.getPath());
    }

    protected Identifier buildTexturePath(Identifier base) {
        return Identifier.fromNamespaceAndPath(base.getNamespace(),
                "textures/" + subtype() + "/" + base.getPath() + ".png");
    }

    public DefaultedGeoModel<T> withAltAnimations(Identifier altPath) {
        this.animationsPath = buildAnimationPath(altPath);
        return this;
    }

    public DefaultedGeoModel<T> withAltTexture(Identifier altPath) {
        this.texturePath = buildTexturePath(altPath);
        return this;
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return modelPath;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return texturePath;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return animationsPath;
    }
}
