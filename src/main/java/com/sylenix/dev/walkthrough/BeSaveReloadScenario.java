/*
 * Declares the data for the save-and-reload scenario as a record, with a codec that reads it from
 * JSON and a type id that lets the Scenario dispatch codec pick that codec.
 */
package com.sylenix.dev.walkthrough;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Scenario that fills a block entity with initial items, then saves and reloads it
 * to check its state survives the round trip.
 */
public record BeSaveReloadScenario(
        String id,
        String description,
        Identifier beBlock,
        List<SlotInput> initialItems
) implements Scenario {
    /**
     * ScenarioTypes registers CODEC under this key, and a JSON file selects this scenario by
     * giving it as its type value.
     */
    public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("sylenix", "be_save_reload");

    /**
     * The field names are the JSON keys, and initial_items may be left out, in which case it
     * decodes to an empty list.
     */
    public static final MapCodec<BeSaveReloadScenario> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(BeSaveReloadScenario::id),
            Codec.STRING.fieldOf("description").forGetter(BeSaveReloadScenario::description),
            Identifier.CODEC.fieldOf("be_block").forGetter(BeSaveReloadScenario::beBlock),
            SlotInput.CODEC.listOf().optionalFieldOf("initial_items", java.util.List.of())
                    .forGetter(BeSaveReloadScenario::initialItems)
    ).apply(inst, BeSaveReloadScenario::new));

    @Override
    public Identifier type() {
        return TYPE_ID;
    }
}
