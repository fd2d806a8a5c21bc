/*
 * Fills Scenario.TYPES with each scenario's type id and codec. It must run before any scenario
 * JSON is decoded, and a repeat call overwrites the same entries.
 */
package com.sylenix.dev.walkthrough;

public final class ScenarioTypes {
    private ScenarioTypes() {}

    public static void bootstrap() {
        Scenario.TYPES.put(RecipeCompletesAtBeScenario.TYPE_ID, RecipeCompletesAtBeScenario.CODEC);
        Scenario.TYPES.put(CapPublishesOnFaceScenario.TYPE_ID, CapPublishesOnFaceScenario.CODEC);
        Scenario.TYPES.put(BeSaveReloadScenario.TYPE_ID, BeSaveReloadScenario.CODEC);
        Scenario.TYPES.put(MultiblockFormsScenario.TYPE_ID, MultiblockFormsScenario.CODEC);
    }
}
