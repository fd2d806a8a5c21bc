/*
 * Holds one pattern entry, three integer offsets and a block id, with a codec that requires all
 * four fields.
 */
package com.sylenix.dev.walkthrough;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record PatternBlock(int dx, int dy, int dz, Identifier block) {
    /**
     * Offsets are not range-checked, so negative or zero values decode as given.
     */
    public static final Codec<PatternBlock> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.fieldOf("dx").forGetter(PatternBlock::dx),
            Codec.INT.fieldOf("dy").forGetter(PatternBlock::dy),
            Codec.INT.fieldOf("dz").forGetter(PatternBlock::dz),
            Identifier.CODEC.fieldOf("block").forGetter(PatternBlock::block)
    ).apply(inst, PatternBlock::new));
}
