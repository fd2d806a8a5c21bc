/*
 * Defines the common shape of every scenario and a single codec that reads or writes any of them,
 * using a type field to pick the subtype's codec from a shared registry map.
 */
package com.sylenix.dev.walkthrough;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public sealed interface Scenario permits
        RecipeCompletesAtBeScenario,
        CapPublishesOnFaceScenario,
        BeSaveReloadScenario,
        MultiblockFormsScenario {

    Identifier type();

    String id();

    String description();

    /**
     * Stays empty until ScenarioTypes.bootstrap fills it, so decoding any scenario before that
     * call returns the unknown-type error.
     */
    Map<Identifier, MapCodec<? extends Scenario>> TYPES = new HashMap<>();
    Codec<Scenario> CODEC = Identifier.CODEC.partialDispatch(
            "type",
            scenario -> DataResult.success(scenario.type()),
            type -> {
                MapCodec<? extends Scenario> codec = TYPES.get(type);
                if (codec == null) {
                    return DataResult.error(() -> "Unknown scenario type: " + type);
                }
                return DataResult.success(codec);
            }
    );
}
