package com.sylenix.platform.client.render.ber;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-rotor turn for the rigid renderers: the elapsed ticks times the rpm, added up frame by frame,
 * so a change of rpm carries on from the current angle instead of jumping.
 */
public final class SpinPhases<K> {
    /** Per rotor: {last tick, accumulated rpm-weighted tick progress}. */
    private final Map<K, double[]> phases = new WeakHashMap<>();

    /** Adds the ticks since the last call at {@code rpm} and returns the sum modulo {@code period}. */
    public double advance(K key, double now, double rpm, double period) {
        double[] spin = phases.computeIfAbsent(key, k -> new double[] {now, 0.0D});
        spin[1] = (spin[1] + (now - spin[0]) * rpm) % period;
        spin[0] = now;
        return spin[1];
    }
}
