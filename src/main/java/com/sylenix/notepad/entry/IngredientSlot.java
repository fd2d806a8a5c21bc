/*
 * One ingredient line of a BuildEntry. It holds the ingredient to gather, how many are needed, how
 * many have been counted so far, and an optional nested BuildEntry for crafting that ingredient
 * itself. Updates go through withCounter and withExpansion, which return new slots.
 */
package com.sylenix.notepad.entry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.world.item.crafting.Ingredient;

public record IngredientSlot(
        Ingredient ingredient,
        int required,
        int counter,
        Optional<BuildEntry> expansion
) {

    public static final Codec<IngredientSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(IngredientSlot::ingredient),
            Codec.INT.fieldOf("required").forGetter(IngredientSlot::required),
            Codec.INT.optionalFieldOf("counter", 0).forGetter(IngredientSlot::counter),
            Codec.lazyInitialized(() -> BuildEntry.CODEC.codec())
                    .optionalFieldOf("expansion").forGetter(IngredientSlot::expansion)
    ).apply(i, IngredientSlot::new));

    public static IngredientSlot of(Ingredient ingredient, int required) {
        return new IngredientSlot(ingredient, required, 0, Optional.empty());
    }

    public IngredientSlot withCounter(int newCounter) {
        // The counter is kept between 0 and required. With required 3, a new counter of 5 becomes
        // 3.
        int clamped = Math.max(0, Math.min(required, newCounter));
        return new IngredientSlot(ingredient, required, clamped, expansion);
    }

    public IngredientSlot withExpansion(Optional<BuildEntry> newExpansion) {
        return new IngredientSlot(ingredient, required, counter, newExpansion);
    }
}
