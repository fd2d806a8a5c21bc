/*
 * Holds one schedule row, a target station name and a stop duration in ticks, with a codec for
 * saved data and a stream codec for the network.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One row in the linear schedule. */
public record ScheduleStop(String targetStationName, int stopDurationTicks) {
    /**
     * At the standard 20 ticks per second, 100 ticks is five seconds. Neither constant is enforced
     * by the codecs shown, which accept any string and any int.
     */
    public static final int DEFAULT_DURATION = 100;
    public static final int MAX_NAME_LENGTH = 32;

    public static final Codec<ScheduleStop> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("station").forGetter(ScheduleStop::targetStationName),
            Codec.INT.fieldOf("duration_ticks").forGetter(ScheduleStop::stopDurationTicks)
    ).apply(i, ScheduleStop::new));

    public static final StreamCodec<ByteBuf, ScheduleStop> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ScheduleStop::targetStationName,
            ByteBufCodecs.VAR_INT, ScheduleStop::stopDurationTicks,
            ScheduleStop::new);
}
