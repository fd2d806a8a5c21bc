// Stand-in for the host's com.mojang.blaze3d.vertex.QuadInstance, written from this project's calls.
package com.mojang.blaze3d.vertex;

/** Per-quad values applied when a baked quad is emitted: color, light and overlay. */
public class QuadInstance {
    private int color = 0xFFFFFFFF;
    private int lightCoords = 0xF000F0;
    private int overlayCoords;

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }

    public int color() {
        return color;
    }

    public int lightCoords() {
        return lightCoords;
    }

    public int overlayCoords() {
        return overlayCoords;
    }
}
