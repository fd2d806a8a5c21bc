package com.sylenix.dev.gametest;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

/**
 * Contract: breaking the bottom half of a vertical Brass Pressure Vessel
 * removes both halves and drops exactly 1 Pressure Vessel item.
 */
public final class BrassPressureVesselDropTest extends GameTestInstance {

    /**
     * Maps the test data to and from this instance; codec() returns it so the framework can
     * rebuild the test from its stored data.
     */
    public static final MapCodec<BrassPressureVesselDropTest> CODEC =
            TestData.CODEC.xmap(BrassPressureVesselDropTest::new, t -> t.info());

    public BrassPressureVesselDropTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos lowerPos = new BlockPos(0, 1, 0);
        BlockPos upperPos = new BlockPos(0, 2, 0);
        BlockState lower = Tier2Steam.BRASS_PRESSURE_VESSEL.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.LOWER);
        BlockState upper = Tier2Steam.BRASS_PRESSURE_VESSEL.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.UPPER);
        // Both halves are set directly rather than relying on placement logic, so the break path
        // is the only code that can remove the upper half.
        helper.setBlock(lowerPos, lower);
        helper.setBlock(upperPos, upper);
        helper.assertBlockPresent(Tier2Steam.BRASS_PRESSURE_VESSEL.get(), lowerPos);
        helper.assertBlockPresent(Tier2Steam.BRASS_PRESSURE_VESSEL.get(), upperPos);

        // Destroy the LOWER half with drops. Both halves should
        // disappear and exactly one Pressure Vessel item should spawn.
        helper.getLevel().destroyBlock(helper.absolutePos(lowerPos), true);

        // Confirm both halves are gone.
        helper.assertBlockPresent(Blocks.AIR, lowerPos);
        // Upper half is air only if breaking the lower half also cleared its partner.
        helper.assertBlockPresent(Blocks.AIR, upperPos);

        // Sum the count of Pressure Vessel items in a small AABB around the
        // break point. A 3 block radius covers the spawned ItemEntity's
        // drop position regardless of pop velocity randomness.
        Item vesselItem = Tier2Steam.BRASS_PRESSURE_VESSEL.get().asItem();
        // World coordinates, because getEntitiesOfClass works in the level rather than relative to
        // the test structure. A one-block box inflated by 3 on every side spans 7x7x7 blocks.
        AABB region = new AABB(helper.absolutePos(lowerPos)).inflate(3);
        // Counts are summed across stacks, so one stack of 2 fails the same way as two stacks of
        // 1.
        int total = helper.getLevel()
                .getEntitiesOfClass(ItemEntity.class, region,
                        e -> e.getItem().getItem() == vesselItem).stream()
                .mapToInt(e -> e.getItem().getCount())
                .sum();
        // 0 means nothing dropped; 2 usually means each half dropped its own item.
        if (total != 1) {
            helper.fail("Brass Pressure Vessel should drop exactly 1 item on break; got " + total, lowerPos);
            return;
        }
        helper.succeed();
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("brass_pressure_vessel_drop"); }
}
