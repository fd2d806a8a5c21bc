// Stand-in for the host's net.minecraft.client.particle.SingleQuadParticle, written from this project's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing textured quad. */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected TextureAtlasSprite sprite;

    /** Which pass the quad is drawn in. */
    public enum Layer {
        OPAQUE,
        TRANSLUCENT
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public abstract Layer getLayer();

    public SingleQuadParticle scale(float factor) {
        quadSize *= factor;
        return this;
    }
}
