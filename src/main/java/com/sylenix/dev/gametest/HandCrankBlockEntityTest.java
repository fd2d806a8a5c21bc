/*
 * Places the hand crank at relative (0, 1, 0) and passes only if a HandCrankBlockEntity is found
 * there right after setBlock, with no ticks waited.
 */
package com.sylenix.dev.gametest;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.HandCrankBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;

/**
 * Real-server GameTest — verifies the hand_crank block can be placed AND that
 * it produces a HandCrankBlockEntity.
 */
public final class HandCrankBlockEntityTest extends GameTestInstance {
    /**
     * Maps TestData to the test through the constructor and back through info().
     */
    public static final MapCodec<HandCrankBlockEntityTest> CODEC =
            TestData.CODEC.xmap(HandCrankBlockEntityTest::new, t -> t.info());

    public HandCrankBlockEntityTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos center = new BlockPos(0, 1, 0);
        helper.setBlock(center, Tier1Mechanical.HAND_CRANK.get());
        // The lookup asks for the HandCrankBlockEntity class; a null result fails the test, naming
        // the position.
        var blockEntity = helper.getBlockEntity(center, HandCrankBlockEntity.class);
        if (blockEntity == null) {
            helper.fail("hand_crank placed at " + center + " has no HandCrankBlockEntity attached", center);
            return;
        }
        // Reached only when the block entity of that class was found.
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

    @Override
    protected MutableComponent typeDescription() {
        // Labels this test type with the hand_crank_block_entity id.
        return SylenixGameTests.describe("hand_crank_block_entity");
    }
}
