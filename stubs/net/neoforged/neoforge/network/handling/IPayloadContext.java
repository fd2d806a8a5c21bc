// Stand-in for NeoForge's IPayloadContext, written from this project's calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about where the payload came from. */
public interface IPayloadContext {
    /** The server player (payload sent to the server) or the client's player (sent to the client). */
    Player player();

    /** True when this payload was received by the client. */
    default boolean isClientbound() {
        return false;
    }

    /** Runs the work on the receiving side's main thread at its next tick, not inside the send. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        return enqueueWork(() -> {
            work.run();
            return null;
        });
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        Runnable task = () -> {
            try {
                future.complete(work.get());
            } catch (RuntimeException e) {
                System.err.println("[host] payload work failed: " + e);
                e.printStackTrace();
                future.completeExceptionally(e);
            }
        };
        if (isClientbound()) {
            net.minecraft.client.Minecraft.getInstance().standinQueue(task);
        } else {
            net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer().execute(task);
        }
        return future;
    }

    /** Sends a payload back to the other side. */
    default void reply(CustomPacketPayload payload) {
        net.neoforged.neoforge.network.registration.NetworkRegistry.reply(this, payload);
    }

    default void disconnect(net.minecraft.network.chat.Component reason) {
        standin.Out.line("[error] disconnected: " + reason.getString());
    }
}
