package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Locomotive schedule. Linear list of stops with a loop flag.
 *
 * <p>The {@code currentStopIndex} is the row the loco is currently bound to (or just left). It is
 * serialized along with the stops so the schedule resumes where it left off.
 */
public record ScheduleData(List<ScheduleStop> stops, boolean loop, int currentStopIndex) {
    public static final int MAX_STOPS = 16;

    /**
     * The default loops, so a schedule filled later through withStops cycles unless loop is
     * changed.
     */
    public static final ScheduleData EMPTY = new ScheduleData(List.of(), true, 0);

    public static final Codec<ScheduleData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ScheduleStop.CODEC.listOf().fieldOf("stops").forGetter(ScheduleData::stops),
            Codec.BOOL.fieldOf("loop").forGetter(ScheduleData::loop),
            Codec.INT.fieldOf("current_stop_index").forGetter(ScheduleData::currentStopIndex)
    ).apply(i, ScheduleData::new));

    public static final StreamCodec<ByteBuf, ScheduleData> STREAM_CODEC = StreamCodec.composite(
            ScheduleStop.STREAM_CODEC.apply(ByteBufCodecs.list()), ScheduleData::stops,
            ByteBufCodecs.BOOL, ScheduleData::loop,
            ByteBufCodecs.VAR_INT, ScheduleData::currentStopIndex,
            ScheduleData::new);

    public ScheduleData withStops(List<ScheduleStop> newStops) {
        // Clamps the index into the new list, e.g. index 5 with 3 new stops becomes 2. An empty
        // list gives 0 for a non-negative index.
        int safeIndex = Math.min(currentStopIndex, Math.max(0, newStops.size() - 1));
        return new ScheduleData(newStops, loop, safeIndex);
    }

    /** Advance the index. Past the last stop it wraps to 0 (loop) or stays at the end (no loop). */
    public ScheduleData advanced() {
        // An empty schedule is returned as is, with its index untouched.
        if (stops.isEmpty()) return this;
        int next = currentStopIndex + 1;
        if (next >= stops.size()) {
            // Without loop the index sticks at the last stop, e.g. with 3 stops it stays at 2.
            return loop ? new ScheduleData(stops, loop, 0) : new ScheduleData(stops, loop, stops.size() - 1);
        }
        return new ScheduleData(stops, loop, next);
    }
}
