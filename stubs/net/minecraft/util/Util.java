// Stand-in for the host's net.minecraft.util.Util, written from this project's calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Assorted helpers: clocks, executors, build-in-place. */
public final class Util {
    private Util() {
    }

    /** Milliseconds of a monotonic clock. */
    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    /** Runs tasks right away on the calling thread (the stand-in has no worker pool). */
    public static ExecutorService backgroundExecutor() {
        return com.google.common.util.concurrent.MoreExecutors.newDirectExecutorService();
    }

    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        java.util.Map<T, R> cache = new java.util.concurrent.ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }
}
