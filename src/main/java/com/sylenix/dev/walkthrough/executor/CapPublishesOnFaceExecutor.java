/*
 * Checks which sides of a placed block expose a given block capability. `execute` wraps
 * `runUnchecked`: any `Throwable` is logged and turned into a failing result, and the `finally`
 * block resets the test cell to AIR whatever the outcome. `runUnchecked` resolves the capability
 * name through `KNOWN_CAPS` and then the block id. It places the block's default state, queries
 * every face in the present list and then every face in the absent list, and returns at the first
 * face that does not match.
 */
package com.sylenix.dev.walkthrough.executor;

import com.sylenix.Sylenix;
import com.sylenix.dev.walkthrough.CapPublishesOnFaceScenario;
import com.sylenix.platform.registry.SylenixCapabilities;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Place a block, query each given face for a capability via
 * {@code level.getCapability(cap, pos, face)},
 * assert non-null on {@code expected_present_faces} and null on
 * {@code expected_absent_faces}.
 *
 * <p>The capability NAME string is mapped to a registered
 * {@link net.neoforged.neoforge.capabilities.BlockCapability} via
 * {@link #KNOWN_CAPS}. Adding a new cap = one map entry.
 */
public final class CapPublishesOnFaceExecutor implements ScenarioExecutor<CapPublishesOnFaceScenario> {

    /**
     * Keys are exact, case-sensitive capability names, and every value is a block capability keyed
     * by `Direction`. `Map.of` gives no iteration order, so the key list printed in the
     * unknown-name failure can appear in any order.
     */
    private static final Map<String, BlockCapability<?, Direction>> KNOWN_CAPS = Map.of(
            "fluid", Capabilities.Fluid.BLOCK,
            "item", Capabilities.Item.BLOCK,
            "rotational", SylenixCapabilities.ROTATIONAL,
            "fluid_node", SylenixCapabilities.FLUID_NODE,
            "pneumatic_node", SylenixCapabilities.PNEUMATIC_NODE,
            "gas_block", SylenixCapabilities.GAS_BLOCK,
            "iv_energy", SylenixCapabilities.IV_ENERGY);

    @Override
    public Class<CapPublishesOnFaceScenario> scenarioType() {
        // `ExecutorRegistry` stores this class as its key and matches a scenario's exact runtime
        // class against it, so subclasses of this scenario type do not reach this executor.
        return CapPublishesOnFaceScenario.class;
    }

    @Override
    public ScenarioResult execute(MinecraftServer server, ServerLevel level, BlockPos testPos,
                                  CapPublishesOnFaceScenario scenario) {
        try {
            return runUnchecked(level, testPos, scenario);
        } catch (Throwable t) {
            Sylenix.LOGGER.warn("Walkthrough scenario {} threw", scenario.id(), t);
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "exception: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        } finally {
            // This runs even when the capability name is unknown and nothing was placed, in which
            // case it simply writes AIR over the cell.
            level.setBlockAndUpdate(testPos, Blocks.AIR.defaultBlockState());
        }
    }

    private ScenarioResult runUnchecked(ServerLevel level, BlockPos testPos,
                                        CapPublishesOnFaceScenario scenario) {
        // The capability is resolved before the block is placed, so an unknown name fails without
        // placing anything.
        BlockCapability<?, Direction> cap = KNOWN_CAPS.get(scenario.capability());
        if (cap == null) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "unknown capability '" + scenario.capability() + "' (known: " + KNOWN_CAPS.keySet() + ")");
        }
        Block block = BuiltInRegistries.BLOCK.getValue(scenario.beBlock());
        // An unregistered block id resolves to AIR. AIR combined with a path other than "air"
        // therefore means the id is unknown, while a literal `air` id is allowed through.
        if (block == Blocks.AIR && !scenario.beBlock().getPath().equals("air")) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "unknown be_block " + scenario.beBlock());
        }
        BlockState state = block.defaultBlockState();
        // Placement uses the block's default state, so the published faces must not depend on
        // facing or other non-default properties.
        level.setBlockAndUpdate(testPos, state);
        // Unlike a missing capability, a missing block entity does not fail the scenario; the face
        // queries below decide the outcome.
        if (level.getBlockEntity(testPos) == null) {
            // A missing BE is tolerated; it is only logged at debug level.
            Sylenix.LOGGER.debug("No BlockEntity at {} for {} — cap query proceeds anyway",
                    testPos, scenario.beBlock());
        }

        // These counters are only used for the pass message. Because any mismatch returns early,
        // on a pass they equal the two list sizes. For example, 2 present faces and 4 absent faces
        // give "2 face(s) non-null + 4 face(s) null".
        int presentChecked = 0;
        int absentChecked = 0;
        // If both face lists are empty, the scenario passes with 0 + 0, provided the capability
        // and block resolve.
        for (Direction face : scenario.expectedPresentFaces()) {
            Object handler = level.getCapability(cap, testPos, face);
            if (handler == null) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "cap '" + scenario.capability() + "' expected non-null on "
                                + face + " face but was null");
            }
            presentChecked++;
        }
        for (Direction face : scenario.expectedAbsentFaces()) {
            Object handler = level.getCapability(cap, testPos, face);
            // The failure message names the class of the unexpected handler, to show which
            // provider answered on that face.
            if (handler != null) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "cap '" + scenario.capability() + "' expected null on "
                                + face + " face but got " + handler.getClass().getSimpleName());
            }
            absentChecked++;
        }
        return ScenarioResult.pass(scenario.id(), scenario.description(),
                "cap '" + scenario.capability() + "': " + presentChecked + " face(s) non-null + "
                        + absentChecked + " face(s) null, as expected");
    }
}
