// Stand-in for the host's net.minecraft.server.packs.resources.SimplePreparableReloadListener, written from this project's calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener that prepares a value, then applies it. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected SimplePreparableReloadListener() {}

    @Override
    public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager,
                                                Executor backgroundExecutor, Executor gameExecutor) {
        // Always hands prepare and apply ProfilerFiller.EMPTY, so nothing is profiled here, unlike
        // the host, which passes its current profiler.
        return CompletableFuture.supplyAsync(() -> prepare(manager, ProfilerFiller.EMPTY), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(prepared -> apply(prepared, manager, ProfilerFiller.EMPTY), gameExecutor);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
