// Stand-in for NeoForge's ServerStartingEvent, written from this project's calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on NeoForge.EVENT_BUS: new ServerStartingEvent(server). */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
