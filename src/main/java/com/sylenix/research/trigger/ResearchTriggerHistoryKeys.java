/*
 * Builds the string keys stored in a player's research history. Each record method writes one key
 * made of a fixed prefix plus a registry id, an enum constant name or a recipe id.
 * triggerMatchesHistory rebuilds the same key from a ResearchTrigger record and looks it up. Both
 * halves must format keys identically, or a recorded event never satisfies its trigger. A
 * completed recipe writes two keys, so triggers with or without a specific recipe id can both
 * match.
 */
package com.sylenix.research.trigger;

import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.tier.t1_mechanical.recipe.HammerMode;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Maps between research trigger records and player history keys.
 */
public final class ResearchTriggerHistoryKeys {
    private ResearchTriggerHistoryKeys() {}

    public static void recordBreak(PlayerResearchProgress progress, BlockState state) {
        // The block's registry id is appended in namespace:path form, e.g.
        // "break:minecraft:stone"; the Break case in triggerMatchesHistory must produce the same
        // string from t.block().
        progress.recordHistory("break:" + BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    public static void recordPlace(PlayerResearchProgress progress, BlockState state) {
        progress.recordHistory("place:" + BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    public static void recordPickup(PlayerResearchProgress progress, ItemStack stack) {
        progress.recordHistory("pickup:" + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static void recordCraft(PlayerResearchProgress progress, ItemStack stack) {
        progress.recordHistory("craft:" + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static void recordSmelt(PlayerResearchProgress progress, ItemStack stack) {
        progress.recordHistory("smelt:" + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static void recordHammering(PlayerResearchProgress progress, HammerMode mode) {
        // The key uses the enum constant's name(), so renaming a HammerMode constant changes the
        // key and earlier history no longer matches a trigger for that mode.
        progress.recordHistory("hammering:" + mode.name());
    }

    public static void recordCementation(PlayerResearchProgress progress) {
        progress.recordHistory("cementation");
    }

    public static void recordRecipeCompleted(PlayerResearchProgress progress,
                                             String recipeType,
                                             Identifier recipeId) {
        // For type "hammer" and id "sylenix:plate" this writes "recipe:hammer:sylenix:plate" and
        // then "recipe:hammer". The second key is what a trigger without a recipe id checks.
        progress.recordHistory("recipe:" + recipeType + ":" + recipeId);
        progress.recordHistory("recipe:" + recipeType);
    }

    public static void recordMultiblockFormed(PlayerResearchProgress progress, Identifier patternId) {
        progress.recordHistory("multiblock:" + patternId);
    }

    public static void recordGhostProjection(PlayerResearchProgress progress) {
        progress.recordHistory("ghost_projection");
    }

    public static void recordSketchbookCapture(PlayerResearchProgress progress) {
        progress.recordHistory("sketchbook_capture");
    }

    public static void recordWindmillStartedTurning(PlayerResearchProgress progress) {
        progress.recordHistory("windmill_started_turning");
    }

    /** True if this trigger has occurred in the player's recorded history. */
    public static boolean triggerMatchesHistory(ResearchTrigger trigger, PlayerResearchProgress progress) {
        // Any trigger kind not listed here falls to default and never matches.
        return switch (trigger) {
            case ResearchTrigger.Break t -> progress.hasHistory("break:" + t.block());
            case ResearchTrigger.Place t -> progress.hasHistory("place:" + t.block());
            case ResearchTrigger.Pickup t -> progress.hasHistory("pickup:" + t.item());
            case ResearchTrigger.Craft t -> progress.hasHistory("craft:" + t.item());
            case ResearchTrigger.Smelt t -> progress.hasHistory("smelt:" + t.item());
            case ResearchTrigger.HammeringCompleted t -> progress.hasHistory("hammering:" + t.mode().name());
            case ResearchTrigger.CementationCompleted ignored -> progress.hasHistory("cementation");
            // With a recipe id, only the id-specific key counts. Without one, any recorded recipe
            // of that type satisfies the trigger.
            case ResearchTrigger.RecipeCompleted t -> t.recipeId()
                    .map(id -> progress.hasHistory("recipe:" + t.recipeType() + ":" + id))
                    .orElse(progress.hasHistory("recipe:" + t.recipeType()));
            case ResearchTrigger.MultiblockFormed t -> progress.hasHistory("multiblock:" + t.multiblock());
            case ResearchTrigger.GhostProjectionStarted ignored -> progress.hasHistory("ghost_projection");
            case ResearchTrigger.SketchbookCapture ignored -> progress.hasHistory("sketchbook_capture");
            case ResearchTrigger.WindmillStartedTurning ignored -> progress.hasHistory("windmill_started_turning");
            default -> false;
        };
    }
}
