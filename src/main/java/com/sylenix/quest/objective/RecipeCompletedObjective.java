/*
 * Counts completions of a named recipe type, optionally narrowed to one recipe id, and registers
 * its codec under "recipe_completed" when the class initializes. Each reported completion that
 * passes both filters contributes 1, and count, which defaults to 1, is the target.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public record RecipeCompletedObjective(String recipeType,
                                       Optional<Identifier> recipeId,
                                       int count,
                                       String descriptionKey) implements Objective {
    /**
     * Omitting recipe_id decodes to an empty Optional, which lets the objective accept every
     * recipe of the given type.
     */
    public static final MapCodec<RecipeCompletedObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("recipe_type").forGetter(RecipeCompletedObjective::recipeType),
            Identifier.CODEC.optionalFieldOf("recipe_id").forGetter(RecipeCompletedObjective::recipeId),
            Codec.INT.optionalFieldOf("count", 1).forGetter(RecipeCompletedObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(RecipeCompletedObjective::descriptionKey)
    ).apply(i, RecipeCompletedObjective::new));

    static { ObjectiveType.register("recipe_completed", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchRecipeCompleted(String firedType, Identifier firedRecipeId, Player player) {
        if (!recipeType.equals(firedType)) return 0;
        // With no recipe id configured this check is skipped. With one configured, a null or
        // different firedRecipeId yields 0. For example, a matching type with recipeId empty
        // returns 1.
        if (recipeId.isPresent() && !recipeId.get().equals(firedRecipeId)) return 0;
        return 1;
    }
}
