/*
 * Runs a Cartographer expedition post end to end: 8 paper in the sale cargo plus a provisioned kit
 * must come back as a filled map. There is no save and reload step, so the block entity first
 * placed is driven directly through one dispatching tick and one returning tick. After return, the
 * output is searched for a filled map, the paper count must be zero, and the map's saved data must
 * report scale 2. The static risk overrides are set around the whole run and reset in the finally
 * block.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;
import com.sylenix.npc.profession.expedition.ExpeditionRisk;
import com.sylenix.npc.profession.expedition.ExpeditionState;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Paper → maps, end to end. A Cartographer post with a stack of <b>paper</b> in its sale cargo and a
 * provisioned kit is placed, dispatched to AWAY and, on return, must have banked a filled map in its
 * {@code output}, <b>consumed</b> the paper, and produced a map of scale {@code 2}. Loss is forced to
 * {@code 0.0} and mishaps are suppressed so the run is deterministic.
 */
public final class CartographerExpeditionGameTest extends GameTestInstance {
    /**
     * Round-trips between test data and an instance through info(); codec() returns it for the
     * framework.
     */
    public static final MapCodec<CartographerExpeditionGameTest> CODEC =
            TestData.CODEC.xmap(CartographerExpeditionGameTest::new, test -> test.info());

    public CartographerExpeditionGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // Static, so shared with other tests; both values are put back in the finally block on
        // every exit path.
        ExpeditionRisk.FORCED_LOSS = 0.0;
        ExpeditionRisk.SUPPRESS_MISHAPS = true;
        try {
        ServerLevel level = helper.getLevel();

        BlockPos rel = new BlockPos(2, 2, 2);
        helper.setBlock(rel, NpcFacade.EXPEDITION_POST.get());
        BlockPos abs = helper.absolutePos(rel);
        if (!(level.getBlockEntity(abs) instanceof ExpeditionPostBlockEntity be)) {
            helper.fail("Expedition Post BE missing", rel);
            return;
        }
        // Spawned one block along x from the post so it can be assigned to it.
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), rel.offset(1, 0, 0));

        be.tryAssign(worker);
        be.setMode(Profession.CARTOGRAPHER);
        // The paper stack is the input the trip must use up; it goes in the sale cargo slot that
        // the later zero check reads.
        be.saleCargo().setItem(0, new ItemStack(Items.PAPER, 8)); // survey paper
        be.provisions().setItem(0, new ItemStack(Items.CAMPFIRE));
        be.provisions().setItem(1, new ItemStack(NpcFacade.BEDROLL.get()));
        be.provisions().setItem(2, new ItemStack(NpcFacade.TENT.get()));
        be.provisions().setItem(3, new ItemStack(Items.BREAD, 8));

        // arm() followed by one tick is the sequence that is expected to move the post to AWAY.
        be.arm();
        be.tickProfession(level, worker);
        if (be.state() != ExpeditionState.AWAY) {
            helper.fail("a provisioned Cartographer post should dispatch to AWAY, got " + be.state(), rel);
            return;
        }

        // Makes the return due at once so the next tick is expected to finish the trip.
        be.makeReturnDueNowForTest();
        be.tickProfession(level, worker);
        if (be.state() != ExpeditionState.RETURNED) {
            helper.fail("the Cartographer post should be RETURNED after the trip, got " + be.state(), rel);
            return;
        }
        // Only the first filled map found is inspected; any further maps are ignored.
        ItemStack map = firstFilledMap(be.output());
        if (map.isEmpty()) {
            helper.fail("Cartographer produced no filled map", rel);
            return;
        }
        // The survey paper must have been consumed by the run.
        if (countItem(be.saleCargo(), Items.PAPER) != 0) {
            helper.fail("the survey paper was not consumed", rel);
            return;
        }
        // The map's data is looked up in the level, so a stack whose data was never created yields
        // null and fails the same check as a wrong scale.
        MapItemSavedData data = MapItem.getSavedData(map, level);
        if (data == null || data.scale != 2) {
            helper.fail("survey map missing or wrong scale (expected 2)", rel);
            return;
        }

        worker.discard();
        helper.succeed();
        } finally {
            ExpeditionRisk.FORCED_LOSS = -1.0;
            ExpeditionRisk.SUPPRESS_MISHAPS = false;
        }
    }

    /**
     * Returns the first slot holding a filled map, or ItemStack.EMPTY when there is none, so
     * callers test isEmpty() instead of null.
     */
    private static ItemStack firstFilledMap(Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.is(Items.FILLED_MAP)) return s;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Adds the counts of all matching stacks; 0 when nothing matches.
     */
    private static int countItem(Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        // Display text keyed by this test's name.
        return SylenixGameTests.describe("cartographer_expedition");
    }
}
