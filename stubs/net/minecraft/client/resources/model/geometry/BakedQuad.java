// Stand-in for the host's net.minecraft.client.resources.model.geometry.BakedQuad, written from this project's calls.
package net.minecraft.client.resources.model.geometry;

import org.joml.Vector3fc;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * A baked quad: four vertex positions, their packed UVs (U in the high 32 bits, V in the low,
 * each as float bits), the face it belongs to (or null) and its material.
 */
public record BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo) {
    /** How the quad is drawn: sprite, layer, tint index, shading and light emission. */
    public record MaterialInfo(TextureAtlasSprite sprite, RenderType layer, int tintIndex, boolean shade,
            int lightEmission) {
    }

    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public long packedUV(int vertex) {
        return packedUVs[vertex];
    }
}
