package com.sylenix.dev.gametest;

import com.sylenix.energy.rotational.debug.DebugSuGeneratorBlockEntity;
import com.sylenix.energy.rotational.debug.RotationalDebug;
import com.sylenix.energy.rotational.network.NetworkDiscovery;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

/**
 * Live check of {@link NetworkDiscovery}: a rotational line whose load
 * exceeds the generator's throughput <b>stalls</b> (reports
 * {@code frozen} / RPM 0), while the same line with capacity left spins
 * at its target speed.
 *
 * <p>Builds via {@link RotationalDebug#DEBUG_SU_GENERATOR} with a millstone
 * load. Configures the generator to a fixed SU budget first, confirms the
 * full RPM, then reconfigures to a far higher target RPM on a small budget
 * and confirms the line de-rates to 0.</p>
 *
 * <p>Synchronous by construction — via {@link NetworkDiscovery} directly,
 * with {@link DebugSuGeneratorBlockEntity#configure} driving the budget.</p>
 */
public final class RotationalStrainStallGameTest extends GameTestInstance {

    public static final MapCodec<RotationalStrainStallGameTest> CODEC = TestData.CODEC
            .xmap(RotationalStrainStallGameTest::new, RotationalStrainStallGameTest::info);

    public RotationalStrainStallGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // Generator directly below the millstone, so the two blocks are adjacent for discovery
        // started from the millstone.
        BlockPos genRel = new BlockPos(0, 1, 0);
        BlockPos millRel = new BlockPos(0, 2, 0);
        helper.setBlock(genRel, RotationalDebug.DEBUG_SU_GENERATOR.get());
        helper.setBlock(millRel, Tier1Mechanical.MILLSTONE.get());

        DebugSuGeneratorBlockEntity gen = helper.getBlockEntity(genRel, DebugSuGeneratorBlockEntity.class);
        if (gen == null) {
            helper.fail("debug SU generator BE missing", genRel);
            return;
        }
        ServerLevel level = helper.getLevel();
        // Discovery works on absolute world positions, not test-relative ones.
        BlockPos millAbs = helper.absolutePos(millRel);

        // Capacity 64 SU, target 8 RPM — 64 comfortably carries the millstone.
        gen.configure(64L, 8, 1, true);
        // Runs right after configure, with no ticks between; null means generator and millstone
        // did not join one network.
        NetworkDiscovery.Result full = NetworkDiscovery.discover(level, millAbs);
        if (full == null) {
            helper.fail("no rotational network formed between generator and millstone", millRel);
            return;
        }
        if (full.state().frozen()) {
            helper.fail("line under capacity should run, was frozen", millRel);
            return;
        }
        // With spare capacity the line must run at exactly the configured target, not merely a
        // nonzero speed.
        if (full.state().rpm() != 8) {
            helper.fail("expected full target RPM 8, got " + full.state().rpm(), millRel);
            return;
        }

        // Crank the target RPM to demand far past what a 4-SU budget
        // supplies — the generator can't source the load, so the line
        // de-rates to 0 rather than spinning fast.
        gen.configure(4L, 500, 1, true);
        // Discovered again so the result reflects the new 4 SU / 500 RPM settings and not the
        // earlier snapshot.
        NetworkDiscovery.Result stalled = NetworkDiscovery.discover(level, millAbs);
        if (stalled == null) {
            helper.fail("network vanished after reconfigure", millRel);
            return;
        }
        // Both frozen and RPM 0 are required; either one alone fails the test.
        if (!stalled.state().frozen()) {
            helper.fail("over-driven line (500 RPM, 4 SU) should stall, rpm=" + stalled.state().rpm(), millRel);
            return;
        }
        if (stalled.state().rpm() != 0) {
            helper.fail("stalled line should report RPM 0, got " + stalled.state().rpm(), millRel);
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
        return SylenixGameTests.describe("rotational_strain_stall");
    }
}
