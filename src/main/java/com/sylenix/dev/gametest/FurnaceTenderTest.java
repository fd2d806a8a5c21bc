/*
 * Drives one StationMachineAdapter through three furnace transfers in a fixed order against real
 * block entities, and stops at the first mismatch between a returned count and what the slots
 * hold. The run places a furnace and three chests and puts 8 items in each of the source and fuel
 * chests. It then calls feedInput, topFuel and pullOutput, reading the same furnace entity after
 * each call. The output slot is filled by hand rather than by smelting, so the pull has something
 * to move without waiting for ticks. Every failed check returns at once, so succeed is reached
 * only when all checks pass.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.profession.station.LevelCapAccess;
import com.sylenix.npc.profession.station.StationMachineAdapter;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Real-server gametest for the furnace tender's item I/O amounts.
 *
 * Builds a furnace block entity next to a source chest, a fuel chest and an
 * output chest. StationMachineAdapter.feedInput moves source→input, topFuel
 * pulls fuel into the fuel slot, and pullOutput moves smelted product into the
 * output chest. Verifies that each reported count matches what actually landed
 * in the slots.
 */
public final class FurnaceTenderTest extends GameTestInstance {

    /**
     * Rebuilds the test from its TestData through the constructor and turns it back through
     * info(), which lets the framework serialize this test type; codec() hands it out.
     */
    public static final MapCodec<FurnaceTenderTest> CODEC =
            TestData.CODEC.xmap(FurnaceTenderTest::new, t -> t.info());

    public FurnaceTenderTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // These are relative positions: the three chests sit at x+1, x-1 and z+1 of the furnace at
        // the same height, so each touches a different side of it.
        BlockPos furnaceRel = new BlockPos(0, 1, 0);
        BlockPos sourceChestRel = new BlockPos(1, 1, 0);
        BlockPos fuelChestRel = new BlockPos(-1, 1, 0);
        BlockPos outputChestRel = new BlockPos(0, 1, 1);

        helper.setBlock(furnaceRel, Blocks.FURNACE);
        helper.setBlock(sourceChestRel, Blocks.CHEST);
        helper.setBlock(fuelChestRel, Blocks.CHEST);
        helper.setBlock(outputChestRel, Blocks.CHEST);

        // The adapter takes absolute world positions, while fail() and the helper take relative
        // ones, so both forms are kept for each block.
        BlockPos furnaceAbs = helper.absolutePos(furnaceRel);
        BlockPos sourceAbs = helper.absolutePos(sourceChestRel);
        BlockPos fuelAbs = helper.absolutePos(fuelChestRel);
        BlockPos outputAbs = helper.absolutePos(outputChestRel);

        // A null result ends the test before the adapter is built, so every later step can use the
        // furnace without a check.
        AbstractFurnaceBlockEntity furnace = helper.getBlockEntity(
                furnaceRel, AbstractFurnaceBlockEntity.class);
        if (furnace == null) {
            helper.fail("furnace block entity not found at " + furnaceRel, furnaceRel);
            return;
        }

        // The chests are read through the level by absolute position, and the pattern matches
        // below both check the type and bind the Container that gets seeded.
        BlockEntity sourceChest = helper.getLevel().getBlockEntity(sourceAbs);
        BlockEntity fuelChest = helper.getLevel().getBlockEntity(fuelAbs);
        if (!(sourceChest instanceof Container srcCont)) {
            helper.fail("source chest not a container", sourceChestRel);
            return;
        }
        // The 8 iron ore here matches the limit of 8 passed to feedInput, and the later depletion
        // check tests against the same 8.
        srcCont.setItem(0, new ItemStack(Items.IRON_ORE, 8));
        if (!(fuelChest instanceof Container fuelCont)) {
            helper.fail("fuel chest not a container", fuelChestRel);
            return;
        }
        fuelCont.setItem(0, new ItemStack(Items.COAL, 8));

        // A single LevelCapAccess over the test level backs a single adapter, which is reused for
        // all three transfers.
        LevelCapAccess caps = new LevelCapAccess(helper.getLevel());
        StationMachineAdapter adapter = new StationMachineAdapter(caps);

        // Step 1: feedInput pulls iron_ore from source chest into furnace input slot
        int feedCount = adapter.feedInput(List.of(sourceAbs), furnaceAbs, 8);
        // Any positive count goes on, so a partial move such as 5 of 8 passes here as long as slot
        // 0 then holds exactly 5.
        if (feedCount <= 0) {
            helper.fail("feedInput returned " + feedCount + " (expected > 0 items moved)", furnaceRel);
            return;
        }

