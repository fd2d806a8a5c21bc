// Stand-in for NeoForge's ServerStoppedEvent, written from this project's calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on NeoForge.EVENT_BUS: new ServerStoppedEvent(server). */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
