/*
 * Game test that stocks real chests and runs HaulRouting and CraftRouting against them through one
 * LevelCapAccess built on the test level, then reads the chests back to check item counts. Three
 * scenarios run in sequence, each with its own chests at z = 0, 1 and 2, so no scenario sees
 * another's items. Each check calls helper.fail and returns on the first mismatch, and
 * helper.succeed is reached only when every check passes. Counts go through sumItem, which totals
 * an item over all slots, so the checks do not depend on which slot the routing wrote to.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.profession.station.CraftRouting;
import com.sylenix.npc.profession.station.HaulRouting;
import com.sylenix.npc.profession.station.LevelCapAccess;
import com.sylenix.npc.profession.station.StationStatus;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Dev-sandbox scenario for haul/craft station jobs — runs
 * {@link HaulRouting}/{@link CraftRouting}, with level access behind
 * {@link LevelCapAccess}, against real chests.
 */
public final class StationJobTest extends GameTestInstance {

    /**
     * Built by xmap over the TestData codec: decoding wraps the data in a new test, and encoding
     * reads it back through info(), so the test serializes as its TestData alone.
     */
    public static final MapCodec<StationJobTest> CODEC = TestData.CODEC.xmap(StationJobTest::new, t -> t.info());

    public StationJobTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        // Created once and shared by all three scenarios; it wraps the live test level, so routing
        // changes are visible through the same block entities read below.
        LevelCapAccess caps = new LevelCapAccess(helper.getLevel());
        // source shelving at relative (1,1,0), destination at (-1,1,0)
        BlockPos haulSrcRel = new BlockPos(1, 1, 0);
        BlockPos haulOutRel = new BlockPos(-1, 1, 0);
        helper.setBlock(haulSrcRel, Blocks.CHEST);
        helper.setBlock(haulOutRel, Blocks.CHEST);
        // The routing calls take absolute world positions, while setBlock and fail take
        // structure-relative ones, so both forms are kept for each chest.
        BlockPos haulSrcAbs = helper.absolutePos(haulSrcRel);
        BlockPos haulOutAbs = helper.absolutePos(haulOutRel);
        Container haulSrc = (Container) helper.getLevel().getBlockEntity(haulSrcAbs);
        haulSrc.setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        haulSrc.setItem(1, new ItemStack(Items.DIRT, 5)); // off-whitelist — must not move

        // 1) HAUL: whitelist moves 8 cobble; dirt untouched
        HaulRouting.Result hr = HaulRouting.run(caps, List.of(haulSrcAbs), List.of(haulOutAbs),
                Set.of(Items.COBBLESTONE), 8);
        // The source holds 10 cobblestone and the cap is 8, so a correct haul moves exactly 8 and
        // leaves 10 − 8 = 2, which is checked further down.
        if (hr.status() != StationStatus.WORKING || hr.moved() != 8) {
            helper.fail("HAUL: expected WORKING moved=8, got " + hr.status() + " moved=" + hr.moved(), haulSrcRel);
            return;
        }
        // Fetched only after the haul, since the checks read the chest's contents after routing.
        Container haulOut = (Container) helper.getLevel().getBlockEntity(haulOutAbs);
        if (sumItem(haulOut, Items.COBBLESTONE) != 8) {
            helper.fail("HAUL: output cobblestone=" + sumItem(haulOut, Items.COBBLESTONE) + " (expected 8)", haulOutRel);
            return;
        }
        if (sumItem(haulSrc, Items.COBBLESTONE) != 2) {
            helper.fail("HAUL: source cobblestone=" + sumItem(haulSrc, Items.COBBLESTONE) + " (expected 2)", haulSrcRel);
            return;
        }
        // Dirt is checked on both sides, so it fails whether the dirt left the source or showed up
        // in the output.
        if (sumItem(haulSrc, Items.DIRT) != 5 || sumItem(haulOut, Items.DIRT) != 0) {
            helper.fail("HAUL: dirt was moved despite whitelist (src=" + sumItem(haulSrc, Items.DIRT)
                    + " out=" + sumItem(haulOut, Items.DIRT) + ")", haulSrcRel);
            return;
        }

