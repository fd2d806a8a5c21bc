/*
 * Immutable outcome of one scenario run. pass and fail set the passed flag, so callers only supply
 * the scenario id, its description, and a details message explaining the result.
 */
package com.sylenix.dev.walkthrough.executor;

/**
 * Per-scenario outcome.
 */
public record ScenarioResult(
        String id,
        String description,
        boolean passed,
        String details
) {
    public static ScenarioResult pass(String id, String description, String details) {
        return new ScenarioResult(id, description, true, details);
    }

    public static ScenarioResult fail(String id, String description, String details) {
        return new ScenarioResult(id, description, false, details);
    }
}
