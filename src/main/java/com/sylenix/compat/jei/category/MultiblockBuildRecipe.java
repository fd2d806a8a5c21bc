package com.sylenix.compat.jei.category;

import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.PatternPredicate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * A pseudo-recipe for the JEI "How to Build" category. One per multiblock
 * pattern. Stores everything the category renderer needs:
 *
 * <ul>
 *   <li>The pattern id.</li>
 *   <li>The pattern itself (used for the dimension summary).</li>
 *   <li>The controller ItemStack (rendered as the output slot).</li>
 *   <li>The list of {@code Block → count} ingredient totals for the slot grid.</li>
 * </ul>
 */
public record MultiblockBuildRecipe(
        Identifier patternId,
        MultiblockPattern pattern,
        ItemStack controllerStack,
        Map<Block, Integer> ingredientCounts) {

    /** Builds a recipe instance and pre-computes the ingredient tally. */
    public static MultiblockBuildRecipe of(Identifier patternId,
                                           MultiblockPattern pattern,
                                           ItemStack controllerStack) {
        // LinkedHashMap keeps first-seen order from the y, z, x scan, with layer 0 first. The
        // category shows only the first 15 entries, so blocks first seen on later layers are the
        // ones left off.
        Map<Block, Integer> counts = new LinkedHashMap<>();
        for (int y = 0; y < pattern.height(); y++) {
            for (int z = 0; z < pattern.depth(); z++) {
                for (int x = 0; x < pattern.width(); x++) {
                    PatternPredicate p = pattern.at(x, y, z);
                    // The controller is shown as the output slot, not as an ingredient. Any cells
                    // demand no particular block.
                    if (p instanceof PatternPredicate.Controller) continue;
                    if (p instanceof PatternPredicate.Any) continue;
                    // Cells with no representative state, and cells resolving to air, add nothing.
                    // So the tally counts only concrete blocks.
                    p.representativeBlockState().ifPresent(state -> {
                        Block b = state.getBlock();
                        if (b == Blocks.AIR) return;
                        // Each cell adds one, so a block that fills 8 cells ends with a count of
                        // 8.
                        counts.merge(b, 1, Integer::sum);
                    });
                }
            }
        }
        // Read-only view, so the tally cannot change after the recipe is built.
        return new MultiblockBuildRecipe(patternId, pattern, controllerStack,
                Collections.unmodifiableMap(counts));
    }
}
