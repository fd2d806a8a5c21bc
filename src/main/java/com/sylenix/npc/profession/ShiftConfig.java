package com.sylenix.npc.profession;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Day-time window (dayTime ticks modulo 24000, start inclusive, end exclusive).
 *  allowNight=true means the worker is on shift 24/7 (night shift). */
public record ShiftConfig(int startTick, int endTick, boolean allowNight) {
    /**
     * Covers day ticks 0 through 11999, with no night shift.
     */
    public static final ShiftConfig DEFAULT = new ShiftConfig(0, 12000, false);

    public static final Codec<ShiftConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("start").forGetter(ShiftConfig::startTick),
            Codec.INT.fieldOf("end").forGetter(ShiftConfig::endTick),
            Codec.BOOL.fieldOf("allow_night").forGetter(ShiftConfig::allowNight)
    ).apply(i, ShiftConfig::new));

    private boolean inWindow(long dayTime) {
        // floorMod keeps negative times in range: -1 maps to 23999, and 24500 maps to 500.
        long t = Math.floorMod(dayTime, 24000L);
        // If start is at or after end, no tick is ever in the window. Such a shift is only on when
        // allowNight is set.
        return t >= startTick && t < endTick;
    }

    /** Inside the working window, or it's a 24/7 night shift. */
    public boolean isOnShift(long dayTime) {
        // With allowNight set, this is true at every time of day.
        return inWindow(dayTime) || allowNight;
    }

    /** True only for overtime: on shift now but outside the configured day window (night shift
     *  with allowNight=true hits this whenever it isn't inside the window). */
    public boolean isOvertime(long dayTime) {
        return isOnShift(dayTime) && !inWindow(dayTime);
    }
}