        // Verify that feedInput actually wrote the reported amount to the slot.
        ItemStack slot0 = furnace.getItem(0);
        // The three checks fail on an empty slot, then on a wrong item, then on a wrong count,
        // each with its own message.
        if (slot0.isEmpty()) {
            helper.fail("furnace input slot (0) is empty after feedInput; slot0=" + slot0, furnaceRel);
            return;
        }
        if (!slot0.is(Items.IRON_ORE)) {
            helper.fail("furnace input slot (0) has wrong item: " + slot0.getItem() + " (expected iron_ore)", furnaceRel);
            return;
        }
        // The furnace starts empty, so the slot total equals what this one call added; a return of
        // 8 needs 8 iron ore in slot 0.
        if (slot0.getCount() != feedCount) {
            helper.fail("furnace input slot (0) count=" + slot0.getCount() +
                    " but feedInput returned " + feedCount, furnaceRel);
            return;
        }

        // Step 2: topFuel pulls coal from fuel chest into furnace fuel slot
        int fuelCount = adapter.topFuel(List.of(fuelAbs), furnaceAbs, 8);
        // Same rule as for feedInput: the call must report at least one coal moved.
        if (fuelCount <= 0) {
            helper.fail("topFuel returned " + fuelCount + " (expected > 0 items moved)", furnaceRel);
            return;
        }

        // Verify that topFuel actually wrote to the fuel slot.
        ItemStack slot1 = furnace.getItem(1);
        if (slot1.isEmpty()) {
            helper.fail("furnace fuel slot (1) is empty after topFuel; slot1=" + slot1, furnaceRel);
            return;
        }
        if (!slot1.is(Items.COAL)) {
            helper.fail("furnace fuel slot (1) has wrong item: " + slot1.getItem() + " (expected coal)", furnaceRel);
            return;
        }
        // As for the input slot, fuel slot 1 starts empty, so its count must equal the value
        // topFuel returned exactly.
        if (slot1.getCount() != fuelCount) {
            helper.fail("furnace fuel slot (1) count=" + slot1.getCount() +
                    " but topFuel returned " + fuelCount, furnaceRel);
            return;
        }

        // Verify source was depleted
        Container srcContVerify = (Container) helper.getLevel().getBlockEntity(sourceAbs);
        // These casts rely on the earlier pattern matches at the same positions, which already
        // showed both blocks are containers.
        Container fuelContVerify = (Container) helper.getLevel().getBlockEntity(fuelAbs);
        ItemStack srcRemaining = srcContVerify.getItem(0);
        ItemStack fuelRemaining = fuelContVerify.getItem(0);
        // The check fails only when slot 0 still holds exactly 8. An empty slot, or any other
        // count, passes; after all 8 ore move, the slot is empty and the condition is false.
        if (!srcRemaining.isEmpty() && srcRemaining.getCount() == 8) {
            helper.fail("source chest still has 8 items (no depletion); expected " + feedCount +
                    " removed", sourceChestRel);
            return;
        }
        if (!fuelRemaining.isEmpty() && fuelRemaining.getCount() == 8) {
            helper.fail("fuel chest still has 8 items (no depletion); expected " + fuelCount +
                    " removed", fuelChestRel);
            return;
        }

        // Step 3: pullOutput pulls smelted product from furnace output slot into output chest.
        // Slot 2 is the furnace output slot (slots: 0=input, 1=fuel, 2=output).
        furnace.setItem(2, new ItemStack(Items.IRON_INGOT, 4));
        // The furnace output slot holds the 4 ingots placed above, and the limit of 64 is above 4,
        // so the whole stack can move in one call; the empty-slot check below depends on that.
        int outputCount = adapter.pullOutput(furnaceAbs, List.of(outputAbs), 64);
        if (outputCount <= 0) {
            helper.fail("pullOutput returned " + outputCount + " (expected > 0 items moved)", furnaceRel);
            return;
        }

        // Verify output slot was drained by pullOutput
        ItemStack slot2After = furnace.getItem(2);
        // The slot must be fully drained, not just reduced: pulling 3 of the 4 ingots gives a
        // positive outputCount but still fails here.
        if (!slot2After.isEmpty()) {
            helper.fail("furnace output slot (2) not empty after pullOutput; remaining=" + slot2After.getCount(),
                    furnaceRel);
            return;
        }

        // Verify output chest received the iron_ingots
        Container outputContVerify = (Container) helper.getLevel().getBlockEntity(outputAbs);
        // Only slot 0 of the fresh output chest is read, so all four ingots are expected to land
        // together in its first slot.
        ItemStack outputChestContent = outputContVerify.getItem(0);
        if (outputChestContent.isEmpty() || !outputChestContent.is(Items.IRON_INGOT) ||
                outputChestContent.getCount() != 4) {
            helper.fail("output chest did not receive iron_ingots; got " + outputChestContent, outputChestRel);
            return;
        }

        // This is reached only after every check in the three steps has passed.
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        // Returns the same codec the framework uses to rebuild this test.
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        // Labels this test type through the shared describe helper with the furnace_tender id.
        return SylenixGameTests.describe("furnace_tender");
    }
}
