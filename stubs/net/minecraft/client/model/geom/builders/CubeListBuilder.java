// Stand-in for the host's net.minecraft.client.model.geom.builders.CubeListBuilder, written from this project's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/** Collects the boxes of a model part (texture offsets and mirroring are kept but unused). */
public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int x, int y) {
        this.xTexOffs = x;
        this.yTexOffs = y;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    /**
     * Keeps only the box corners; the game's builder also stores the texture offset and mirror
     * flag with each cube for texture mapping.
     */
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        cubes.add(new ModelPart.Cube(x - grow.growX, y - grow.growY, z - grow.growZ,
                x + w + grow.growX, y + h + grow.growY, z + d + grow.growZ));
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, boolean mirror) {
        this.mirror = mirror;
        return addBox(x, y, z, w, h, d);
    }

    public CubeListBuilder addBox(String name, float x, float y, float z, int w, int h, int d, CubeDeformation grow,
            int texX, int texY) {
        texOffs(texX, texY);
        return addBox(x, y, z, w, h, d, grow);
    }

    public CubeListBuilder addBox(String name, float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d);
    }

    List<ModelPart.Cube> cubes() {
        return List.copyOf(cubes);
    }
}
