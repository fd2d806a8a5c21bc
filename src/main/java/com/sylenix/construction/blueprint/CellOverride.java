package com.sylenix.construction.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Pin a single cell in the recipe to a specific block.
 *
 * @param pos   pattern-coord position.
 * @param block block id the player picked.
 */
public record CellOverride(
        BlockPos pos,
        Identifier block
) {
    /**
     * Both fields are required. pos uses synthesis coordinates (x = char in row, y = layer, z =
     * row), and the block applies only if that cell's predicate accepts its default state.
     */
    public static final Codec<CellOverride> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(CellOverride::pos),
            Identifier.CODEC.fieldOf("block").forGetter(CellOverride::block)
    ).apply(i, CellOverride::new));
}
