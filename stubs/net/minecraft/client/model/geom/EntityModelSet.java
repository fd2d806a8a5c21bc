// Stand-in for the host's net.minecraft.client.model.geom.EntityModelSet, written from this project's calls.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Bakes model layers: the layer definitions the mod registered (RegisterLayerDefinitions) are
 * built into ModelPart trees on request.
 */
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Map<ModelLayerLocation, Supplier<LayerDefinition>> defs = EntityRenderersEvent.layerDefinitions();
        Supplier<LayerDefinition> def = defs.get(layer);
        if (def == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return def.get().bakeRoot();
    }
}
