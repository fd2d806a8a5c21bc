/*
 * Places an Expedition Post and assigns a freshly spawned worker to it. It selects the temperate
 * route and Explorer mode and fills the four provision slots. It then drives the post with arm and
 * tickProfession, checking the state after each tick. The test expects one tick after arm to reach
 * AWAY, and one tick after back-dating the return to reach RETURNED. After that it counts every
 * item in the output container. SUPPRESS_MISHAPS is a static flag on ExpeditionRisk, so the
 * finally block resets it even when a check returns early or an exception escapes.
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
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Drives an Explorer trip on the Expedition Post to completion by back-dating the return and
 * asserts, with {@code ExpeditionRisk.SUPPRESS_MISHAPS} on, that the worker returned and
 * brought at least one find.
 */
public final class ExplorerExpeditionGameTest extends GameTestInstance {

    /**
     * xmap wraps decoded TestData in a new test and turns a test back into its TestData through
     * info(), so encoding and decoding mirror each other.
     */
    public static final MapCodec<ExplorerExpeditionGameTest> CODEC =
            TestData.CODEC.xmap(ExplorerExpeditionGameTest::new, t -> t.info());

    public ExplorerExpeditionGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    private static final Identifier TEMPERATE =
            Identifier.fromNamespaceAndPath("sylenix", "temperate");

    @Override
    public void run(GameTestHelper helper) {
        // Set before the try. The finally at the end puts it back to false on every exit path.
        ExpeditionRisk.SUPPRESS_MISHAPS = true;   // no mishaps during the test trip
        try {
            ServerLevel level = helper.getLevel();
            BlockPos rel = new BlockPos(2, 2, 2);
            helper.setBlock(rel, NpcFacade.EXPEDITION_POST.get());
            BlockPos abs = helper.absolutePos(rel);
            // The pattern match checks the type and binds be in one step. If setBlock produced no
            // ExpeditionPostBlockEntity at that spot, the test fails here.
            if (!(level.getBlockEntity(abs) instanceof ExpeditionPostBlockEntity be)) {
                helper.fail("Expedition Post BE missing", rel);
                return;
            }

            // The worker spawns one block along +x from the post, then is assigned to it.
            SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), rel.offset(1, 0, 0));
            be.tryAssign(worker);
            be.setSelectedRoute(TEMPERATE);
            // Explorer mode sends the worker surveying, so what comes back is finds rather than
            // sale proceeds.
            be.setMode(Profession.EXPLORER);   // survey, not trade

            // Full camp kit plus food.
            be.provisions().setItem(0, new ItemStack(Items.CAMPFIRE));
            be.provisions().setItem(1, new ItemStack(NpcFacade.BEDROLL.get()));
            be.provisions().setItem(2, new ItemStack(NpcFacade.TENT.get()));
            be.provisions().setItem(3, new ItemStack(Items.BREAD, 8));

            // arm and the following tickProfession must come in this order. The state is checked
            // only after the tick.
            be.arm();
            be.tickProfession(level, worker);
            if (be.state() != ExpeditionState.AWAY) {
                helper.fail("a provisioned Explorer post should dispatch to AWAY, got " + be.state(), rel);
                return;
            }

            // Finish the trip instantly, then settle the survey.
            be.makeReturnDueNowForTest();
            // makeReturnDueNowForTest moves the return time into the past, so this single tick
            // resolves the trip.
            be.tickProfession(level, worker);
            if (be.state() != ExpeditionState.RETURNED) {
                helper.fail("the Explorer post should be RETURNED after the trip, got " + be.state(), rel);
                return;
            }

            // The survey must bring back at least one find.
            int finds = totalItems(be.output());
            // finds sums the stack counts across every output slot whatever the item, so any
            // single item of any kind passes.
            if (finds < 1) {
                helper.fail("an Explorer survey of a region with a find-table must return finds, got " + finds, rel);
                return;
            }

            // The spawned worker is removed before succeed is called.
            worker.discard();
            helper.succeed();
        } finally {
            ExpeditionRisk.SUPPRESS_MISHAPS = false;
        }
    }

    /**
     * Adds up getCount over every slot, and empty stacks add 0. For example, slots holding 3 and 2
     * items give 5.
     */
    private static int totalItems(Container c) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) n += c.getItem(i).getCount();
        return n;
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

    @Override
    protected MutableComponent typeDescription() { return SylenixGameTests.describe("explorer_expedition"); }
}
