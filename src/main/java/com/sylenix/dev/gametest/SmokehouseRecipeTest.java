package com.sylenix.dev.gametest;

import com.sylenix.research.MachineResearchGate;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.SmokehouseBlockEntity;
import com.sylenix.tier.t2_steam.item.Tier2FoodItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Live coverage for the smokehouse recipe end-to-end through a real
 * {@link SmokehouseBlockEntity} instance.
 *
 * <p>Sets {@code MachineResearchGate.BYPASS_FOR_TEST = true} before driving
 * the BE so the research gate doesn't block the recipe, and restores the
 * flag in a {@code finally} so test order doesn't matter.</p>
 *
 * <p>Drops {@code minecraft:beef} x1 into the meat slot (0) and
 * {@code minecraft:oak_log} x1 into the fuel slot (1), ticks the BE 205
 * times, then asserts exactly one {@link Tier2FoodItems#SMOKED_BEEF}
 * landed in the output slot (2) and both inputs were consumed.</p>
 *
 * <p>The recipe is expected to complete at 200 ticks; the extra 5 ticks
 * are a small cushion.</p>
 */
public final class SmokehouseRecipeTest extends GameTestInstance {

    public static final MapCodec<SmokehouseRecipeTest> CODEC = TestData.CODEC
            .xmap(SmokehouseRecipeTest::new, SmokehouseRecipeTest::info);

    public SmokehouseRecipeTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // Research gate bypass for the duration of the test; restored in a
        // finally so test ordering doesn't matter.
        MachineResearchGate.BYPASS_FOR_TEST = true;
        // Entered only after the flag is set, so the finally clears it on success, on each early
        // return and on exceptions.
        try {
            BlockPos pos = new BlockPos(0, 1, 0);
            helper.setBlock(pos, Tier2Steam.SMOKEHOUSE.get());

            // Not null-checked; a missing block entity throws on setItem, which fails the test.
            SmokehouseBlockEntity be = helper.getBlockEntity(pos, SmokehouseBlockEntity.class);
            // Slot 0: 1 beef, slot 1: 1 oak_log.
            be.setItem(0, new ItemStack(Items.BEEF, 1));
            // A single log must both last through one 200-tick cycle and be fully used, or the
            // empty-fuel check below fails.
            be.setItem(1, new ItemStack(Items.OAK_LOG, 1));

            // Read state once and keep it stable across the 205-tick loop.
            BlockState state = helper.getLevel().getBlockState(helper.absolutePos(pos));
            // 205 = 200-tick recipe + 5 cushion; tick is called directly, so every iteration runs
            // inside one server tick.
            for (int i = 0; i < 205; i++) {
                SmokehouseBlockEntity.tick(helper.getLevel(), helper.absolutePos(pos), state, be);
            }

            ItemStack output = be.getItem(2);
            if (output.isEmpty()) {
                helper.fail("SLOT_OUTPUT empty after 205 ticks (recipe expected to complete at 200)", pos);
                return;
            }
            if (!output.is(Tier2FoodItems.SMOKED_BEEF.get())) {
                helper.fail("SLOT_OUTPUT has wrong item: " + output + " (expected sylenix:smoked_beef)", pos);
                return;
            }
            // One beef yields one smoked beef; no second cycle can run once the beef is gone.
            if (output.getCount() != 1) {
                helper.fail("SLOT_OUTPUT count = " + output.getCount() + " (expected 1)", pos);
                return;
            }

            // Both consumables should be gone after the single cycle.
            ItemStack remainingMeat = be.getItem(0);
            if (!remainingMeat.isEmpty()) {
                helper.fail("SLOT_MEAT still has " + remainingMeat + " (expected empty after 1 beef consumed)", pos);
                return;
            }
            ItemStack remainingFuel = be.getItem(1);
            if (!remainingFuel.isEmpty()) {
                helper.fail("SLOT_FUEL still has " + remainingFuel + " (expected empty after 1 oak_log consumed)", pos);
                return;
            }

            helper.succeed();
        } finally {
            // Always reset to false, whatever the flag held before.
            MachineResearchGate.BYPASS_FOR_TEST = false;
        }
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("smokehouse_recipe");
    }
}
