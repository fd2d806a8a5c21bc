/*
 * Checks blueprint synthesis against the data-loaded distillation column in three dependent
 * stages. First it resolves the distillation_column_wall tag and checks that it has three required
 * members. It then loads the distillation_column_5 pattern and synthesises it with the group slot
 * W set to glass and no overrides. Finally it takes one cell from that result's accept-tag map and
 * synthesises again with a manifold override on that cell. Each stage fails and returns early, so
 * a later stage never runs on missing input from an earlier one.
 */
package com.sylenix.dev.gametest;

import com.sylenix.construction.blueprint.BlueprintSynthesis;
import com.sylenix.construction.blueprint.CellOverride;
import com.sylenix.construction.blueprint.ResolvedBlueprint;
import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.multiblock.pattern.PatternPredicate;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Verifies three guarantees of blueprint synthesis:
 *
 * <ol>
 *   <li>The {@code distillation_column_wall} block tag loads and includes
 *       the frame, glass and manifold blocks.</li>
 *   <li>{@link BlueprintSynthesis#synthesise} with a group choice produces
 *       glass wall cells and contributes accept tags.</li>
 *   <li>A {@link CellOverride} outranks the group choice on its cell.</li>
 * </ol>
 */
public final class BlueprintSynthesisGameTest extends GameTestInstance {

    public static final MapCodec<BlueprintSynthesisGameTest> CODEC =
            TestData.CODEC.xmap(BlueprintSynthesisGameTest::new, t -> t.info());

    public BlueprintSynthesisGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    /**
     * Builds ids in the sylenix namespace, e.g. "distillation_column_glass" becomes
     * sylenix:distillation_column_glass.
     */
    private static Identifier fw(String path) {
        // Every block, tag and pattern id in this test goes through here, so they all live in the
        // sylenix namespace.
        return Identifier.fromNamespaceAndPath("sylenix", path);
    }

    @Override
    public void run(GameTestHelper helper) {
        // (1) Tag loads + includes our wall blocks.
        PatternPredicate.Tag wall = new PatternPredicate.Tag(
                fw("distillation_column_wall"));
        // Member states are reduced to registry id strings such as
        // sylenix:distillation_column_frame, so that membership can be checked against plain
        // strings.
        var memberIds = wall.members().stream()
                .map(s -> BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString())
                .toList();
        for (String expected : List.of(
                "sylenix:distillation_column_frame",
                "sylenix:distillation_column_glass",
                "sylenix:distillation_column_manifold")) {
            if (!memberIds.contains(expected)) {
                helper.fail("distillation_column_wall tag missing member " + expected
                        + "; got " + memberIds);
                return;
            }
        }

        // An empty Optional becomes null here and is reported as the pattern not being loaded,
        // rather than throwing.
        MultiblockPattern pattern = MultiblockPatternRegistry.INSTANCE
                .get(fw("distillation_column_5")).orElse(null);
        if (pattern == null) {
            helper.fail("distillation_column_5 pattern not loaded");
            return;
        }
        // Cells are later compared with equals against these default states, so a synthesised
        // glass or manifold cell with any changed block property would not count.
        BlockState glass = BuiltInRegistries.BLOCK
                .getValue(fw("distillation_column_glass")).defaultBlockState();
        BlockState manifold = BuiltInRegistries.BLOCK
                .getValue(fw("distillation_column_manifold")).defaultBlockState();

        // (2) Group choice — pick glass for the wall slot.
        ResolvedBlueprint glassWalls = BlueprintSynthesis.synthesise(
                pattern,
                Map.of("W", fw("distillation_column_glass")),
                List.of());
        // One glass cell is enough to pass. The check does not require every wall cell to be
        // glass.
        boolean anyGlass = glassWalls.data().blocks().stream()
                .anyMatch(e -> e.state().equals(glass));
        if (!anyGlass) {
            helper.fail("group choice did not produce any glass wall cell");
            return;
        }
        // acceptTags is keyed by block position. The next stage depends on it having at least one
        // entry to pick an override cell from.
        if (glassWalls.acceptTags().isEmpty()) {
            helper.fail("wall cells did not contribute acceptTags");
            return;
        }

        // (3) Cell override beats group choice — manifold on one wall cell.
        BlockPos wallCell = glassWalls.acceptTags().keySet().iterator().next();
        // The override cell is whichever key the accept-tag map yields first. The same W-to-glass
        // choice is passed again, so a manifold at that cell shows the override won against the
        // group choice.
        ResolvedBlueprint withManifold = BlueprintSynthesis.synthesise(
                pattern,
                Map.of("W", fw("distillation_column_glass")),
                List.of(new CellOverride(wallCell, fw("distillation_column_manifold"))));
        // Position and state must both match on the same entry, so a manifold somewhere else in
        // the blueprint does not pass.
        boolean manifoldAtCell = withManifold.data().blocks().stream()
                .anyMatch(e -> e.pos().equals(wallCell) && e.state().equals(manifold));
        if (!manifoldAtCell) {
            helper.fail("cell override did not pin the manifold at " + wallCell);
            return;
        }

        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("blueprint_synthesis");
    }
}
