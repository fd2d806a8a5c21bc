/*
 * Per-player named long counters, kept in insertion order and saved under the optional "counters"
 * key; ids never written read as zero.
 */
package com.sylenix.quest.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class MilestoneCounters {

    public static final MapCodec<MilestoneCounters> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Codec.<Identifier, Long>unboundedMap(Identifier.CODEC, Codec.LONG)
            .optionalFieldOf("counters", Map.of())
            .forGetter(m -> m.counters)
    ).apply(i, counterMap -> {
        MilestoneCounters m = new MilestoneCounters();
        m.counters.putAll(counterMap);
        return m;
    }));

    private final Map<Identifier, Long> counters = new LinkedHashMap<>();

    public long get(Identifier id) { return counters.getOrDefault(id, 0L); }
    /**
     * Adds delta to the current value, which is zero if absent, and stores the sum. A negative
     * delta lowers the value with no floor, e.g. 2 with delta -5 gives -3.
     */
    public long increment(Identifier id, long delta) {
        long updated = get(id) + delta;
        counters.put(id, updated);
        return updated;
    }
    public void set(Identifier id, long value) { counters.put(id, value); }
    /**
     * Returns an immutable snapshot, so later increments do not show in it.
     */
    public Map<Identifier, Long> view() { return Map.copyOf(counters); }
}
