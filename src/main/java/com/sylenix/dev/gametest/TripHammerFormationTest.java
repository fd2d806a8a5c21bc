/*
 * Stacks a trip-hammer anvil facing EAST with a pivot beam above it and a cam shaft above that. It
 * then calls tryForm on the anvil's block entity directly instead of waiting for ticks. It checks
 * the returned flag and isAssembled() separately, then rereads the pivot and cam block states to
 * confirm their FACING was set to EAST. The pivot and cam are placed with their default states, so
 * the test relies on formation to set EAST. The first failed check calls fail and returns.
 */
package com.sylenix.dev.gametest;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlockEntity;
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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dev-sandbox scenario for trip-hammer formation.
 *
 * <p>Places three plain blocks in a vertical run, calls
 * {@link TripHammerAnvilBlockEntity#tryForm}, asserts {@code isAssembled()} and
 * that the formation pass propagated the anvil's facing to the added parts.</p>
 */
public final class TripHammerFormationTest extends GameTestInstance {

    public static final MapCodec<TripHammerFormationTest> CODEC =
            TestData.CODEC.xmap(TripHammerFormationTest::new, t -> t.info());

    public TripHammerFormationTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        // The three parts occupy y = 1, 2 and 3 in one column, anvil at the bottom.
        BlockPos anvilPos = new BlockPos(0, 1, 0);
        BlockPos pivotPos = new BlockPos(0, 2, 0);
        BlockPos camPos = new BlockPos(0, 3, 0);

        // The anvil's facing is set explicitly so there is a known direction to look for on the
        // other parts.
        helper.setBlock(anvilPos, Tier1Mechanical.TRIP_HAMMER_ANVIL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        helper.setBlock(pivotPos, Tier1Mechanical.TRIP_HAMMER_PIVOT_BEAM.get());
        helper.setBlock(camPos, Tier1Mechanical.TRIP_HAMMER_CAM_SHAFT.get());

        // Looks the block entity up by class; a null result means the anvil has no entity of this
        // type, and tryForm could not be called.
        TripHammerAnvilBlockEntity be = helper.getBlockEntity(anvilPos, TripHammerAnvilBlockEntity.class);
        if (be == null) {
            helper.fail("trip_hammer_anvil at " + anvilPos + " has no TripHammerAnvilBlockEntity", anvilPos);
            return;
        }
        // Called directly on the server level, so the result does not depend on tick timing.
        boolean formed = be.tryForm(helper.getLevel());
        if (!formed) {
            helper.fail("TripHammerAnvilBlockEntity.tryForm returned false despite all 3 blocks placed", anvilPos);
            return;
        }
        // Checked separately from the return value, so a true result with no stored assembled
        // state still fails.
        if (!be.isAssembled()) {
            helper.fail("tryForm returned true but isAssembled() is false", anvilPos);
            return;
        }

        // the formation pass should orient the added parts to the anvil's facing
        BlockState pivot = helper.getLevel().getBlockState(helper.absolutePos(pivotPos));
        // Block states are reread after tryForm, since formation may have replaced the states
        // placed above.
        BlockState cam = helper.getLevel().getBlockState(helper.absolutePos(camPos));
        if (pivot.getValue(HorizontalDirectionalBlock.FACING) != Direction.EAST) {
            helper.fail("pivot beam facing not propagated from anvil (expected EAST)", pivotPos);
            return;
        }
        // The cam shaft is checked like the pivot; both must read EAST for the test to pass.
        if (cam.getValue(HorizontalDirectionalBlock.FACING) != Direction.EAST) {
            helper.fail("cam shaft facing not propagated from anvil (expected EAST)", camPos);
            return;
        }
        helper.succeed();
    }

    /**
     * Returns the shared CODEC built from TestData through xmap.
     */
    @Override
    public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

    @Override
    protected MutableComponent typeDescription() {
        // The "trip_hammer_formation" key is turned into the label by SylenixGameTests.describe.
        return SylenixGameTests.describe("trip_hammer_formation");
    }
}