        // 2) CRAFT: 1-output recipe — consumes planks, produces sticks
        BlockPos craftSrcRel = new BlockPos(1, 1, 1);
        BlockPos craftOutRel = new BlockPos(-1, 1, 1);
        helper.setBlock(craftSrcRel, Blocks.CHEST);
        helper.setBlock(craftOutRel, Blocks.CHEST);
        BlockPos craftSrcAbs = helper.absolutePos(craftSrcRel);
        BlockPos craftOutAbs = helper.absolutePos(craftOutRel);
        Container craftSrc = (Container) helper.getLevel().getBlockEntity(craftSrcAbs);
        craftSrc.setItem(0, new ItemStack(Items.OAK_PLANKS, 8));
        // Planks to 2 is the input map and four sticks the output list. With 8 planks loaded, one
        // craft should leave 8 − 2 = 6 planks and put 4 sticks in the output chest.
        CraftRouting.Result cr = CraftRouting.run(caps, Map.of(Items.OAK_PLANKS, 2),
                List.of(new ItemStack(Items.STICK, 4)), List.of(), List.of(craftSrcAbs), List.of(craftOutAbs));
        if (cr.status() != StationStatus.WORKING) {
            helper.fail("CRAFT: expected WORKING, got " + cr.status(), craftSrcRel);
            return;
        }
        // Exactly 6 means this single run performed one craft cycle, not one per available pair of
        // planks.
        if (sumItem(craftSrc, Items.OAK_PLANKS) != 6) {
            helper.fail("CRAFT: source planks=" + sumItem(craftSrc, Items.OAK_PLANKS) + " (expected 6)", craftSrcRel);
            return;
        }
        Container craftOut = (Container) helper.getLevel().getBlockEntity(craftOutAbs);
        if (sumItem(craftOut, Items.STICK) != 4) {
            helper.fail("CRAFT: output sticks=" + sumItem(craftOut, Items.STICK) + " (expected 4)", craftOutRel);
            return;
        }

        // 3) CRAFT halt: no output containers → OUTPUT_FULL, planks untouched
        BlockPos fullSrcRel = new BlockPos(1, 1, 2);
        helper.setBlock(fullSrcRel, Blocks.CHEST);
        BlockPos fullSrcAbs = helper.absolutePos(fullSrcRel);
        Container fullSrc = (Container) helper.getLevel().getBlockEntity(fullSrcAbs);
        fullSrc.setItem(0, new ItemStack(Items.OAK_PLANKS, 8));
        // Same recipe, but with an empty output list, so there is nowhere to put the sticks.
        CraftRouting.Result hf = CraftRouting.run(caps, Map.of(Items.OAK_PLANKS, 2),
                List.of(new ItemStack(Items.STICK, 4)), List.of(), List.of(fullSrcAbs), List.of());
        // Expecting all 8 planks still in place means inputs must not be consumed when the result
        // cannot be stored.
        if (hf.status() != StationStatus.OUTPUT_FULL || sumItem(fullSrc, Items.OAK_PLANKS) != 8) {
            helper.fail("CRAFT halt: expected OUTPUT_FULL with planks untouched, got " + hf.status()
                    + " planks=" + sumItem(fullSrc, Items.OAK_PLANKS), fullSrcRel);
            return;
        }
        helper.succeed();
    }

    /**
     * Walks every slot, skips empty stacks and adds the counts of matching ones; an empty
     * container or an absent item gives 0.
     */
    private static int sumItem(Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty() && s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * Returns the shared CODEC so the framework can serialize this test type.
     */
    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    /**
     * The "station_job" key is turned into the label by SylenixGameTests.describe.
     */
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("station_job"); }
}
