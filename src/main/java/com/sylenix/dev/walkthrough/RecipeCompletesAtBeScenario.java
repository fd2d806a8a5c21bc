/*
 * Describes a recipe-at-block-entity check as a record that its map codec decodes from JSON and
 * that the Scenario dispatch chooses by its type id.
 */
package com.sylenix.dev.walkthrough;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Scenario that feeds input items into a block entity and expects the given output
 * item in the output slot within {@code maxTicks}.
 */
public record RecipeCompletesAtBeScenario(
        String id,
        String description,
        Identifier beBlock,
        Identifier recipeId,
        List<SlotInput> inputs,
        int outputSlot,
        Identifier outputItem,
        int outputCount,
        int maxTicks
) implements Scenario {
    /**
     * ScenarioTypes maps this key to CODEC, and the JSON type field must equal it.
     */
    public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("sylenix", "recipe_completes_at_be");

    /**
     * Only output_count is optional and defaults to 1, while every other key, including inputs and
     * max_ticks, must be present or decoding fails. No bounds are checked, so output_slot,
     * output_count and max_ticks accept zero or negative integers. For example, a file that sets
     * output_item but omits output_count decodes with outputCount 1.
     */
    public static final MapCodec<RecipeCompletesAtBeScenario> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(RecipeCompletesAtBeScenario::id),
            Codec.STRING.fieldOf("description").forGetter(RecipeCompletesAtBeScenario::description),
            Identifier.CODEC.fieldOf("be_block").forGetter(RecipeCompletesAtBeScenario::beBlock),
            Identifier.CODEC.fieldOf("recipe_id").forGetter(RecipeCompletesAtBeScenario::recipeId),
            SlotInput.CODEC.listOf().fieldOf("inputs").forGetter(RecipeCompletesAtBeScenario::inputs),
            Codec.INT.fieldOf("output_slot").forGetter(RecipeCompletesAtBeScenario::outputSlot),
            Identifier.CODEC.fieldOf("output_item").forGetter(RecipeCompletesAtBeScenario::outputItem),
            Codec.INT.optionalFieldOf("output_count", 1).forGetter(RecipeCompletesAtBeScenario::outputCount),
            Codec.INT.fieldOf("max_ticks").forGetter(RecipeCompletesAtBeScenario::maxTicks)
    ).apply(inst, RecipeCompletesAtBeScenario::new));

    @Override
    public Identifier type() {
        return TYPE_ID;
    }
}
