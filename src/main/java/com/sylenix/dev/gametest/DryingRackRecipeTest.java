/*
 * Places a drying rack and loads one uncured insulated wire into slot 0. It then calls the block
 * entity's static serverTick directly 605 times instead of waiting for the level to tick. After
 * that it checks that slot 1 holds exactly one insulated copper wire and that slot 0 is empty.
 * Each check fails the test and returns at once, so only the first broken expectation is reported.
 */
package com.sylenix.dev.gametest;

import com.sylenix.metallurgy.SylenixMetallurgy;
import com.sylenix.production.DryingRackBlockEntity;
import com.sylenix.production.SylenixProduction;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class DryingRackRecipeTest extends GameTestInstance {

    public static final MapCodec<DryingRackRecipeTest> CODEC =
            TestData.CODEC.xmap(DryingRackRecipeTest::new, t -> t.info());

    public DryingRackRecipeTest(
            TestData<Holder<TestEnvironmentDefinition<?>>> info
    ) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, SylenixProduction.DRYING_RACK.get());
        DryingRackBlockEntity be = helper.getBlockEntity(pos, DryingRackBlockEntity.class);
        be.setItem(0, new ItemStack(SylenixMetallurgy.UNCURED_INSULATED_WIRE.get(), 1));

        // The state is read once and reused for every tick. absolutePos converts the
        // structure-relative position into the world coordinates that serverTick works in.
        BlockState state = helper.getLevel().getBlockState(helper.absolutePos(pos));
        // 605 calls leave five ticks of margin over the 600 the failure text expects, so finishing
        // a tick or two late still passes.
        for (int i = 0; i < 605; i++) {
            DryingRackBlockEntity.serverTick(helper.getLevel(), helper.absolutePos(pos), state, be);
        }

        ItemStack output = be.getItem(1);
        if (output.isEmpty()) {
            helper.fail("output slot empty after 605 serverTicks (recipe expected to complete in 600)", pos);
            return;
        }
        if (!output.is(SylenixMetallurgy.INSULATED_COPPER_WIRE.get())) {
            helper.fail("output slot has wrong item: " + output + " (expected insulated_copper_wire)", pos);
            return;
        }
        // A count of 1 from a single input shows that one craft ran, not two.
        if (output.getCount() != 1) {
            helper.fail("output count = " + output.getCount() + " (expected 1)", pos);
            return;
        }
        // An empty slot 0 shows that the one input item was consumed by the craft.
        ItemStack remainingInput = be.getItem(0);
        if (!remainingInput.isEmpty()) {
            helper.fail("input slot still has " + remainingInput + " (expected empty after 1 input consumed)", pos);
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
        return SylenixGameTests.describe("drying_rack_recipe");
    }
}
