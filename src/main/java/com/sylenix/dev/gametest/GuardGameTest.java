/*
 * Checks one guard cycle end to end with a real marker, worker and zombie. planCycle must find the
 * zombie, performAction must hurt it without killing it, and the zombie must then target the
 * worker. Setup places the marker, sets its radii, posts the worker to it and spawns the zombie.
 * The checks run in a sequence after 4 idle ticks. The zombie's health is read just before the
 * cycle, so the damage check compares against that same moment.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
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
import net.minecraft.world.entity.monster.zombie.Zombie;

/**
 * Guard strike gametest.
 *
 * A full-health zombie inside a real Guard marker's zone must be found by
 * {@code planCycle}; one Guard cycle must damage it without killing it, and
 * the struck zombie must then target the posted worker.
 */
public final class GuardGameTest extends GameTestInstance {

    /**
     * Maps TestData to the test through the constructor and back through info(); codec() returns
     * it.
     */
    public static final MapCodec<GuardGameTest> CODEC =
            TestData.CODEC.xmap(GuardGameTest::new, test -> test.info());

    public GuardGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Relative position inside the test structure; the worker and zombie are placed as offsets
        // from it.
        BlockPos markerRel = new BlockPos(2, 2, 2);
        helper.setBlock(markerRel, NpcFacade.GUARD_MARKER.get());
        BlockPos markerAbs = helper.absolutePos(markerRel);
        // The pattern match checks that placing the block produced a guard marker entity and binds
        // it as be for the rest of the run.
        if (!(level.getBlockEntity(markerAbs) instanceof GuardMarkerBlockEntity be)) {
            helper.fail("Guard marker BE missing", markerRel);
            return;
        }
        // Set before any planning; the test expects the zombie at offset (3, 0, 1) from the marker
        // to fall inside these radii.
        be.setRadii(new ZoneRadii(8, 8, 4, 4));

        // setWorkstation ties this worker to the marker, and the same worker is later passed to
        // planCycle and performAction.
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), markerRel.offset(1, 0, 0));
        worker.setWorkstation(markerAbs);
        // Inside the zone, at full health.
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, markerRel.offset(3, 0, 1));

        // The checks run in a sequence after 4 idle ticks rather than at once, so the spawned
        // entities exist in the world for a few ticks first.
        helper.startSequence()
                .thenIdle(4)
                .thenExecute(() -> {
                    // Health is captured just before the cycle, so the later comparison measures
                    // only this one strike.
                    float startHealth = zombie.getHealth();
                    ZoneMarkerBlockEntity.CyclePlan plan = be.planCycle(level, worker);
                    // A null plan means the marker found no target, so performAction is never
                    // called.
                    if (plan == null) {
                        helper.fail("Guard planCycle found no hostile in-zone", markerRel);
                        return;
                    }
                    // The plan from planCycle is handed straight back with the same level and
                    // worker.
                    be.performAction(level, worker, plan);

                    // One strike must only HURT a full-health zombie — it
                    // lives, and it turns on whatever struck it.
                    if (!zombie.isAlive()) {
                        helper.fail("one Guard strike must not kill a full-health zombie", markerRel);
                        return;
                    }
                    // Health must drop strictly; equal health counts as no damage.
                    if (zombie.getHealth() >= startHealth) {
                        helper.fail("zombie took no damage from the Guard (health "
                                + zombie.getHealth() + " >= " + startHealth + ")", markerRel);
                        return;
                    }
                    // This is an identity check: the target must be this exact worker instance.
                    if (zombie.getTarget() != worker) {
                        helper.fail("Guard strike must provoke retaliation — zombie should target the worker, got "
                                + zombie.getTarget(), markerRel);
                        return;
                    }
                    // The spawned entities are removed before succeed.
                    zombie.discard();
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
        return SylenixGameTests.describe("guard");
    }
}
