/*
 * Runs one Hunter cull against a live cow and checks what it leaves behind. run places a Hunter
 * marker and links a spawned worker to it by absolute position. It spawns a cow nearby, waits four
 * ticks, then calls planCycle and performAction directly on the marker's block entity within one
 * step. The kill and the drop sweep are both checked right after that single performAction call,
 * so both must finish synchronously. countInOutput reads the result back from the marker's
 * inventory.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.hunter.HunterMarkerBlockEntity;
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
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Hunter convergence. A Hunter marker is assigned a Hunter; the cull targets a
 * passive animal standing in the zone:
 * <ol>
 *   <li>plan ({@link ZoneMarkerBlockEntity#planCycle}) picks the spawned cow,</li>
 *   <li>perform ({@link ZoneMarkerBlockEntity#performAction}) kills it,</li>
 *   <li>the cow's drops end up in the marker's output buffer.</li>
 * </ol>
 */
public final class HunterGameTest extends GameTestInstance {

    /**
     * Maps TestData into a new test and back out through info(), so the framework can serialise
     * and rebuild this test; codec() hands it out.
     */
    public static final MapCodec<HunterGameTest> CODEC = TestData.CODEC.xmap(HunterGameTest::new, t -> t.info());

    public HunterGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos markerRel = new BlockPos(2, 2, 2);
        helper.setBlock(markerRel, NpcFacade.HUNTER_MARKER.get());
        BlockPos markerAbs = helper.absolutePos(markerRel);
        // The pattern checks the block entity type and binds be in one step. A missing or
        // different block entity fails the test here rather than throwing later.
        if (!(level.getBlockEntity(markerAbs) instanceof HunterMarkerBlockEntity be)) {
            helper.fail("Hunter marker BE missing", markerRel);
            return;
        }
        // Radii are set before the cow spawns at offset (3, 0, 1) from the marker, a spot
        // planCycle is expected to treat as inside the zone.
        be.setRadii(new ZoneRadii(8, 8, 4, 4));

        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), markerRel.offset(1, 0, 0));
        // The worker is linked by setWorkstation with the absolute marker position, not through
        // tryAssign.
        worker.setWorkstation(markerAbs);
        Cow cow = helper.spawn(EntityType.COW, markerRel.offset(3, 0, 1));

        helper.startSequence()
            .thenIdle(4)
            .thenExecute(() -> {
                ZoneMarkerBlockEntity.CyclePlan plan = be.planCycle(level, worker);
                if (plan == null) { helper.fail("Hunter planCycle found no huntable mob in-zone", markerRel); return; }
                be.performAction(level, worker, plan);
                if (cow.isAlive()) { helper.fail("Hunter cull must kill the cow outright", markerRel); return; }

                // Count the beef that landed in the marker's output slots.
                int beef = countInOutput(be, Items.BEEF);
                if (beef < 1) {
                    helper.fail("cow drops (beef) should be swept into the marker output buffer, found " + beef, markerRel);
                    return;
                }
                // Only the worker needs removing; the cow is already dead at this point.
                worker.discard();
                helper.succeed();
            });
    }

    /**
     * Sums stack counts over the nine consecutive slots starting at firstOutputSlot, so beef split
     * across several stacks is totalled. Empty or other-item slots add nothing, which gives 0 when
     * no beef landed.
     */
    private static int countInOutput(ZoneMarkerBlockEntity be, Item item) {
        int n = 0;
        int first = be.firstOutputSlot();
        for (int i = first; i < first + 9; i++) {
            var s = be.inventory().getItem(i);
            if (!s.isEmpty() && s.is(item)) n += s.getCount();
        }
        return n;
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("hunter"); }
}
