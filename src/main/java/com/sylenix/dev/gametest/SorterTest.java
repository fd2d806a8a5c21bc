package com.sylenix.dev.gametest;

import com.sylenix.npc.profession.station.LevelCapAccess;
import com.sylenix.npc.profession.station.SortRouting;
import com.sylenix.npc.profession.station.StationStatus;
import com.mojang.serialization.MapCodec;

import java.util.List;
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
 * {@link SortRouting} end-to-end: dirt and cobblestone from a source chest
 * are routed to separate output chests.
 *
 * <p>Seeds a source chest with 6× cobblestone + 6× dirt and two output
 * chests already holding one dirt and one cobblestone respectively.
 * Success requires the routing to report {@code WORKING} and each output
 * chest to end up with 7 of its item.</p>
 *
 * <p>Calls {@link SortRouting#run} synchronously.</p>
 */
public final class SorterTest extends GameTestInstance {

    public static final MapCodec<SorterTest> CODEC = TestData.CODEC
            .xmap(SorterTest::new, SorterTest::info);

    public SorterTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // Source at (1,1,0); output1 (dirt) at (-1,1,0); output2 (cobble) at (0,1,1).
        BlockPos srcRel = new BlockPos(1, 1, 0);
        BlockPos out1Rel = new BlockPos(-1, 1, 0);
        BlockPos out2Rel = new BlockPos(0, 1, 1);
        // Chests are placed before their block entities are read; the Container casts below depend
        // on these being chests.
        helper.setBlock(srcRel, Blocks.CHEST);
        helper.setBlock(out1Rel, Blocks.CHEST);
        helper.setBlock(out2Rel, Blocks.CHEST);

        BlockPos srcAbs = helper.absolutePos(srcRel);
        BlockPos out1Abs = helper.absolutePos(out1Rel);
        BlockPos out2Abs = helper.absolutePos(out2Rel);

        Container src = (Container) helper.getLevel().getBlockEntity(srcAbs);
        src.setItem(0, new ItemStack(Items.COBBLESTONE, 6));
        src.setItem(1, new ItemStack(Items.DIRT, 6));
        Container c1 = (Container) helper.getLevel().getBlockEntity(out1Abs);
        // Each output starts with 1, so 6 routed from the source + 1 seeded = the 7 checked below.
        c1.setItem(0, new ItemStack(Items.DIRT, 1)); // 1 dirt already there
        Container c2 = (Container) helper.getLevel().getBlockEntity(out2Abs);
        c2.setItem(0, new ItemStack(Items.COBBLESTONE, 1)); // 1 cobble already there

        LevelCapAccess caps = new LevelCapAccess(helper.getLevel());
        // Positions are absolute; an empty item set is passed and routing runs synchronously, so
        // results can be read at once.
        SortRouting.Result r = SortRouting.run(caps, List.of(srcAbs),
                List.of(out1Abs, out2Abs), Set.<Item>of(), 64);
        if (r.status() != StationStatus.WORKING) {
            helper.fail("SORT: expected WORKING, got " + r.status(), srcRel);
            return;
        }

        // After routing: all 7 dirt in the dirt chest, all 7 cobble in the cobble chest.
        if (sumItem((Container) helper.getLevel().getBlockEntity(out1Abs), Items.DIRT) != 7) {
            helper.fail("SORT: dirt did not collect in the dirt chest", out1Rel);
            return;
        }
        if (sumItem((Container) helper.getLevel().getBlockEntity(out2Abs), Items.COBBLESTONE) != 7) {
            helper.fail("SORT: cobblestone did not collect in the cobblestone chest", out2Rel);
            return;
        }
        helper.succeed();
    }

    /**
     * Total count of item across every slot of c; empty stacks are skipped, and a container
     * without the item gives 0.
     */
    private static int sumItem(Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty() && s.is(item)) n += s.getCount();
        }
        return n;
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("sorter");
    }
}
