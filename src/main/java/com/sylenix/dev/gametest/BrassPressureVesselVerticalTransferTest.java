/*
 * Game test that builds a five-block column, from bottom to top a pipe, the vessel's lower half,
 * its upper half, a pipe and a stub steam source. It then drives the fluid network manager by
 * calling its tick method directly. The checks run in a fixed order: upstream pressure, the
 * lower-half block entity, a steam insert, the vessel's stored pressure, and downstream pressure.
 * Each failing check reports and returns at once, so a later check runs only when all earlier ones
 * have passed.
 */
package com.sylenix.dev.gametest;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlockEntity;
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
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Contract: steam entering the top of a vertical Brass Pressure
 * Vessel must propagate pressure to the LOWER-half downstream network,
 * with the vessel's {@code storedPressureTenths} becoming positive.
 *
 * <p>Layout (origin = (0, y, 0)):
 * <pre>
 *   y=5  stub steam source        (pumps steam into pipe-above)
 *   y=4  insulated brass pipe     (pipe-above; upstream network)
 *   y=3  vessel UPPER half
 *   y=2  vessel LOWER half        (block entity)
 *   y=1  insulated brass pipe     (pipe-below; downstream network)
 * </pre>
 */
public final class BrassPressureVesselVerticalTransferTest extends GameTestInstance {

    /**
     * Serialises the test as its TestData through info(), which codec() returns.
     */
    public static final MapCodec<BrassPressureVesselVerticalTransferTest> CODEC =
            TestData.CODEC.xmap(BrassPressureVesselVerticalTransferTest::new, t -> t.info());

    public BrassPressureVesselVerticalTransferTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The manager is fetched for this level and ticked by hand, so the number of network
        // updates before each check is fixed by the loops and not by elapsed server ticks.
        FluidNetworkManager mgr = FluidNetworkManager.get(level);

        BlockPos pipeBelowPos = new BlockPos(0, 1, 0);
        BlockPos lowerPos = new BlockPos(0, 2, 0);
        BlockPos upperPos = new BlockPos(0, 3, 0);
        BlockPos pipeAbovePos = new BlockPos(0, 4, 0);
        BlockPos sourcePos = new BlockPos(0, 5, 0);

        // Build the stack bottom-up.
        helper.setBlock(pipeBelowPos, Tier2Steam.BRASS_PIPE_INSULATED.get());
        // The upper half is derived from this state, so both halves share the NORTH facing and
        // differ only in HALF.
        BlockState lower = Tier2Steam.BRASS_PRESSURE_VESSEL.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.FACING, Direction.NORTH)
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.LOWER);
        helper.setBlock(lowerPos, lower);
        helper.setBlock(upperPos, lower.setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.UPPER));
        helper.setBlock(pipeAbovePos, Tier2Steam.BRASS_PIPE_INSULATED.get());
        // The source sits directly on the upper pipe, so it can reach the upstream network only
        // through that pipe.
        helper.setBlock(sourcePos, Tier2Steam.STUB_STEAM_SOURCE.get());

        // Tick the network manager so the source can pressurise the upstream network.
        for (int i = 0; i < 12; i++) mgr.tick(level);

        BlockPos pipeAboveW = helper.absolutePos(pipeAbovePos);
        BlockPos pipeBelowW = helper.absolutePos(pipeBelowPos);
        BlockPos lowerW = helper.absolutePos(lowerPos);

        // networkAt takes world coordinates; a null result means no network covers the upper pipe.
        FluidNetwork above = mgr.networkAt(pipeAboveW);
        if (above == null || above.state().pressure() <= 0) {
            helper.fail("upstream (top) network has no pressure (net=" + above
                    + ") — stub steam source did not feed the riser", pipeAbovePos);
            return;
        }

        // The block entity is looked up on the lower half only; the pattern binding both checks
        // the type and names the entity for the insert and pressure checks.
        if (!(level.getBlockEntity(lowerW) instanceof BrassPressureVesselBlockEntity vessel)) {
            helper.fail("no Brass Pressure Vessel BE at the lower half", lowerPos);
            return;
        }

        // Offer 1000 mB of steam through the vessel's insert handler.
        FluidResource steam = FluidResource.of(SylenixFluids.STEAM_SOURCE.get());
        // If the handler refuses, the method returns inside the try block, so the transaction
        // closes without being committed.
        try (Transaction tx = Transaction.openRoot()) {
            // 1000 is only the amount offered; any positive accepted amount passes, and that
            // amount is what gets committed.
            int accepted = vessel.insertHandler().insert(steam, 1000, tx);
            if (accepted <= 0) {
                helper.fail("vessel insert handler refused steam (accepted=" + accepted + ")", lowerPos);
                return;
            }
            tx.commit();
        }

        // 12 more ticks for the pressure to reach the vessel and the downstream network.
        for (int i = 0; i < 12; i++) mgr.tick(level);

        // Any value above zero passes; the stored value is read from the block entity after the
        // second round of 12 ticks.
        if (vessel.storedPressureTenths() <= 0) {
            helper.fail("vessel never adopted upstream pressure after a TOP insert — "
                    + "storedPressureTenths=" + vessel.storedPressureTenths()
                    + " (onTankChanged sampled the wrong network for the vertical riser)",
                    lowerPos);
            return;
        }

        FluidNetwork below = mgr.networkAt(pipeBelowW);
        if (below == null || below.state().pressure() <= 0) {
            // The message reports "no-network" when the lower pipe has no network, and otherwise
            // the pressure value that was not positive.
            helper.fail("downstream (bottom) network pressure = " + (below == null ? "no-network" : below.state().pressure())
                    + " — vessel did not transfer pressure top->bottom", pipeBelowPos);
            return;
        }
        helper.succeed();
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("brass_pressure_vessel_vertical_transfer"); }
}
