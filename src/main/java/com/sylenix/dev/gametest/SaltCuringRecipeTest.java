package com.sylenix.dev.gametest;

import com.sylenix.research.MachineResearchGate;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.SaltCuringBlockEntity;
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
 * Live coverage for the salt curing recipe end-to-end through a real
 * {@link SaltCuringBlockEntity} instance.
 *
 * <p>Mirrors {@link SmokehouseRecipeTest}: sets {@code MachineResearchGate
 * .BYPASS_FOR_TEST} so the research gate doesn't block the recipe. Drops
 * {@code minecraft:beef} x1 into the meat slot (0) and
 * {@link Tier2FoodItems#SALT} x2 into the salt slot (1), ticks the BE
 * 6005 times, then asserts exactly one {@link Tier2FoodItems#CURED_BEEF}
 * landed in the output slot (2) and both inputs were fully consumed.</p>
 *
 * <p>The recipe is expected to complete at 6000 ticks; the extra 5 ticks
 * are a small cushion.</p>
 */
public final class SaltCuringRecipeTest extends GameTestInstance {

    public static final MapCodec<SaltCuringRecipeTest> CODEC = TestData.CODEC
            .xmap(SaltCuringRecipeTest::new, SaltCuringRecipeTest::info);

    public SaltCuringRecipeTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // Research gate bypass for the duration of the test; restored in
        // a finally so test ordering doesn't matter.
        MachineResearchGate.BYPASS_FOR_TEST = true;
        // The flag is set before the try, so the finally resets it on every exit, including the
        // early returns after fail.
        try {
            BlockPos pos = new BlockPos(0, 1, 0);
            helper.setBlock(pos, Tier2Steam.SALT_CURING.get());

            // No null check; if the block entity were missing, setItem would throw and fail the
            // test.
            SaltCuringBlockEntity be = helper.getBlockEntity(pos, SaltCuringBlockEntity.class);
            // Slot 0: 1 beef, slot 1: 2 salt.
            be.setItem(0, new ItemStack(Items.BEEF, 1));
            be.setItem(1, new ItemStack(Tier2FoodItems.SALT.get(), 2));

            // Tick is called directly with a state read once, so all 6005 ticks run inside one
            // test tick rather than over game time.
            BlockState state = helper.getLevel().getBlockState(helper.absolutePos(pos));
            // 6000 + 5 cushion.
            for (int i = 0; i < 6005; i++) {
                SaltCuringBlockEntity.tick(helper.getLevel(), helper.absolutePos(pos), state, be);
            }

            ItemStack output = be.getItem(2);
            if (output.isEmpty()) {
                helper.fail("SLOT_OUTPUT empty after 6005 ticks (recipe expected to complete at 6000)", pos);
                return;
            }
            if (!output.is(Tier2FoodItems.CURED_BEEF.get())) {
                helper.fail("SLOT_OUTPUT has wrong item: " + output + " (expected sylenix:cured_beef)", pos);
                return;
            }
            // One beef plus two salt should give exactly one cured beef; with both inputs used up,
            // a second cycle cannot start.
            if (output.getCount() != 1) {
                helper.fail("SLOT_OUTPUT count = " + output.getCount() + " (expected 1)", pos);
                return;
            }

            ItemStack remainingMeat = be.getItem(0);
            if (!remainingMeat.isEmpty()) {
                helper.fail("SLOT_MEAT still has " + remainingMeat + " (expected empty after 1 beef consumed)", pos);
                return;
            }

            ItemStack remainingSalt = be.getItem(1);
            if (!remainingSalt.isEmpty()) {
                helper.fail("SLOT_SALT still has " + remainingSalt + " (expected empty after 2 salt consumed)", pos);
                return;
            }

            helper.succeed();
        } finally {
            // Reset to false, not to any earlier value.
            MachineResearchGate.BYPASS_FOR_TEST = false;
        }
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("salt_curing_recipe");
    }
}
