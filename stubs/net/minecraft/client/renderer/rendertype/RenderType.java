// Stand-in for the host's net.minecraft.client.renderer.rendertype.RenderType, written from this project's calls.
package net.minecraft.client.renderer.rendertype;

/** A named way to draw (lines, cutout blocks, translucent blocks, ...). */
public class RenderType {
    private final String name;
    private final boolean translucent;

    public RenderType(String name, boolean translucent) {
        this.name = name;
        this.translucent = translucent;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
