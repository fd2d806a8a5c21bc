/*
 * Hooks pneumatic networks into server level events: every level tick runs that level's network
 * manager tick, and level unload hands the level to PneumaticNetworkManager.clear.
 */
package com.sylenix.pneumatic.network;

import com.sylenix.platform.event.PlatformEvents;

import net.minecraft.server.level.ServerLevel;

public final class PneumaticSubsystem {

    private PneumaticSubsystem() {}

    public static void bootstrap() {
        PlatformEvents.onServerLevelTick(PneumaticSubsystem::onLevelTick);
        PlatformEvents.onServerLevelUnload(PneumaticNetworkManager::clear);
    }

    private static void onLevelTick(ServerLevel level) {
        PneumaticNetworkManager.get(level).tick(level);
    }
}
