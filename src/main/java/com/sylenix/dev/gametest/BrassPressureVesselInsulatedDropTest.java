/*
 * Game test that stacks the lower and upper halves of the insulated vessel, breaks the lower half
 * with drops enabled, then checks that both cells are air and that vessel items near the break add
 * up to exactly one. Positions are relative to the test structure: helper calls take them as they
 * are, while direct level calls go through helper.absolutePos first.
 */
package com.sylenix.dev.gametest;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselInsulatedBlock;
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
 * Mirror of {@link BrassPressureVesselDropTest} for the insulated
 * variant: breaking the bottom half drops exactly 1 item.
 */
public final class BrassPressureVesselInsulatedDropTest extends GameTestInstance {

    /**
     * Maps TestData to a test instance and back through info(), so the instance is serialised as
     * its test data alone; codec() returns this.
     */
    public static final MapCodec<BrassPressureVesselInsulatedDropTest> CODEC =
            TestData.CODEC.xmap(BrassPressureVesselInsulatedDropTest::new, t -> t.info());

    public BrassPressureVesselInsulatedDropTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos lowerPos = new BlockPos(0, 1, 0);
        BlockPos upperPos = new BlockPos(0, 2, 0);
        // The HALF property comes from BrassPressureVesselBlock, so the insulated block's state
        // must carry that same property, or setValue throws.
        BlockState lower = Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.LOWER);
        BlockState upper = Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.UPPER);
        helper.setBlock(lowerPos, lower);
        helper.setBlock(upperPos, upper);
        helper.assertBlockPresent(Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get(), lowerPos);
        helper.assertBlockPresent(Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get(), upperPos);

        // Passing true makes the level spawn the block's drops. The upper half has to disappear
        // through the block's own response to losing its lower half, because nothing here removes
        // it.
        helper.getLevel().destroyBlock(helper.absolutePos(lowerPos), true);

        helper.assertBlockPresent(Blocks.AIR, lowerPos);
        helper.assertBlockPresent(Blocks.AIR, upperPos);

        // The test only counts entities holding exactly this item, so drops of any other item do
        // not affect the total.
        Item vesselItem = Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get().asItem();
        // An AABB built from a BlockPos covers that single block, and inflate(3) grows every side
        // by 3, giving a 7x7x7 box centred on the broken cell.
        AABB region = new AABB(helper.absolutePos(lowerPos)).inflate(3);
        // Stack sizes are summed rather than entities counted, so one stack of 2 and two stacks of
        // 1 both give 2 and fail, as do zero drops.
        int total = helper.getLevel()
                .getEntitiesOfClass(ItemEntity.class, region,
                        e -> e.getItem().getItem() == vesselItem).stream()
                .mapToInt(e -> e.getItem().getCount())
                .sum();
        if (total != 1) {
            helper.fail("Insulated Brass Pressure Vessel should drop exactly 1 item on break; got " + total, lowerPos);
            return;
        }
        helper.succeed();
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("brass_pressure_vessel_insulated_drop"); }
}
