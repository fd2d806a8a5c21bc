// Stand-in for the host's net.minecraft.util.profiling.ProfilerFiller, written from this project's calls.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

/** Marks named sections of work for the profiler; the stand-in's does nothing. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void startTick() {
    }

    default void endTick() {
    }

    default void push(String name) {
    }

    default void push(Supplier<String> name) {
    }

    default void pop() {
    }
}
