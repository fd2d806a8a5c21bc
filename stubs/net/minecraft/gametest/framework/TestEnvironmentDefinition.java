// Stand-in for the host's net.minecraft.gametest.framework.TestEnvironmentDefinition, written from this project's calls.
package net.minecraft.gametest.framework;

import net.minecraft.server.level.ServerLevel;

/** Sets up and tears down the world state a test runs in. */
public interface TestEnvironmentDefinition<SavedDataType> {
    default SavedDataType setup(ServerLevel level) {
        return null;
    }

    default void teardown(ServerLevel level, SavedDataType saved) {}
}
