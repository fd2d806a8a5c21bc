// Stand-in for the NeoForge loader's FMLCommonSetupEvent, written from this project's calls.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus after registration. The launcher calls new FMLCommonSetupEvent(). */
public class FMLCommonSetupEvent extends Event {
    public FMLCommonSetupEvent() {
    }

    /** Runs the work at once (the stand-in has one thread). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
