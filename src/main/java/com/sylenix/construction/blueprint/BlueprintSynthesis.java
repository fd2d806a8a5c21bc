package com.sylenix.construction.blueprint;

import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.PatternPredicate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Synthesise a {@link BlueprintData} from a pattern plus choices. Each legend cell gets the
 * block chosen for it (cell override, then group choice, then the predicate's representative);
 * cells that resolve to nothing or to air are left out.
 */
public final class BlueprintSynthesis {

    private BlueprintSynthesis() {}

    /**
     * Build a {@link BlueprintData} for {@code pattern} alongside a per-cell side channel of
     * {@link TagKey} accept-tags for every cell whose legend predicate is a tag.
     *
     * @param pattern     the multiblock pattern.
     * @param groupChoices legend char → chosen block id; used when the legend predicate accepts
     *                    it. Legend chars not in this map fall back to their representative.
     * @param cellOverrides exact per-cell overrides; take precedence over group choices.
     */
    public static ResolvedBlueprint synthesise(MultiblockPattern pattern,
                                               Map<String, Identifier> groupChoices,
                                               List<CellOverride> cellOverrides) {
        // If two overrides name the same position, the later one wins.
        Map<BlockPos, Identifier> overrideByPos = new LinkedHashMap<>();
        for (CellOverride o : cellOverrides) overrideByPos.put(o.pos(), o.block());

        List<BlueprintData.Entry> cells = new ArrayList<>();
        Map<BlockPos, TagKey<Block>> acceptTags = new LinkedHashMap<>();

        // Axis mapping: y is the layer index, z is the row within the layer, x is the char within
        // the row. Positions are pattern-local from 0.
        int height = pattern.layers().size();
        for (int y = 0; y < height; y++) {
            List<String> layer = pattern.layers().get(y);
            for (int z = 0; z < layer.size(); z++) {
                String row = layer.get(z);
                for (int x = 0; x < row.length(); x++) {
                    char c = row.charAt(x);
                    PatternPredicate pred = pattern.legend().get(c);
                    // Chars with no legend entry, such as padding, produce neither a cell nor an
                    // accept-tag.
                    if (pred == null) continue;

                    BlockPos pos = new BlockPos(x, y, z);
                    // The tag is recorded before resolution, so acceptTags may hold positions that
                    // get no entry (air or unresolved).
                    if (pred instanceof PatternPredicate.Tag tag) {
                        acceptTags.put(pos, TagKey.create(BuiltInRegistries.BLOCK.key(), tag.tagId()));
                    }
                    Optional<BlockState> state = resolveCellState(
                            pred,
                            Optional.ofNullable(overrideByPos.get(pos)),
                            Optional.ofNullable(groupChoices.get(String.valueOf(c))));
                    state.ifPresent(s -> {
                        if (!s.isAir()) {
                            cells.add(new BlueprintData.Entry(pos, s));
                        }
                    });
                }
            }
        }

        // Size comes from the pattern's declared dimensions, not from the cells emitted. The
        // origin is the controller offset.
        BlockPos size = new BlockPos(pattern.width(), pattern.height(), pattern.depth());
        BlueprintData data = new BlueprintData(
                BlueprintData.CURRENT_SCHEMA_VERSION,
                size,
                pattern.controllerOffset(),
                cells,
                BlueprintData.Metadata.EMPTY);
        // Map.copyOf makes the side channel immutable and drops insertion order.
        return new ResolvedBlueprint(data, Map.copyOf(acceptTags));
    }

    /**
     * Decide which {@link BlockState} to paint for a single cell, in priority order:
     * <ol>
     *   <li>{@code override} if present + accepted by the predicate.</li>
     *   <li>{@code groupChoice} if present + accepted by the predicate.</li>
     *   <li>The predicate's representative {@link PatternPredicate#representativeBlockState()}.</li>
     * </ol>
     */
    public static Optional<BlockState> resolveCellState(PatternPredicate pred,
                                                         Optional<Identifier> override,
                                                         Optional<Identifier> groupChoice) {
        // A rejected override falls through to the group choice, not straight to the
        // representative.
        Optional<BlockState> chosen = override.flatMap(id -> stateIfSatisfies(pred, id));
        if (chosen.isPresent()) return chosen;

        chosen = groupChoice.flatMap(id -> stateIfSatisfies(pred, id));
        if (chosen.isPresent()) return chosen;

        // May be empty, in which case synthesise omits the cell.
        return pred.representativeBlockState();
    }

    private static Optional<BlockState> stateIfSatisfies(PatternPredicate pred, Identifier blockId) {
        // Default state of the block, if the predicate accepts it.
        Block block = BuiltInRegistries.BLOCK.getValue(blockId);
        if (block == null) return Optional.empty();
        // Only the default state is tested; a predicate needing other property values rejects the
        // pick and falls through.
        BlockState state = block.defaultBlockState();
        return pred.test(state) ? Optional.of(state) : Optional.empty();
    }
}
