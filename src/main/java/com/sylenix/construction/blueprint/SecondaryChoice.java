/*
 * Pairs a block identifier with an integer count and supplies a Codec that encodes both as the
 * fields "block" and "count".
 */
package com.sylenix.construction.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/** A chosen secondary block and how many of it. */
public record SecondaryChoice(Identifier block, int count) {
    /**
     * Both fields use fieldOf with no default, so decoding fails if either key is absent.
     */
    public static final Codec<SecondaryChoice> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("block").forGetter(SecondaryChoice::block),
            Codec.INT.fieldOf("count").forGetter(SecondaryChoice::count)
    ).apply(i, SecondaryChoice::new));
}
