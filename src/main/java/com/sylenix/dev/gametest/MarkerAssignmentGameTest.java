/*
 * Checks both sides of assigning a worker to a Guard zone marker. run places the marker, spawns a
 * worker one block east and calls tryAssign. It then checks that the worker's workstation equals
 * the marker's absolute position, and that the marker's assignedWorkerName matches the worker's
 * display name string. Everything runs in one step with no idle ticks.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

/**
 * A marker names its assigned NPC. Asserts the assignment is mirrored on the
 * marker BE and the worker's workstation points back at the marker.
 */
public final class MarkerAssignmentGameTest extends GameTestInstance {

    public static final MapCodec<MarkerAssignmentGameTest> CODEC =
            TestData.CODEC.xmap(MarkerAssignmentGameTest::new, t -> t.info());

    public MarkerAssignmentGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos markerRel = new BlockPos(2, 2, 2);
        helper.setBlock(markerRel, NpcFacade.GUARD_MARKER.get());
        BlockPos markerAbs = helper.absolutePos(markerRel);
        // Any ZoneMarkerBlockEntity subtype passes here; only the shared assignment behaviour is
        // tested.
        if (!(level.getBlockEntity(markerAbs) instanceof ZoneMarkerBlockEntity be)) {
            helper.fail("zone marker BE missing", markerRel);
            return;
        }

        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), markerRel.offset(1, 0, 0));
        if (!be.tryAssign(worker)) {
            helper.fail("tryAssign returned false", markerRel);
            return;
        }
        // equals is called on markerAbs, so a null workstation yields false and a test failure
        // rather than an exception.
        if (!markerAbs.equals(worker.workstation())) {
            helper.fail("worker workstation back-edge not set to the marker", markerRel);
            return;
        }

        String name = be.assignedWorkerName();
        // Empty is checked first, so an unset name gets its own message before the mismatch
        // comparison.
        if (name.isEmpty()) {
            helper.fail("marker eyebrow stayed Unassigned after tryAssign (assignedWorkerName empty)", markerRel);
            return;
        }
        // The name is compared with the plain string of the worker's name component as it reads at
        // this moment.
        if (!name.equals(worker.getName().getString())) {
            helper.fail("marker assignedWorkerName '" + name + "' != worker name '"
                    + worker.getName().getString() + "'", markerRel);
            return;
        }
        worker.discard();
        helper.succeed();
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("marker_assignment");
    }
}
