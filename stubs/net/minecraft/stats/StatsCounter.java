// Stand-in for the host's net.minecraft.stats.StatsCounter, written from this project's calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A player's statistic values. */
public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    public <T> int getValue(StatType<T> type, T value) {
        return type.contains(value) ? getValue(type.get(value)) : 0;
    }

    public void setValue(Object player, Stat<?> stat, int value) {
        values.put(stat, value);
    }

    /** Adds to the statistic (the host calls this when the player does the thing). */
    public void increment(Object player, Stat<?> stat, int amount) {
        setValue(player, stat, (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE));
    }
}
