/*
 * Turns accumulated play ticks into a single yes-or-no step. The target is always 1, and
 * matchPlaytime returns 1 once the ticks it receives reach the configured threshold.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

/** Binary: matches once the played ticks reach the threshold. */
public record PlaytimeObjective(
    int ticks,
    String descriptionKey
) implements Objective {
    public static final MapCodec<PlaytimeObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Codec.INT.fieldOf("ticks").forGetter(PlaytimeObjective::ticks),
            Codec.STRING.fieldOf("description_key").forGetter(PlaytimeObjective::descriptionKey)
        ).apply(i, PlaytimeObjective::new));

    static { ObjectiveType.register("playtime", CODEC); }

    @Override public int targetCount() { return 1; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchPlaytime(long ticksPlayed, Player p) {
        // The int threshold is widened to long for the comparison. For example, ticks 72000 gives
        // 0 at 71999 played ticks, and 1 at 72000 or any larger value.
        return ticksPlayed >= ticks ? 1 : 0;
    }
}
