package com.sylenix.tier.t2_steam.client;

import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.tier.t2_steam.block.CalcinerBlockEntity;
import com.sylenix.tier.t2_steam.block.CementMixerBlockEntity;
import com.sylenix.tier.t2_steam.block.ChemistryBenchBlockEntity;
import com.sylenix.tier.t2_steam.block.CrucibleBlockEntity;
import com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlockEntity;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * T2 Spectacles HUD lines, computed as pure functions over the block
 * entities; values are read live on every call.
 */
public final class T2SpectaclesHudExtensions {

    /**
     * Assumes a fixed 20 ticks per second; the ETA ignores the actual tick rate.
     */
    private static final int TPS = 20;

    private T2SpectaclesHudExtensions() { }

    /**
     * ETA — remaining progress time. Empty when no run has started
     * ({@code total <= 0}) or the run is complete.
     */
    public static Optional<Component> etaLine(BlockEntity be) {
        int total = readProgressTotal(be);
        int ticks = readProgressTicks(be);
        // Unsupported block entities read a total of 0 and get no line. A finished or overrun run,
        // with ticks at or above total, is hidden too.
        if (total <= 0 || ticks >= total) {
            return Optional.empty();
        }
        int ticksRemaining = total - ticks;
        // Rounds up, so 21 ticks left shows 2s and a single tick shows 1s instead of 0s.
        int seconds = (ticksRemaining + TPS - 1) / TPS;
        return Optional.of(Component.translatable(
                "sylenix.spectacles.t2.eta", formatDuration(seconds)));
    }

    /**
     * Rotor speed as a percentage of rated speed, capped at 200. Empty on a
     * non-rotor block entity or when either speed is not positive.
     */
    public static Optional<Component> loadSpeedLine(BlockEntity be) {
        if (!(be instanceof RotationalLoadDisplay rld)) {
            return Optional.empty();
        }
        int rpm = rld.displayRpm();
        int rated = rld.displayRatedRpm();
        if (rpm <= 0 || rated <= 0) {
            return Optional.empty();
        }
        // Float math avoids integer truncation. For example, 90 of 120 rpm gives 75, and 300 of
        // 120 gives 250, which is capped to 200.
        int pct = Math.min(200, Math.round(100.0F * rpm / rated));
        return Optional.of(Component.translatable(
                "sylenix.spectacles.t2.load_speed", pct));
    }

    /**
     * The type list must match readProgressTicks. A type listed only there reads total 0 and shows
     * no ETA.
     */
    private static int readProgressTotal(BlockEntity be) {
        if (be instanceof CrucibleBlockEntity crucible) return crucible.progressTotal();
        if (be instanceof ChemistryBenchBlockEntity bench) return bench.progressTotal();
        if (be instanceof CalcinerBlockEntity calciner) return calciner.progressTotal();
        if (be instanceof CementMixerBlockEntity mixer) return mixer.progressTotal();
        if (be instanceof IronworksMk1ControllerBlockEntity ironworks) {
            // Data slot 1 holds the progress total.
            return ironworks.dataAccess.get(1);
        }
        return 0;
    }

    /**
     * A type listed only in readProgressTotal reads 0 ticks here, so it always shows the full
     * total as remaining.
     */
    private static int readProgressTicks(BlockEntity be) {
        if (be instanceof CrucibleBlockEntity crucible) return crucible.progressTicks();
        if (be instanceof ChemistryBenchBlockEntity bench) return bench.progressTicks();
        if (be instanceof CalcinerBlockEntity calciner) return calciner.progressTicks();
        if (be instanceof CementMixerBlockEntity mixer) return mixer.progressTicks();
        if (be instanceof IronworksMk1ControllerBlockEntity ironworks) {
            // Data slot 0 holds the elapsed progress ticks.
            return ironworks.dataAccess.get(0);
        }
        return 0;
    }

    /** {@code 45s} under a minute, {@code 1m 10s} beyond. */
    private static String formatDuration(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        }
        int minutes = seconds / 60;
        int rem = seconds % 60;
        // 120 s prints "2m" and 125 s prints "2m 5s". Hours are not split out, so 3700 s prints
        // "61m 40s".
        return rem == 0 ? minutes + "m" : minutes + "m " + rem + "s";
    }
}
