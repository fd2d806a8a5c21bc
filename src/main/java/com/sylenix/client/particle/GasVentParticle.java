/*
 * Client particle that rises straight up at a fixed speed and fades out over a fixed lifetime,
 * tinted by a packed ARGB colour carried in its options. Provider builds each particle from the
 * options' tint and a random sprite from its sprite set. The constructor sets motion, size and
 * colour once, and tick moves the quad and recomputes its alpha every game tick.
 */
package com.sylenix.client.particle;

import com.sylenix.core.particle.GasVentParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/**
 * Rising gas vent wisp — simple upward drift with fade.
 */
public class GasVentParticle extends SingleQuadParticle {

    /**
     * Upward distance per tick. With gravity zero, no physics and no damping in tick it stays
     * constant, so over the 40-tick life the wisp climbs about 1.6 blocks.
     */
    private static final float RISE_Y = 0.04f;
    private static final int LIFETIME_TICKS = 40;

    protected GasVentParticle(ClientLevel level, double x, double y, double z, int tintArgb,
                              TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.lifetime = LIFETIME_TICKS;
        this.gravity = 0f;
        this.xd = 0;
        this.yd = RISE_Y;
        this.zd = 0;
        this.quadSize = 0.18f;
        this.hasPhysics = false;
        // Unpacks the ARGB int: bits 16–23 are red, 8–15 green and 0–7 blue, each scaled to 0..1.
        // For example 0x8040C0FF gives red about 0.25, green about 0.75 and blue 1.0.
        float r = ((tintArgb >> 16) & 0xFF) / 255f;
        float g = ((tintArgb >> 8) & 0xFF) / 255f;
        float b = (tintArgb & 0xFF) / 255f;
        // The unsigned shift keeps the top byte positive. A zero alpha byte is treated as fully
        // opaque, so a plain 0xRRGGBB tint still shows.
        float a = ((tintArgb >>> 24) & 0xFF) / 255f;
        this.setColor(r, g, b);
        this.setAlpha(a == 0 ? 1.0f : a);
    }

    @Override
    public SingleQuadParticle.Layer getLayer() {
        // The translucent layer lets the fading alpha blend with whatever is behind the quad.
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment compares the old age, so the particle moves at ages 0 through 39 and is
        // removed, without moving again, on the tick its age reaches the lifetime.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.move(this.xd, this.yd, this.zd);
        // Alpha falls quadratically and replaces the alpha taken from the tint. At age 20 of 40,
        // fade is 0.5 and alpha is 0.25. Math.max guards a zero lifetime and Math.min caps the
        // ratio at 1.
        float fade = 1.0f - Math.min(1.0f, (float) this.age / Math.max(1, this.lifetime));
        this.alpha = fade * fade;
    }

    public static class Provider implements ParticleProvider<GasVentParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(GasVentParticleOptions options, ClientLevel level,
                                       double x, double y, double z,
                                       double xAux, double yAux, double zAux, RandomSource random) {
            // The auxiliary speed arguments are ignored, so motion comes only from RISE_Y.
            return new GasVentParticle(level, x, y, z, options.tintArgb(), sprites.get(random));
        }
    }
}
