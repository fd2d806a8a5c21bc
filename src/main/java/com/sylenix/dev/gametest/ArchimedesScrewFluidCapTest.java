/*
 * Checks that a freshly placed Archimedes screw exposes NeoForge's fluid block capability on
 * exactly one face. The test places the block, queries the level on UP, then on the five remaining
 * faces, and fails on the first face that breaks the rule. CODEC and codec() let the game-test
 * framework rebuild the instance from its TestData.
 */
package com.sylenix.dev.gametest;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Only the screw's UP face may expose {@code Capabilities.Fluid.BLOCK}.
 * Every other face must return null.
 */
public final class ArchimedesScrewFluidCapTest extends GameTestInstance {

    /**
     * The codec maps TestData straight to a new instance and back through info(), so the test
     * holds no state beyond that data.
     */
    public static final MapCodec<ArchimedesScrewFluidCapTest> CODEC = TestData.CODEC.xmap(
        ArchimedesScrewFluidCapTest::new,
        t -> t.info()
    );

    public ArchimedesScrewFluidCapTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos relPos = new BlockPos(0, 1, 0);
        helper.setBlock(relPos, (Block) Tier1Mechanical.ARCHIMEDES_SCREW.get());

        // Capability lookups take world coordinates, so the relative position is converted here.
        // fail still reports relPos, which the helper expects in test-local coordinates.
        BlockPos worldPos = helper.absolutePos(relPos);

        // UP face: must be present
        Object up = helper.getLevel().getCapability(Capabilities.Fluid.BLOCK, worldPos, Direction.UP);
        if (up == null) {
            helper.fail("Archimedes Screw should expose Capabilities.Fluid.BLOCK on UP face but got null", relPos);
            return;
        }

        // EVERY OTHER DIRECTION: must be null (no Fluid cap leaked from sides)
        for (Direction d : new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.EAST,
                Direction.WEST, Direction.DOWN }) {
            Object cap = helper.getLevel().getCapability(Capabilities.Fluid.BLOCK, worldPos, d);
            if (cap != null) {
                // The message names the runtime class of the leaked handler, to show which object
                // answered on that face.
                helper.fail("Archimedes Screw should NOT expose Fluid cap on " + d
                    + " face but got " + cap.getClass().getSimpleName(), relPos);
                return;
            }
        }
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("archimedes_screw_fluid_cap");
    }
}
