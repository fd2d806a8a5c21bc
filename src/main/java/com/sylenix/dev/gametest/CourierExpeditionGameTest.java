/*
 * Runs a Courier expedition post end to end: a 5-bread parcel must reach the chest beneath a
 * destination letterbox. The test builds a letterbox with a chest under it, configures the post
 * with that destination, and saves the post to a tag. It then loads the tag into a freshly placed
 * post and checks that the mode and destination survived. The reloaded post is ticked once to
 * dispatch and once more after its return is made due. Finally the chest must hold exactly the
 * parcel and the post's parcel grid must hold no bread. The static risk overrides are set before
 * the run and reset in the finally block.
 */
package com.sylenix.dev.gametest;

import com.sylenix.correspondence.block.LetterboxRegistry;
import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;
import com.sylenix.npc.profession.expedition.ExpeditionRisk;
import com.sylenix.npc.profession.expedition.ExpeditionState;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Parcel → delivery, end to end. A Courier post with a {@value #PARCEL}-bread parcel in its grid, a
 * destination letterbox and a provisioned kit is placed, persists through a save/load, is dispatched to
 * AWAY and, on return, must have placed the parcel into the chest beneath the destination letterbox,
 * leaving its own parcel grid empty. Loss is forced to {@code 0.0} and mishaps are suppressed so the
 * delivery is deterministic.
 */
public final class CourierExpeditionGameTest extends GameTestInstance {
    /**
     * Maps test data to an instance and back through info(); codec() returns it.
     */
    public static final MapCodec<CourierExpeditionGameTest> CODEC =
            TestData.CODEC.xmap(CourierExpeditionGameTest::new, test -> test.info());

    public CourierExpeditionGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    /**
     * Parcel size in bread; it is both what goes into the grid and the exact count the destination
     * chest must hold afterwards.
     */
    private static final int PARCEL = 5;

    @Override
    public void run(GameTestHelper helper) {
        // Static settings shared across tests, reset in the finally block on every exit path.
        ExpeditionRisk.FORCED_LOSS = 0.0;
        ExpeditionRisk.SUPPRESS_MISHAPS = true;
        try {
            ServerLevel level = helper.getLevel();
            HolderLookup.Provider registries = level.registryAccess();

            BlockPos rel = new BlockPos(2, 2, 2);
            helper.setBlock(rel, NpcFacade.EXPEDITION_POST.get());
            BlockPos abs = helper.absolutePos(rel);
            if (!(level.getBlockEntity(abs) instanceof ExpeditionPostBlockEntity be)) {
                helper.fail("Expedition Post BE missing", rel);
                return;
            }

            // The destination: a letterbox with a plain chest directly beneath it to receive the parcel.
            BlockPos boxRel = new BlockPos(2, 2, 5);
            // Letterbox at z 5, three blocks from the post, with a plain chest placed one block
            // below it.
            helper.setBlock(boxRel, LetterboxRegistry.LETTERBOX.get());
            helper.setBlock(boxRel.below(), Blocks.CHEST);
            BlockPos boxAbs = helper.absolutePos(boxRel);

            SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), rel.offset(1, 0, 0));

            be.tryAssign(worker);
            be.setMode(Profession.COURIER);
            // The destination is a GlobalPos built from the level's dimension and the letterbox's
            // absolute position, and the persistence check compares against the same value.
            be.setDestination(GlobalPos.of(level.dimension(), boxAbs)); // aim at the letterbox
            be.saleCargo().setItem(0, new ItemStack(Items.BREAD, PARCEL)); // the parcel
            be.provisions().setItem(0, new ItemStack(Items.CAMPFIRE));
            be.provisions().setItem(1, new ItemStack(NpcFacade.BEDROLL.get()));
            be.provisions().setItem(2, new ItemStack(NpcFacade.TENT.get()));
            // Provision bread is held in a separate container from the parcel, so these 13 loaves
            // count toward neither the delivery check nor the empty-grid check.
            be.provisions().setItem(3, new ItemStack(Items.BREAD, 13));

            // Persist the configured post (destination + mode + parcel), then re-place to prove persistence.
            CompoundTag savedTag = be.saveCustomOnly(registries);
            // Air then a new post yields a fresh block entity, so the checks after loadCustomOnly
            // see only what came through the tag.
            helper.setBlock(rel, Blocks.AIR);
            helper.setBlock(rel, NpcFacade.EXPEDITION_POST.get());
            if (!(level.getBlockEntity(abs) instanceof ExpeditionPostBlockEntity reloaded)) {
                helper.fail("fresh Expedition Post BE missing after re-place", rel);
                return;
            }
            // Read problems are discarded; a field that fails to load is caught only by the mode
            // and destination checks.
            ValueInput in = TagValueInput.create(ProblemReporter.DISCARDING, registries, savedTag);
            reloaded.loadCustomOnly(in);
            if (reloaded.mode() != Profession.COURIER) {
                helper.fail("Mode did not persist — got " + reloaded.mode(), rel);
                return;
            }
            // Checked for null first so a lost destination produces a failure message instead of
            // an exception from equals.
            if (reloaded.destination() == null
                    || !reloaded.destination().equals(GlobalPos.of(level.dimension(), boxAbs))) {
                helper.fail("bound destination did not persist — got " + reloaded.destination(), rel);
                return;
            }

            // The rest of the run uses the reloaded post; arm() and one tick are expected to
            // dispatch it.
            reloaded.arm();
            reloaded.tickProfession(level, worker);
            if (reloaded.state() != ExpeditionState.AWAY) {
                helper.fail("a provisioned Courier post should dispatch to AWAY, got " + reloaded.state(), rel);
                return;
            }

            // Makes the return due now, so the next tick is expected to carry out the delivery and
            // set RETURNED.
            reloaded.makeReturnDueNowForTest();
            reloaded.tickProfession(level, worker);
            if (reloaded.state() != ExpeditionState.RETURNED) {
                helper.fail("the Courier post should be RETURNED after the trip, got " + reloaded.state(), rel);
                return;
            }
            // The parcel must have been delivered into the chest below the letterbox.
            if (!(level.getBlockEntity(helper.absolutePos(boxRel.below())) instanceof Container chest)) {
                helper.fail("no chest below the destination letterbox", boxRel.below());
                return;
            }
            // Exactly PARCEL is required, so both a short delivery and extra bread in the chest
            // fail.
            int delivered = countItem(chest, Items.BREAD);
            if (delivered != PARCEL) {
                helper.fail("expected " + PARCEL + " bread delivered into the side-chest, got " + delivered, boxRel);
                return;
            }
            // The parcel grid must be empty after delivery.
            if (countItem(reloaded.saleCargo(), Items.BREAD) != 0) {
                helper.fail("the parcel grid should be empty after delivery", rel);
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
     * Sums the counts of every slot holding the item; an empty container gives 0.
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
        return SylenixGameTests.describe("courier_expedition");
    }
}
