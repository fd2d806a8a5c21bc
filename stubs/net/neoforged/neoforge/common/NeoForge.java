// Stand-in for NeoForge's NeoForge class, written from this project's calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Holds the game event bus: ticks, entity, level, server and command events are posted here. */
public final class NeoForge {
    /** The game bus: the real net.neoforged:bus. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
