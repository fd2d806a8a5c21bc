// Stand-in for the host's net.minecraft.client.renderer.texture.TextureAtlasSprite, written from this project's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A sprite placed in an atlas: its contents and its UV rectangle there. */
public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** Stand-in: a 16x16 sprite filling a whole atlas. */
    public TextureAtlasSprite(Identifier name) {
        this(Identifier.withDefaultNamespace("textures/atlas/blocks.png"), new SpriteContents(name, 16, 16), 0, 1, 0, 1);
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + contents.name() + "]";
    }
}
