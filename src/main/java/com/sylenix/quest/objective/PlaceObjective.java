/*
 * Counts placements of one block type. The placed block's registry id is compared with the
 * configured id, and each match adds 1 toward count. All three fields are required when decoding.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public record PlaceObjective(
    Identifier block,
    int count,
    String descriptionKey
) implements Objective {
    public static final MapCodec<PlaceObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("block").forGetter(PlaceObjective::block),
            Codec.INT.fieldOf("count").forGetter(PlaceObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(PlaceObjective::descriptionKey)
        ).apply(i, PlaceObjective::new));

    static { ObjectiveType.register("place", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchPlace(Block b, Player p) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(b);
        // Only the Block is compared, never its state, so any variant state of the same block
        // counts. There is no stat-based catch-up, because retroactiveProgress is not overridden.
        return id.equals(block) ? 1 : 0;
    }
}
