/*
 * Objective completed by a single matching stamp event, registered under "stamp" when the class
 * initializes. matchStamp compares the event's stamp id with stampId and returns 1 or 0.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public record StampObjective(Identifier target,
                             int radius,
                             Identifier stampId,
                             String descriptionKey) implements Objective {

    /**
     * radius defaults to 16. Neither target nor radius is read by matchStamp, which decides only
     * on the stamp id.
     */
    public static final MapCodec<StampObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("target").forGetter(StampObjective::target),
            Codec.INT.optionalFieldOf("radius", 16).forGetter(StampObjective::radius),
            Identifier.CODEC.fieldOf("stamp_id").forGetter(StampObjective::stampId),
            Codec.STRING.fieldOf("description_key").forGetter(StampObjective::descriptionKey)
    ).apply(i, StampObjective::new));

    static { ObjectiveType.register("stamp", CODEC); }

    @Override public int targetCount() { return 1; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchStamp(Identifier eventStampId, Player player) {
        // Calling equals on the configured stampId means a null eventStampId returns 0.
        return stampId.equals(eventStampId) ? 1 : 0;
    }
}
