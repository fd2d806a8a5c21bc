/*
 * An immutable record of a dead worker's name, employment length in ticks, cause of death and
 * final reputation, with a codec to store it.
 */
package com.sylenix.npc.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Frozen biography stored on a Deceased Laborer Token. */
public record DeceasedData(String workerName, long employmentTicks, String cause, int finalRep) {

    /**
     * Matches the codec's orElse fallbacks: empty name, zero ticks, cause MOB and reputation 50.
     */
    public static final DeceasedData DEFAULT = new DeceasedData("", 0L, "MOB", 50);

    /**
     * Each field falls back through orElse when it is missing or unreadable, so partial data still
     * decodes.
     */
    public static final Codec<DeceasedData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").orElse("").forGetter(DeceasedData::workerName),
            Codec.LONG.fieldOf("employmentTicks").orElse(0L).forGetter(DeceasedData::employmentTicks),
            Codec.STRING.fieldOf("cause").orElse("MOB").forGetter(DeceasedData::cause),
            Codec.INT.fieldOf("finalRep").orElse(50).forGetter(DeceasedData::finalRep)
    ).apply(i, DeceasedData::new));
}
