/*
 * Block item whose held and inventory form is drawn through GeckoLib. Each instance stores the
 * model, texture and animation identifiers given at construction and exposes them through
 * accessors, while the render provider hands out a lazily built MachineBlockItemRenderer. The
 * constructor registers the item as a synced animatable, and the instance cache built from this
 * item is what GeckoLib gets back on request. No animation controllers are registered for the item
 * form.
 */
package com.sylenix.tier.t1_mechanical.item;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.tier.t1_mechanical.client.renderer.MachineBlockItemRenderer;
import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.renderer.GeoItemRenderer;

import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * GeckoLib-rendered block item: {@link GeoItem} + synced animatable
 * + {@link GeoRenderProvider} for the client-side renderer.
 *
 * <p>Each instance knows its own model / texture / animation Identifiers so that
 * the shared {@link MachineBlockItemRenderer} can resolve them at render time.
 */
public final class MachineBlockItem extends BlockItem implements GeoItem {

    private final Identifier modelId;
    private final Identifier textureId;
    private final Identifier animationId;

    /**
     * Field initializers run after super() returns but before the constructor body, so this cache
     * is created while the three identifier fields are still unassigned.
     */
    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    public MachineBlockItem(Block block, Item.Properties properties,
                            Identifier modelId, Identifier textureId, Identifier animationId) {
        super(block, properties);
        this.modelId = modelId;
        this.textureId = textureId;
        this.animationId = animationId;
        GeoItem.registerSyncedAnimatable(this);
    }

    public Identifier modelId() { return modelId; }
    public Identifier textureId() { return textureId; }
    public Identifier animationId() { return animationId; }

    // -- GeoItem ----------------------------------------------------------

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Each provider builds its renderer on the first getGeoItemRenderer call and returns that
        // same instance on every later call.
        consumer.accept(new GeoRenderProvider() {
            private MachineBlockItemRenderer renderer;

            @Override
            public GeoItemRenderer<?> getGeoItemRenderer() {
                if (renderer == null) {
                    renderer = new MachineBlockItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The item form has no animation controllers.
    }
}
