package com.sylenix.fluid.network;

import com.sylenix.platform.event.PlatformEvents;

import net.minecraft.server.level.ServerLevel;

/**
 * Subscribe the fluid network simulation to the platform's server
 * lifecycle hooks. Each {@link FluidNetworkManager} state resolves
 * per (ServerLevel), so the per-tick driver runs once per dimension.
 */
public final class FluidSubsystem {

    /**
     * State resolves per level, so each dimension ticks only its own networks; unload clears that
     * level's state.
     */
    private FluidSubsystem() {}

    public static void bootstrap() {
        PlatformEvents.onServerLevelTick(FluidSubsystem::onLevelTick);
        PlatformEvents.onServerLevelUnload(FluidNetworkManager::clear);
    }

    private static void onLevelTick(ServerLevel level) {
        FluidNetworkManager.get(level).tick(level);
    }
}
