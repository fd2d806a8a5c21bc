// Stand-in for the host's net.minecraft.client.renderer.feature.ModelFeatureRenderer, written from this project's calls.
package net.minecraft.client.renderer.feature;

/** Draws submitted models; the project only names its crumbling overlay. */
public class ModelFeatureRenderer {
    /** The block-breaking overlay of a block being mined: progress 0..9. */
    public record CrumblingOverlay(int progress) {
    }
}
