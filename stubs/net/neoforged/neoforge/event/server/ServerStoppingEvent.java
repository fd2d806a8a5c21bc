// Stand-in for NeoForge's ServerStoppingEvent, written from this project's calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on NeoForge.EVENT_BUS: new ServerStoppingEvent(server). */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
