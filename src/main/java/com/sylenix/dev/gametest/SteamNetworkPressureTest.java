/*
 * Builds a straight line in the test structure, with a steam engine, an insulated brass pipe and a
 * stub steam source along z. It ticks FluidNetworkManager directly ten times, then checks the
 * network state. The checks are that the engine's world position lies in exactly one active
 * network, and that the network returned by networkAt has positive pressure. Each check fails and
 * returns at once, so succeed is reached only when all pass.
 */
package com.sylenix.dev.gametest;

import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.SteamEngineBlock;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dev-sandbox scenario: builds a pipe run procedurally — stub producer →
 * insulated brass pipe → steam engine — and verifies the
 * {@code FluidNetworkManager} query sees it as one network with real pressure.
 */
public final class SteamNetworkPressureTest extends GameTestInstance {

    public static final MapCodec<SteamNetworkPressureTest> CODEC =
            TestData.CODEC.xmap(SteamNetworkPressureTest::new, t -> t.info());

    public SteamNetworkPressureTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The same per-level manager instance is both ticked and queried, so the ticks below
        // update the state the checks read.
        FluidNetworkManager mgr = FluidNetworkManager.get(level);

        // line: engine (0,1,0) <- pipe (0,1,1) <- producer (0,1,2), engine faces SOUTH
        BlockPos enginePos = new BlockPos(0, 1, 0);
        BlockPos pipePos = new BlockPos(0, 1, 1);
        BlockPos prodPos = new BlockPos(0, 1, 2);

        // SOUTH points the engine toward +z, where the pipe sits, so its connecting side faces the
        // run.
        BlockState engineState = Tier2Steam.STEAM_ENGINE.get().defaultBlockState()
                .setValue(SteamEngineBlock.FACING, Direction.SOUTH);
        helper.setBlock(enginePos, engineState);
        helper.setBlock(pipePos, Tier2Steam.BRASS_PIPE_INSULATED.get());
        helper.setBlock(prodPos, Tier2Steam.STUB_STEAM_SOURCE.get());

        // run a few manager ticks before querying
        for (int i = 0; i < 10; i++) mgr.tick(level);

        // Manager queries use world coordinates, so the relative engine position is converted
        // first.
        BlockPos engineWorld = helper.absolutePos(enginePos);
        // Counts the active networks that contain the engine: 0 means it never joined the run, and
        // 2 or more means the run was split or duplicated.
        long networksAtEngine = mgr.activeNetworks().stream()
                .filter(net -> net.contains(engineWorld))
                .count();
        if (networksAtEngine != 1) {
            helper.fail("engine belongs to " + networksAtEngine
                    + " fluid networks — expected exactly 1", enginePos);
            return;
        }

        // This lookup goes through networkAt rather than the filtered stream, so it gets its own
        // null check before pressure is read.
        FluidNetwork net = mgr.networkAt(engineWorld);
        if (net == null) {
            helper.fail("no fluid network at the engine after building the run", enginePos);
            return;
        }
        // Pressure is reported in tenths; zero or a negative value means the producer's pressure
        // never reached the engine's network.
        if (net.state().pressure() <= 0) {
            helper.fail("engine network pressure = " + net.state().pressure()
                    + " tenths — producer pressure did not reach the engine", enginePos);
            return;
        }
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("steam_network_pressure");
    }
}
