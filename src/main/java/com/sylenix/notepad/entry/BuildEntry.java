/*
 * An immutable notepad entry for crafting one recipe's output. It records the recipe, the output
 * item, how many outputs are wanted and made so far, and one IngredientSlot per ingredient, each
 * of which may nest another BuildEntry. progress() and target() add the output figures to every
 * slot's counter and required count, so one bar covers both ingredients and output. The with*
 * methods return new instances and leave this one as it is.
 */
package com.sylenix.notepad.entry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record BuildEntry(Identifier recipeId,
                         Identifier outputItemId,
                         int desiredOutputCount,
                         int outputProgress,
                         List<IngredientSlot> slots) implements NotepadEntry {

    private static final Identifier AIR = Identifier.parse("minecraft:air");

    /**
     * Only "recipe" is required when decoding. A missing output becomes minecraft:air, desired
     * becomes 1, progress becomes 0, and slots becomes an empty list.
     */
    public static final MapCodec<BuildEntry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("recipe").forGetter(BuildEntry::recipeId),
            Identifier.CODEC.optionalFieldOf("output", AIR).forGetter(BuildEntry::outputItemId),
            Codec.INT.optionalFieldOf("desired", 1).forGetter(BuildEntry::desiredOutputCount),
            Codec.INT.optionalFieldOf("progress", 0).forGetter(BuildEntry::outputProgress),
            IngredientSlot.CODEC.listOf().optionalFieldOf("slots", List.of()).forGetter(BuildEntry::slots)
    ).apply(i, BuildEntry::new));

    public static BuildEntry forRecipe(Identifier recipeId, Identifier outputItemId, int desiredOutputCount, List<IngredientSlot> slots) {
        // A desired count below 1 is raised to 1, and progress starts at 0. List.copyOf takes an
        // unmodifiable copy of the slots, so later changes to the caller's list do not reach the
        // entry.
        return new BuildEntry(recipeId, outputItemId, Math.max(1, desiredOutputCount), 0, List.copyOf(slots));
    }

    @Override public String typeName() { return "build"; }

    @Override
    public int progress() {
        // Example: output progress 1 plus slot counters 2 and 3 gives 6.
        int sum = outputProgress;
        for (IngredientSlot s : slots) sum += s.counter();
        return sum;
    }

    @Override
    public int target() {
        // Example: desired 2 plus slots requiring 4 and 4 gives 10.
        int sum = desiredOutputCount;
        for (IngredientSlot s : slots) sum += s.required();
        return sum;
    }

    /** True if all ingredients are satisfied (counter >= required) for every slot. */
    public boolean ingredientsReady() {
        // An entry with no ingredient slots counts as ready.
        if (slots.isEmpty()) return true;
        for (IngredientSlot s : slots) {
            if (s.counter() < s.required()) return false;
        }
        return true;
    }

    public BuildEntry withSlots(List<IngredientSlot> newSlots) {
        return new BuildEntry(recipeId, outputItemId, desiredOutputCount, outputProgress, List.copyOf(newSlots));
    }

    public BuildEntry withOutputProgress(int newProgress) {
        // Example: with desired 4, a new progress of 7 is stored as 4, and -2 is stored as 0. The
        // slot list is passed through unchanged.
        int clamped = Math.max(0, Math.min(desiredOutputCount, newProgress));
        return new BuildEntry(recipeId, outputItemId, desiredOutputCount, clamped, slots);
    }
}
