/*
 * Contract for running one kind of Scenario: scenarioType names the Scenario subtype an
 * implementation handles, and execute runs it at a position in a server level and returns a
 * ScenarioResult.
 */
package com.sylenix.dev.walkthrough.executor;

import com.sylenix.dev.walkthrough.Scenario;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-type behavior for a {@link Scenario}.
 */
public interface ScenarioExecutor<S extends Scenario> {

    Class<S> scenarioType();

    ScenarioResult execute(MinecraftServer server, ServerLevel level, BlockPos testPos, S scenario);
}
