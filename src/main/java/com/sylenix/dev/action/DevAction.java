package com.sylenix.dev.action;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side handler for an action button in the tablet.
 */
@FunctionalInterface
public interface DevAction {

    /**
     * @param player the server-side player who clicked
     * @param args the action arguments
     */
    void run(ServerPlayer player, CompoundTag args);
}
