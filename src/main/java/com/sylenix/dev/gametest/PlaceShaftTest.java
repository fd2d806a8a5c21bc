/*
 * Places a Shaft block at relative (0, 1, 0) and asserts it is there. The test fails through
 * assertBlockPresent if a different block is found.
 */
package com.sylenix.dev.gametest;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;

/** Smoke test: a placed Shaft block is present. */
public final class PlaceShaftTest extends GameTestInstance {

    /**
     * Round-trips the test through TestData so the framework can build it from test data; codec()
     * returns it.
     */
    public static final MapCodec<PlaceShaftTest> CODEC =
            TestData.CODEC.xmap(PlaceShaftTest::new, t -> t.info());

    public PlaceShaftTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, Tier1Mechanical.SHAFT.get());
        helper.assertBlockPresent(Tier1Mechanical.SHAFT.get(), pos);
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        // The type description comes from the "place_shaft" key via SylenixGameTests.describe.
        return SylenixGameTests.describe("place_shaft");
    }
}
