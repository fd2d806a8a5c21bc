// Stand-in for the host's net.minecraft.stats.Stat, written from this project's calls.
package net.minecraft.stats;

/** One statistic: a kind and a value. */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    public Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Stat[" + type.getName() + ": " + value + "]";
    }
}
