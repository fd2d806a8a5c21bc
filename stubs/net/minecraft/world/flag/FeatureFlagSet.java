// Stand-in for the host's net.minecraft.world.flag.FeatureFlagSet, written from this project's calls.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of enabled feature flags (names). */
public final class FeatureFlagSet {
    private final Set<String> flags;

    public FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    public boolean contains(String flag) {
        return flags.contains(flag);
    }

    @Override
    public String toString() {
        return "FeatureFlagSet" + flags;
    }
}
