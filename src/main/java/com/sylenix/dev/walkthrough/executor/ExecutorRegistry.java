package com.sylenix.dev.walkthrough.executor;

import com.sylenix.dev.walkthrough.Scenario;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Map from concrete {@link Scenario} subclass → {@link ScenarioExecutor}
 * instance. Running a scenario looks up its exact class here; new scenario
 * types must register here.
 *
 * <p>Static so callers can resolve executors without instantiating the
 * registry.
 */
public final class ExecutorRegistry {

    /**
     * Keys are exact scenario classes, each paired with the executor that reported that class as
     * its scenarioType.
     */
    private static final Map<Class<? extends Scenario>, ScenarioExecutor<?>> EXECUTORS = new HashMap<>();

    private ExecutorRegistry() {}

    public static <S extends Scenario> void register(ScenarioExecutor<S> executor) {
        // Registering a second executor for the same scenario type replaces the first one.
        EXECUTORS.put(executor.scenarioType(), executor);
    }

    @SuppressWarnings("unchecked")
    public static ScenarioResult run(MinecraftServer server, ServerLevel level,
                                     BlockPos testPos, Scenario scenario) {
        // Lookup uses the exact runtime class, so a subclass of a registered type finds nothing.
        // The unchecked cast holds because each executor is keyed by its own scenarioType.
        ScenarioExecutor<Scenario> executor = (ScenarioExecutor<Scenario>) EXECUTORS.get(scenario.getClass());
        if (executor == null) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "no executor registered for " + scenario.getClass().getSimpleName());
        }
        return executor.execute(server, level, testPos, scenario);
    }
}
