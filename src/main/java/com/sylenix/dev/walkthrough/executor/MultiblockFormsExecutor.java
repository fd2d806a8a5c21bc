/*
 * Places a controller block and its pattern members around a test position, asks the controller's
 * block entity to form the multiblock, and reports pass or fail. execute wraps runUnchecked so
 * that any throwable becomes a failed result instead of escaping. The two methods share a list of
 * positions that runUnchecked fills as it sets blocks. The finally block resets every position in
 * that list to air, so blocks set before an early return or an exception are removed too. The
 * controller is placed first and tryForm is called only after every member is placed.
 */
package com.sylenix.dev.walkthrough.executor;

import com.sylenix.Sylenix;
import com.sylenix.dev.walkthrough.MultiblockFormsScenario;
import com.sylenix.dev.walkthrough.PatternBlock;
import com.sylenix.multiblock.AbstractMultiblockController;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class MultiblockFormsExecutor implements ScenarioExecutor<MultiblockFormsScenario> {

    @Override
    public Class<MultiblockFormsScenario> scenarioType() {
        return MultiblockFormsScenario.class;
    }

    @Override
    public ScenarioResult execute(MinecraftServer server, ServerLevel level,
                                  BlockPos testPos, MultiblockFormsScenario scenario) {
        // runUnchecked adds a position only after its setBlockAndUpdate call returns, so the
        // finally loop clears just the positions that were actually set.
        List<BlockPos> placed = new ArrayList<>();
        try {
            return runUnchecked(level, testPos, scenario, placed);
        } catch (Throwable t) {
            Sylenix.LOGGER.warn("Walkthrough scenario {} threw", scenario.id(), t);
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "exception: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        } finally {
            for (BlockPos pos : placed) {
                level.setBlockAndUpdate(pos,
                        net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
            }
        }
    }

    private ScenarioResult runUnchecked(ServerLevel level, BlockPos testPos,
                                        MultiblockFormsScenario scenario, List<BlockPos> placed) {
        // Resolve and place the controller.
        Block controllerBlock = BuiltInRegistries.BLOCK.getValue(scenario.controllerBlock());
        // The block registry falls back to air for an unregistered id, so air paired with a path
        // other than "air" means the id is unknown; for example "sylenix:foo" resolves to air with
        // path "foo" and fails here.
        if (controllerBlock == net.minecraft.world.level.block.Blocks.AIR
                && !scenario.controllerBlock().getPath().equals("air")) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "unknown controller_block " + scenario.controllerBlock());
        }
        // The controller is recorded in placed right away, so a failure on a later member still
        // leads to the controller being cleared.
        level.setBlockAndUpdate(testPos, controllerBlock.defaultBlockState());
        placed.add(testPos);

        // Place every pattern member at its offset from the controller.
        for (PatternBlock member : scenario.memberBlocks()) {
            Block memberBlock = BuiltInRegistries.BLOCK.getValue(member.block());
            if (memberBlock == net.minecraft.world.level.block.Blocks.AIR
                    && !member.block().getPath().equals("air")) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "unknown member block " + member.block());
            }
            // Offsets are relative to the controller; dx=1, dy=0, dz=-2 from (10,64,10) gives
            // (11,64,8).
            BlockPos memberPos = testPos.offset(member.dx(), member.dy(), member.dz());
            level.setBlockAndUpdate(memberPos, memberBlock.defaultBlockState());
            placed.add(memberPos);
        }

        // Retrieve the BE and call tryForm.
        BlockEntity be = level.getBlockEntity(testPos);
        // A controller block that has no block entity leaves null here, and the scenario fails
        // before tryForm is reached.
        if (be == null) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "no BlockEntity at controller position " + testPos);
        }
        // The pattern binding gives a typed controller only when the block entity extends
        // AbstractMultiblockController; otherwise the message names the actual class.
        if (!(be instanceof AbstractMultiblockController controller)) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "controller BE " + be.getClass().getSimpleName()
                            + " does not extend AbstractMultiblockController");
        }

        // The block count in these messages includes the controller, so a scenario with 3 members
        // reports 4 blocks.
        boolean formed = controller.tryForm(level);
        if (!formed) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "tryForm returned false despite all "
                            + (1 + scenario.memberBlocks().size()) + " pattern blocks placed");
        }
        // The scenario checks both the return value and the assembled state, so a controller that
        // returns true without reaching ASSEMBLED still fails.
        if (!controller.isAssembled()) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "tryForm returned true but isAssembled() is false");
        }
        return ScenarioResult.pass(scenario.id(), scenario.description(),
                "tryForm succeeded; " + controller.getClass().getSimpleName()
                        + " formState = ASSEMBLED across "
                        + (1 + scenario.memberBlocks().size()) + " block(s)");
    }
}
