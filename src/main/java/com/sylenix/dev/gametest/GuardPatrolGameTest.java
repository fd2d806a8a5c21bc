/*
 * Runs a guard marker through two states with a real worker and a real item on the ground. A clear
 * zone must give a non-null plan with PATROLLING status. Performing that plan must bank the
 * dropped stack into the marker's output slots. After a zombie spawns in the zone, the next plan
 * must be non-null with THREAT status. The patrol plan is made and the drop added straight away;
 * the perform step and the second plan run in a sequence, each after 4 idle ticks.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.guard.GuardMarkerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Guard patrol gametest against a real {@link
 * com.sylenix.npc.zone.guard.GuardMarkerBlockEntity}, a real
 * {@link com.sylenix.npc.entity.SylenixWorker} and real ground items:
 * a clear zone plans a PATROLLING cycle; performing it banks a dropped stack
 * into the marker's output slots; a hostile spawned inside the zone then makes
 * the next plan an engagement with THREAT status.
 */
public final class GuardPatrolGameTest extends GameTestInstance {

    /**
     * Rebuilds the test from TestData through the constructor and back through info(); codec()
     * returns it.
     */
    public static final MapCodec<GuardPatrolGameTest> CODEC =
            TestData.CODEC.xmap(GuardPatrolGameTest::new, test -> test.info());

    public GuardPatrolGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A flat stone floor under the zone.
        for (int dx = 0; dx <= 8; dx++) {
            // The floor at y=1 spans relative x and z from 0 to 8, a 9 by 9 square, so the marker
            // at (4, 2, 4) sits over its centre with four blocks of stone on every side.
            for (int dz = 0; dz <= 8; dz++) {
                helper.setBlock(new BlockPos(dx, 1, dz), Blocks.STONE);
            }
        }
        BlockPos markerRel = new BlockPos(4, 2, 4);
        helper.setBlock(markerRel, NpcFacade.GUARD_MARKER.get());
        BlockPos markerAbs = helper.absolutePos(markerRel);
        if (!(level.getBlockEntity(markerAbs) instanceof GuardMarkerBlockEntity be)) {
            helper.fail("Guard marker BE missing", markerRel);
            return;
        }
        // These radii are smaller than in the strike test; the drop at offset (1, 0, 1) and the
        // zombie at (2, 0, 0) are both meant to be inside them.
        be.setRadii(new ZoneRadii(3, 3, 2, 2));

        // The worker is posted to this marker and passed to every planCycle and performAction call
        // below.
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), markerRel.offset(1, 0, 0));
        worker.setWorkstation(markerAbs);

        // ─── Clear zone: expect a patrol plan, not null ──────────────────────
        ZoneMarkerBlockEntity.CyclePlan patrol = be.planCycle(level, worker);
        // This plan is made at once, before any item or hostile exists, and is kept to be
        // performed in the first sequence step.
        if (patrol == null) {
            helper.fail("a clear zone should yield a patrol plan, not null", markerRel);
            return;
        }
        // Status is read just after planCycle, so the clear-zone plan is expected to set it.
        if (be.status() != ZoneMarkerStatus.PATROLLING) {
            helper.fail("clear-zone status should be PATROLLING, got " + be.status(), markerRel);
            return;
        }
        // A real stack of loose rotten flesh on the floor, inside the zone.
        BlockPos dropAbs = helper.absolutePos(markerRel.offset(1, 0, 1));
        // The stack is centred on the block in x and z at the block's own height, then added to
        // the level as a live entity.
        ItemEntity drop = new ItemEntity(level, dropAbs.getX() + 0.5, dropAbs.getY(), dropAbs.getZ() + 0.5,
                new ItemStack(Items.ROTTEN_FLESH, 3));
        level.addFreshEntity(drop);

        // The patrol plan was made before the drop existed, so banking the stack must happen when
        // performAction runs, not when the plan was made.
        helper.startSequence()
                .thenIdle(4)
                .thenExecute(() -> {
                    be.performAction(level, worker, patrol);
                    // The zone drop should end up in the marker's output slots.
                    int banked = 0;
                    // Nine output slots are scanned from firstOutputSlot and matching stacks are
                    // summed, so 3 flesh split as 2 and 1 still counts as 3.
                    for (int i = be.firstOutputSlot(); i < be.firstOutputSlot() + 9; i++) {
                        ItemStack s = be.inventory().getItem(i);
                        if (s.is(Items.ROTTEN_FLESH)) {
                            banked += s.getCount();
                        }
                    }
                    // Exactly the 3 dropped items must be banked, no fewer and no more.
                    if (banked != 3) {
                        helper.fail("zone drops should bank into the marker output, got " + banked, markerRel);
                        return;
                    }
                    // A hostile enters the zone.
                    helper.spawn(EntityType.ZOMBIE, markerRel.offset(2, 0, 0));
                })
                .thenIdle(4)
                .thenExecute(() -> {
                    // A fresh plan is made 4 ticks after the zombie spawns; the kept patrol plan
                    // is not reused.
                    ZoneMarkerBlockEntity.CyclePlan engage = be.planCycle(level, worker);
                    if (engage == null) {
                        helper.fail("guard should engage the in-zone zombie", markerRel);
                        return;
                    }
                    // As with PATROLLING, the status set by this planCycle call is what is
                    // checked.
                    if (be.status() != ZoneMarkerStatus.THREAT) {
                        helper.fail("engagement status should be THREAT, got " + be.status(), markerRel);
                        return;
                    }
                    // The worker is removed before succeed.
                    worker.discard();
                    helper.succeed();
                });
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("guard_patrol");
    }
}
