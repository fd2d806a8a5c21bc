// Stand-in for the host's net.minecraft.client.model.geom.ModelLayerLocation, written from this project's calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** The name of a model layer: a model id and a layer name ("main"). */
public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
