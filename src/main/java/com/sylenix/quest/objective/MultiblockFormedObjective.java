/*
 * Counts formations of one multiblock pattern. The fired pattern id is compared with the
 * configured one, and each match adds 1 toward a count that defaults to 1 when omitted.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/** Fires when the player forms the given multiblock pattern; completes after
 *  {@code count} formations. */
public record MultiblockFormedObjective(
    Identifier multiblock,
    int count,
    String descriptionKey
) implements Objective {
    public static final MapCodec<MultiblockFormedObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("multiblock").forGetter(MultiblockFormedObjective::multiblock),
            Codec.INT.optionalFieldOf("count", 1).forGetter(MultiblockFormedObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(MultiblockFormedObjective::descriptionKey)
        ).apply(i, MultiblockFormedObjective::new));

    static { ObjectiveType.register("multiblock_formed", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchMultiblockFormed(Identifier firedPatternId, Player player) {
        // The configured id is the receiver, so a null fired id compares unequal and gives 0
        // instead of throwing. The player is not checked, so a formation event for any player
        // counts the same.
        return multiblock.equals(firedPatternId) ? 1 : 0;
    }
}
