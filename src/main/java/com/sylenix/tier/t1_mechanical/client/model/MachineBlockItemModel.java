package com.sylenix.tier.t1_mechanical.client.model;

import com.sylenix.tier.t1_mechanical.item.MachineBlockItem;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Shares the GeckoLib model, texture, and animation resources of the
 * machine a {@link MachineBlockItem} represents.
 *
 * If the render state's current item is not a {@link MachineBlockItem},
 * the medium water wheel model and texture are used instead.
 */
public final class MachineBlockItemModel extends GeoModel<MachineBlockItem> {

    private static final Identifier FALLBACK_MODEL = Identifier.fromNamespaceAndPath(
            "sylenix", "block/medium_water_wheel");
    private static final Identifier FALLBACK_TEXTURE = Identifier.fromNamespaceAndPath(
            "sylenix", "textures/block/medium_water_wheel.png");
    private static final Identifier FALLBACK_ANIMATION = Identifier.fromNamespaceAndPath(
            "sylenix", "block/water_wheel");

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        // Model and texture are resolved from the render state's item rather than from an
        // animatable. A null or non-MachineBlockItem entry fails the instanceof test and gets the
        // fallback.
        Item item = renderState.getGeckolibData(GeoItemRenderer.CURRENT_ITEM);
        if (item instanceof MachineBlockItem mbi) return mbi.modelId();
        return FALLBACK_MODEL;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        Item item = renderState.getGeckolibData(GeoItemRenderer.CURRENT_ITEM);
        if (item instanceof MachineBlockItem mbi) return mbi.textureId();
        return FALLBACK_TEXTURE;
    }

    /**
     * There is no fallback here. The animation always comes from the animatable passed in, so its
     * animationId() must resolve.
     */
    @Override
    public Identifier getAnimationResource(MachineBlockItem animatable) {
        return animatable.animationId();
    }
}
