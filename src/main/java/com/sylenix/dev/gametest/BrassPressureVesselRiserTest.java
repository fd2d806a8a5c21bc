package com.sylenix.dev.gametest;

import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Contract: a Brass Pressure Vessel bridging two insulated pipe risers must
 * split the fluid line into TWO independent networks — pipe-above and
 * pipe-below land on DIFFERENT fluid networks, with the vessel's UPPER half
 * joining the upstream network and its LOWER half joining the downstream one.
 *
 * <p>Layout (origin = (0, y, 0)):
 * <pre>
 *   y=4  insulated brass pipe       (pipe-above; nets must contain this)
 *   y=3  vessel UPPER half          (joins the upstream network)
 *   y=2  vessel LOWER half          (joins the downstream network)
 *   y=1  insulated brass pipe       (pipe-below; nets must contain this too)
 * </pre>
 */
public final class BrassPressureVesselRiserTest extends GameTestInstance {

    /**
     * Maps the test data to and from this instance so the framework can rebuild the test; codec()
     * returns it.
     */
    public static final MapCodec<BrassPressureVesselRiserTest> CODEC =
            TestData.CODEC.xmap(BrassPressureVesselRiserTest::new, t -> t.info());

    public BrassPressureVesselRiserTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        FluidNetworkManager mgr = FluidNetworkManager.get(level);

        BlockPos pipeBelowPos = new BlockPos(0, 1, 0);
        BlockPos lowerPos = new BlockPos(0, 2, 0);
        BlockPos upperPos = new BlockPos(0, 3, 0);
        BlockPos pipeAbovePos = new BlockPos(0, 4, 0);

        // Pipes go in before the vessel halves, so both risers exist when the vessel cells are
        // set.
        helper.setBlock(pipeBelowPos, Tier2Steam.BRASS_PIPE_INSULATED.get());
        helper.setBlock(pipeAbovePos, Tier2Steam.BRASS_PIPE_INSULATED.get());
        // The upper state is derived from this one, so both halves share FACING NORTH and differ
        // only in HALF.
        BlockState lower = Tier2Steam.BRASS_PRESSURE_VESSEL.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.FACING, Direction.NORTH)
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.LOWER);
        helper.setBlock(lowerPos, lower);
        helper.setBlock(upperPos, lower.setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.UPPER));

        // Tick the network manager so the networks are built before the assertions.
        for (int i = 0; i < 10; i++) mgr.tick(level);

        // The network manager works in world positions; the relative ones are kept only for
        // failure markers.
        BlockPos pipeAboveW = helper.absolutePos(pipeAbovePos);
        BlockPos pipeBelowW = helper.absolutePos(pipeBelowPos);
        BlockPos upperW = helper.absolutePos(upperPos);
        BlockPos lowerW = helper.absolutePos(lowerPos);

        // (1) Each riser pipe MUST belong to exactly one fluid network. If a
        // pipe is in zero networks the rebuild never reached it; if it is in
        // two or more, the manager holds overlapping networks.
        long netsAbove = mgr.activeNetworks().stream()
                .filter(n -> n.contains(pipeAboveW)).count();
        // Counted across all active networks because networkAt returns only one network and cannot
        // reveal a pipe listed in several.
        if (netsAbove != 1) {
            helper.fail("pipe above the vessel belongs to " + netsAbove + " fluid networks — expected exactly 1", pipeAbovePos);
            return;
        }
        long netsBelow = mgr.activeNetworks().stream()
                .filter(n -> n.contains(pipeBelowW)).count();
        if (netsBelow != 1) {
            helper.fail("pipe below the vessel belongs to " + netsBelow + " fluid networks — expected exactly 1", pipeBelowPos);
            return;
        }
        // Both results are null-checked before use.
        FluidNetwork above = mgr.networkAt(pipeAboveW);
        FluidNetwork below = mgr.networkAt(pipeBelowW);
        if (above == null || below == null) {
            helper.fail("missing fluid network at a riser pipe (above=" + above + ", below=" + below + ")", lowerPos);
            return;
        }
        // Identity alone is not enough: two distinct network objects could still share cells, so
        // containment is checked both ways.
        if (above == below || above.contains(pipeBelowW) || below.contains(pipeAboveW)) {
            helper.fail("vessel did not split the riser — pipe above and pipe below share a fluid network (pressure-anchor contract broken)", lowerPos);
            return;
        }
        // (2) The vessel cells must join their respective networks
        // (consumer on UPPER, producer on LOWER).
        if (!above.contains(upperW)) {
            helper.fail("upstream network never reached the vessel TOP — UPPER-half insert proxy did not join as a consumer", upperPos);
            return;
        }
        if (!below.contains(lowerW)) {
            helper.fail("downstream network never reached the vessel BOTTOM — LOWER extract node did not join as a producer", lowerPos);
            return;
        }
        // Reached only when every check above has passed.
        helper.succeed();
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("brass_pressure_vessel_riser"); }
}
