// Stand-in for the host's net.minecraft.server.packs.resources.PreparableReloadListener, written from this project's calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * A data reload step: prepare off-thread, wait at the barrier, apply on the game thread.
 * The host runs one synchronously with {@link #reloadNow(ResourceManager)}.
 */
public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager,
                                   Executor backgroundExecutor, Executor gameExecutor);

    /** Host entry: runs prepare and apply on the calling thread and waits for them. */
    default void reloadNow(ResourceManager manager) {
        Executor direct = Runnable::run;
        reload(PreparationBarrier.IMMEDIATE, manager, direct, direct).join();
    }

    default String getName() {
        return getClass().getSimpleName();
    }

    /** Where prepared data waits until every listener has prepared. */
    @FunctionalInterface
    interface PreparationBarrier {
        PreparationBarrier IMMEDIATE = CompletableFuture::completedFuture;

        <T> CompletableFuture<T> wait(T value);
    }
}
