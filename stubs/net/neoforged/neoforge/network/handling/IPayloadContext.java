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

    /** Runs the work on the main thread; the stand-in has one thread, so it runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        try {
            work.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            System.err.println("[host] payload work failed: " + e);
            e.printStackTrace();
            return CompletableFuture.failedFuture(e);
        }
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        try {
            return CompletableFuture.completedFuture(work.get());
        } catch (RuntimeException e) {
            System.err.println("[host] payload work failed: " + e);
            e.printStackTrace();
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Sends a payload back to the other side. */
    default void reply(CustomPacketPayload payload) {
        net.neoforged.neoforge.network.registration.NetworkRegistry.reply(this, payload);
    }

    default void disconnect(net.minecraft.network.chat.Component reason) {
        standin.Out.line("[error] disconnected: " + reason.getString());
    }
}
