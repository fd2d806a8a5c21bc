package com.sylenix.energy.rotational;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.event.PlatformEvents;

import net.minecraft.server.level.ServerLevel;

/**
 * Wires the rotational subsystem into the platform's level events. {@link #bootstrap()} registers:
 * <ul>
 *   <li>a server-level tick listener that ticks that level's shaft networks; and</li>
 *   <li>a server-level unload listener that clears the networks of the unloading level.</li>
 * </ul>
 */
public final class RotationalSubsystem {

    private RotationalSubsystem() {}

    /**
     * Both listeners are per level, so each dimension ticks and clears only its own shaft
     * networks.
     */
    public static void bootstrap() {
        PlatformEvents.onServerLevelTick(RotationalSubsystem::onLevelTick);
        // Clearing on unload keeps no networks around for a level that has gone away.
        PlatformEvents.onServerLevelUnload(ShaftNetworkManager::clear);
    }

    private static void onLevelTick(ServerLevel level) {
        ShaftNetworkManager.get(level).tick(level);
    }
}
