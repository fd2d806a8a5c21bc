package com.sylenix.construction.blueprint;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * The synthesis output for a {@link BlueprintRef.Pattern}: the {@link BlueprintData} plus a
 * per-cell {@link TagKey} side channel for cells whose legend predicate is a
 * {@code PatternPredicate.Tag}.
 *
 * @param data       synthesised blueprint; positions are pattern-local.
 * @param acceptTags accept-tags by cell position; empty when no cell uses a tag predicate.
 */
public record ResolvedBlueprint(BlueprintData data, Map<BlockPos, TagKey<Block>> acceptTags) {}
