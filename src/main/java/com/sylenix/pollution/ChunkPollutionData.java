package com.sylenix.pollution;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Mutable per-chunk pollution counters stored as a NeoForge AttachmentType on
 * {@link net.minecraft.world.level.chunk.LevelChunk}. NeoForge saves it with the chunk via
 * the provided Codec.
 *
 * <p>Three independent dimensions, all non-negative, all clamped at zero on negative deltas.
 */
public final class ChunkPollutionData {

    /**
     * Missing fields decode as 0, and stored negatives are clamped to 0 by NonNegInt.
     */
    public static final MapCodec<ChunkPollutionData> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            NonNegInt.CODEC.optionalFieldOf("air", 0).forGetter(d -> d.air),
            NonNegInt.CODEC.optionalFieldOf("water", 0).forGetter(d -> d.water),
            NonNegInt.CODEC.optionalFieldOf("soil", 0).forGetter(d -> d.soil)
    ).apply(instance, ChunkPollutionData::new));

    private int air;
    private int water;
    private int soil;

    public ChunkPollutionData() {
        this(0, 0, 0);
    }

    /**
     * Negative inputs clamp to zero. For example, (-5, 3, 0) stores air 0, water 3, soil 0.
     */
    public ChunkPollutionData(int air, int water, int soil) {
        this.air = Math.max(0, air);
        this.water = Math.max(0, water);
        this.soil = Math.max(0, soil);
    }

    public int air() { return air; }
    public int water() { return water; }
    public int soil() { return soil; }

    /**
     * Deltas may be negative and the result floors at zero. For example, air 4 with delta -10
     * becomes 0.
     */
    public void addAir(int delta) { this.air = Math.max(0, this.air + delta); }
    public void addWater(int delta) { this.water = Math.max(0, this.water + delta); }
    public void addSoil(int delta) { this.soil = Math.max(0, this.soil + delta); }

    public boolean isClean() {
        return air == 0 && water == 0 && soil == 0;
    }

    private static final class NonNegInt {
        /**
         * Decoding clamps negatives to 0, while encoding writes the value unchanged.
         */
        static final Codec<Integer> CODEC = Codec.INT.xmap(i -> Math.max(0, i), i -> i);
    }
}
