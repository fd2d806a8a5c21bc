package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.function.IntSupplier;
import java.util.function.IntUnaryOperator;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * State of the steam engine module. The firebox/boiler half consumes coal and water to fill
 * steam; the cylinder half turns steam into RPM according to throttle and reverser. The tick
 * hooks are pure functions over inputs and this record.
 */
public record EngineModuleState(int coalRemainingTicks, int waterMb, int steamMb, float outputRpm) {
    public static final EngineModuleState EMPTY = new EngineModuleState(0, 0, 0, 0f);

    public static final Codec<EngineModuleState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("coal_remaining_ticks").forGetter(EngineModuleState::coalRemainingTicks),
            Codec.INT.fieldOf("water_mb").forGetter(EngineModuleState::waterMb),
            Codec.INT.fieldOf("steam_mb").forGetter(EngineModuleState::steamMb),
            Codec.FLOAT.fieldOf("output_rpm").forGetter(EngineModuleState::outputRpm)
    ).apply(i, EngineModuleState::new));

    /**
     * VAR_INT keeps small non-negative counts to a byte or two. Field order here fixes the wire
     * layout.
     */
    public static final StreamCodec<ByteBuf, EngineModuleState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EngineModuleState::coalRemainingTicks,
            ByteBufCodecs.VAR_INT, EngineModuleState::waterMb,
            ByteBufCodecs.VAR_INT, EngineModuleState::steamMb,
            ByteBufCodecs.FLOAT, EngineModuleState::outputRpm,
            EngineModuleState::new);

    /** Water drained from the carts per fuel tick (mB). */
    public static final int WATER_PER_TICK = 1;
    /** Steam produced per tick at full firebox. */
    public static final int STEAM_PRODUCED_PER_TICK = 10;
    /** Steam consumed per tick by the cylinder half at full throttle. */
    public static final int STEAM_CONSUMED_AT_FULL = 10;
    /** Maximum throttle notch. */
    public static final int MAX_NOTCH = 8;

    /**
     * Step the firebox / boiler half for one tick. Pure function over inputs.
     *
     * @param in        current state.
     * @param fireOn    whether the fire is burning this tick.
     * @param steamCap  module's steam cap (mB).
     * @param waterDrawer  callback that pulls up to the requested mB and returns the amount
     *                     actually drained; getting less than requested stalls steam production.
     * @param fuelDrawTicks  callback that returns the burn ticks of one fuel unit if one is
     *                       available (zero otherwise).
     */
    public static EngineModuleState tickFire(
            EngineModuleState in,
            boolean fireOn,
            int steamCap,
            IntUnaryOperator waterDrawer,
            IntSupplier fuelDrawTicks
    ) {
        // No fire, or a boiler already at the cap, returns the input unchanged, and no fuel or
        // water is drawn.
        if (!fireOn) return in;
        if (in.steamMb() >= steamCap) return in;
        int coal = in.coalRemainingTicks();
        // A new fuel unit is drawn only after the current burn is spent. If none is available, the
        // tick does nothing.
        if (coal <= 0) {
            int fresh = fuelDrawTicks.getAsInt();
            if (fresh <= 0) return in;
            coal = fresh;
        }
        int waterDrawn = waterDrawer.applyAsInt(WATER_PER_TICK);
        // With short water, the freshly drawn burn time is kept so the fuel unit is not lost, but
        // no steam is made and no burn tick is spent.
        if (waterDrawn < WATER_PER_TICK) {
            return new EngineModuleState(coal, in.waterMb(), in.steamMb(), in.outputRpm());
        }
        // Steam is clamped to the cap, e.g. cap 800 with 795 stored yields 800, not 805.
        int newSteam = Math.min(steamCap, in.steamMb() + STEAM_PRODUCED_PER_TICK);
        return new EngineModuleState(coal - 1, in.waterMb(), newSteam, in.outputRpm());
    }

    /**
     * Step the cylinder half for one tick. {@code throttleNotch} is clamped to {0..MAX_NOTCH};
     * {@code reverserSign} is {+1, 0, -1} from {@link Reverser}. Returns the new state with the
     * commanded RPM set.
     */
    public static EngineModuleState tickCylinders(
            EngineModuleState in,
            int throttleNotch,
            int reverserSign,
            float topSpeedRpm
    ) {
        int clampedNotch = Math.max(0, Math.min(MAX_NOTCH, throttleNotch));
        // Zero throttle, neutral or no steam zeroes the commanded RPM without consuming steam.
        if (clampedNotch == 0 || reverserSign == 0 || in.steamMb() <= 0) {
            return new EngineModuleState(in.coalRemainingTicks(), in.waterMb(), in.steamMb(), 0f);
        }
        // This uses integer division, so notch 1 uses 1 mB, notch 4 uses 5 and notch 8 uses 10,
        // never more than is stored.
        int consume = Math.min(in.steamMb(), STEAM_CONSUMED_AT_FULL * clampedNotch / MAX_NOTCH);
        // RPM scales linearly with the notch and takes the reverser's sign. For example, top 100
        // at notch 2 in reverse gives -25.
        float rpm = topSpeedRpm * clampedNotch / MAX_NOTCH * Math.signum(reverserSign);
        return new EngineModuleState(in.coalRemainingTicks(), in.waterMb(), in.steamMb() - consume, rpm);
    }
}
