package com.sylenix.dev.gametest;

import com.sylenix.economy.Coins;
import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Drives the Expedition Post through a full trip with the loss roll disabled: an
 * under-provisioned post (no tent) must stay IDLE, while a provisioned, armed post sends its
 * worker away and, once the trip resolves, returns the sale profit as Sovereigns.
 */
public final class ExpeditionPostGameTest extends GameTestInstance {

    public static final MapCodec<ExpeditionPostGameTest> CODEC =
            TestData.CODEC.xmap(ExpeditionPostGameTest::new, t -> t.info());

    public ExpeditionPostGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    private static final Identifier TEMPERATE =
            Identifier.fromNamespaceAndPath("sylenix", "temperate");

    @Override
    public void run(GameTestHelper helper) {
        // Both flags are static and shared by every test that reads ExpeditionRisk.
        ExpeditionRisk.FORCED_LOSS = 0.0;   // no losses → the return settles 100% as profit
        ExpeditionRisk.SUPPRESS_MISHAPS = true;   // no mishaps during the test trip
        // The finally block sets the flags back to -1.0 and false whether the test succeeds, fails
        // or throws.
        try {
            ServerLevel level = helper.getLevel();
            BlockPos rel = new BlockPos(2, 2, 2);
            helper.setBlock(rel, NpcFacade.EXPEDITION_POST.get());
            BlockPos abs = helper.absolutePos(rel);
            // The pattern match binds be only when the block entity at that position is an
            // ExpeditionPostBlockEntity.
            if (!(level.getBlockEntity(abs) instanceof ExpeditionPostBlockEntity be)) {
                helper.fail("Expedition Post BE missing", rel);
                return;
            }

            // The worker is spawned one block in +x from the post before being assigned to it.
            SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), rel.offset(1, 0, 0));
            be.tryAssign(worker);
            be.setSelectedRoute(TEMPERATE);

            // Sale cargo: 10 oak_log, expected to sell for 20 Sovereigns.
            be.saleCargo().setItem(0, new ItemStack(Items.OAK_LOG, 10));

            // Provision without a tent → IDLE, the worker never leaves.
            be.provisions().setItem(0, new ItemStack(Items.CAMPFIRE));
            // Provision slots in this test: 0 campfire, 1 bedroll, 2 tent, 3 bread. Slot 2 stays
            // empty here to make the kit incomplete.
            be.provisions().setItem(1, new ItemStack(NpcFacade.BEDROLL.get()));
            be.provisions().setItem(3, new ItemStack(Items.BREAD, 8));
            // Arming alone changes no state. The dispatch check happens on the following
            // tickProfession.
            be.arm();
            be.tickProfession(level, worker);
            if (be.state() != ExpeditionState.IDLE) {
                helper.fail("an under-provisioned post (no tent) must stay IDLE, got " + be.state(), rel);
                return;
            }
            if (worker.isOnExpedition()) {
                helper.fail("the worker must not leave without a full camp kit", rel);
                return;
            }

            // Now include a tent → the next arm() launches and the worker walks away.
            be.provisions().setItem(2, new ItemStack(NpcFacade.TENT.get()));
            // arm() is called again before the second tick, with the same worker.
            be.arm();
            be.tickProfession(level, worker);
            if (be.state() != ExpeditionState.AWAY) {
                helper.fail("a provisioned, armed post should dispatch to AWAY, got " + be.state(), rel);
                return;
            }
            // A dispatched worker must have both flags set. Either one missing fails the test.
            if (!worker.isInvisible() || !worker.isOnExpedition()) {
                helper.fail("a dispatched worker must be parked & hidden (invisible + onExpedition)", rel);
                return;
            }

            // Move the return into the past and tick → RETURNED: worker unhidden, cargo converted.
            be.makeReturnDueNowForTest();
            be.tickProfession(level, worker);
            if (be.state() != ExpeditionState.RETURNED) {
                helper.fail("the post should be RETURNED after the trip resolves, got " + be.state(), rel);
                return;
            }
            if (worker.isInvisible() || worker.isOnExpedition()) {
                helper.fail("the returned worker must be un-hidden", rel);
                return;
            }

            // The sale profit lands in the output buffer as 20 Sovereigns.
            int coins = countCoins(be);
            // 20 = 10 oak logs × 2 Sovereigns each, with no loss deducted because FORCED_LOSS is
            // 0.
            if (coins != 20) {
                helper.fail("expected 20 coin (10 oak_log × sell 2, loss forced to 0), got " + coins, rel);
                return;
            }

            // This runs only on the success path.
            worker.discard();
            helper.succeed();
        } finally {
            ExpeditionRisk.FORCED_LOSS = -1.0;
            ExpeditionRisk.SUPPRESS_MISHAPS = false;
        }
    }

    /** Total Sovereigns held in the post's output buffer. */
    private static int countCoins(ExpeditionPostBlockEntity be) {
        int n = 0;
        for (int i = 0; i < be.output().getContainerSize(); i++) {
            ItemStack s = be.output().getItem(i);
            if (s.is(Coins.sovereign())) n += s.getCount();
        }
        return n;
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

    @Override
    protected MutableComponent typeDescription() { return SylenixGameTests.describe("expedition_post"); }
}
