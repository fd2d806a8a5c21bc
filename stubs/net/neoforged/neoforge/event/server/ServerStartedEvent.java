// Stand-in for NeoForge's ServerStartedEvent, written from this project's calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on NeoForge.EVENT_BUS: new ServerStartedEvent(server). */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
