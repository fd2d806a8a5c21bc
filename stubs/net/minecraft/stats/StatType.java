// Stand-in for the host's net.minecraft.stats.StatType, written from this project's calls.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A kind of statistic over values of T (blocks mined, items crafted, custom ids...). */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new ConcurrentHashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The statistic of this kind for the value (one object per value). */
    public Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public boolean contains(T value) {
        return stats.containsKey(value);
    }

    @Override
    public String toString() {
        return "StatType[" + name + "]";
    }
}
