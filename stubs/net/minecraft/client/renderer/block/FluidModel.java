// Stand-in for the host's net.minecraft.client.renderer.block.FluidModel, written from this project's calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;

/** How a fluid is drawn. */
public class FluidModel {
    /** The textures of a fluid: still, flowing, overlay (may be null), and a tint (may be null). */
    public record Unbaked(Material stillMaterial, Material flowingMaterial, Material overlayMaterial, Object tintSource) {
    }
}
