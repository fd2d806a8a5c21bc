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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Real-server gametest for hand_crank block placement + break + clean state.
 *
 * Places hand_crank at (0, 1, 0) and verifies it is present. Then destroys the
 * block via helper.destroyBlock and verifies the block is AIR and no
 * BlockEntity remains at that position.
 */
public final class HandCrankBreakCleanupTest extends GameTestInstance {
    public static final MapCodec<HandCrankBreakCleanupTest> CODEC =
            TestData.CODEC.xmap(HandCrankBreakCleanupTest::new, t -> t.info());

    public HandCrankBreakCleanupTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos center = new BlockPos(0, 1, 0);

        // ── 1. Place + verify block ──
        helper.setBlock(center, Tier1Mechanical.HAND_CRANK.get());
        // This assertion fails the test by itself if the hand crank is not present after
        // placement.
        helper.assertBlockPresent(Tier1Mechanical.HAND_CRANK.get(), center);

        // ── 2. Break via GameTest helper ──
        helper.destroyBlock(center);

        // ── 3. Block is AIR + BE is removed ──
        helper.assertBlockPresent(Blocks.AIR, center);
        // The block entity is read through the level, so the relative position is converted to an
        // absolute one first.
        BlockEntity beAfter = helper.getLevel().getBlockEntity(helper.absolutePos(center));
        // Any block entity left at the position fails the test, whatever its type.
        if (beAfter != null) {
            helper.fail("BlockEntity leaked after destroyBlock — got " + beAfter, center);
            return;
        }

        // Success is reached only when the block is air and no block entity remains.
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("hand_crank_break_cleanup");
    }
}
