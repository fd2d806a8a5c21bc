// Stand-in for the host's net.neoforged.neoforge.client.event.EntityRenderersEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/** Mod-bus events for entity and block-entity rendering set-up. */
public abstract class EntityRenderersEvent extends Event {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> BLOCK_ENTITY_RENDERERS =
            new LinkedHashMap<>();
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYER_DEFINITIONS = new LinkedHashMap<>();

    protected EntityRenderersEvent() {
    }

    /** Host lookup: the renderer provider registered for an entity type, or null. */
    public static synchronized EntityRendererProvider<?> entityRenderer(EntityType<?> type) {
        return ENTITY_RENDERERS.get(type);
    }

    /** Host lookup: the renderer provider registered for a block-entity type, or null. */
    public static synchronized BlockEntityRendererProvider<?, ?> blockEntityRenderer(BlockEntityType<?> type) {
        return BLOCK_ENTITY_RENDERERS.get(type);
    }

    /** Host lookup: the layer definitions registered so far, by layer. */
    public static synchronized Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions() {
        // Map.copyOf gives an unmodifiable snapshot that loses the insertion order. It throws
        // NullPointerException if a null layer or supplier was ever registered.
        return Map.copyOf(LAYER_DEFINITIONS);
    }

    /** The mod registers its renderers: {@code new EntityRenderersEvent.RegisterRenderers()}. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            synchronized (EntityRenderersEvent.class) {
                ENTITY_RENDERERS.put(type, provider);
            }
            // The stub also reports each registration to standin.Joined, naming the type by its
            // registry id. NeoForge's event does no such reporting.
            standin.Joined.add("entity renderers",
                    ClientNames.<EntityType<?>>of(BuiltInRegistries.ENTITY_TYPE, type));
        }

        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
            synchronized (EntityRenderersEvent.class) {
                BLOCK_ENTITY_RENDERERS.put(type, provider);
            }
            standin.Joined.add("block entity renderers",
                    ClientNames.<BlockEntityType<?>>of(BuiltInRegistries.BLOCK_ENTITY_TYPE, type));
        }
    }

    /** The mod registers its model layers: {@code new EntityRenderersEvent.RegisterLayerDefinitions()}. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public RegisterLayerDefinitions() {
        }

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
            synchronized (EntityRenderersEvent.class) {
                LAYER_DEFINITIONS.put(layer, supplier);
            }
            standin.Joined.add("layer definitions", layer);
        }
    }
}
