// Stand-in for the host's net.minecraft.client.renderer.texture.OverlayTexture, written from this project's calls.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (hurt flash / white flash). */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
