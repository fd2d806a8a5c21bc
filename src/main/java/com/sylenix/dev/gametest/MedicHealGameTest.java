package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.infirmary.InfirmaryHeal;
import com.sylenix.npc.zone.infirmary.InfirmaryMarkerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/**
 * Medic convergence — an Infirmary marker is assigned a Medic; an injured Worker stands in
 * the ward's radius:
 * <ol>
 *   <li>plan ({@link ZoneMarkerBlockEntity#planCycle}) finds no work while everyone is whole,</li>
 *   <li>plan targets the injured Worker, and perform ({@link ZoneMarkerBlockEntity#performAction})
 *       consumes the Bandage and the patient's injury-recovery clock drops by the Medic's
 *       per-Bandage heal,</li>
 *   <li>with the supply slot now empty the pass reports {@link ZoneMarkerStatus#NO_SUPPLIES}
 *       and the recovery clock is untouched,</li>
 *   <li>the supply-slot policy holds — the UP face exposes the slot, accepts a Bandage and
 *       refuses a non-Bandage, extraction ({@code canTakeItemThroughFace}) is refused, and a
 *       Hopper above the marker feeds the slot.</li>
 * </ol>
 */
public final class MedicHealGameTest extends GameTestInstance {

    /**
     * Only the TestData is round-tripped; the test keeps no other state.
     */
    public static final MapCodec<MedicHealGameTest> CODEC = TestData.CODEC.xmap(MedicHealGameTest::new, t -> t.info());

    public MedicHealGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos markerRel = new BlockPos(2, 2, 2);
        helper.setBlock(markerRel, NpcFacade.INFIRMARY_MARKER.get());
        BlockPos markerAbs = helper.absolutePos(markerRel);
        if (!(level.getBlockEntity(markerAbs) instanceof InfirmaryMarkerBlockEntity be)) {
            helper.fail("Infirmary marker BE missing", markerRel);
            return;
        }
        // The patient spawns at offset (2, 0, 1) from the marker and must fall inside these radii
        // to be found by planCycle.
        be.setRadii(new ZoneRadii(8, 8, 4, 4));

        // The medic is bound by setting its workstation directly instead of going through
        // tryAssign.
        SylenixWorker medic = helper.spawn(NpcFacade.WORKER.get(), markerRel.offset(1, 0, 0));
        medic.setWorkstation(markerAbs);
        SylenixWorker patient = helper.spawn(NpcFacade.WORKER.get(), markerRel.offset(2, 0, 1));

        helper.startSequence()
            .thenIdle(4)
            .thenExecute(() -> {
                // Everyone whole: the pass finds no work.
                if (be.planCycle(level, medic) != null) {
                    helper.fail("planCycle must return null with no injured worker in-zone", markerRel);
                    return;
                }

                // The injury is set only after the null check, so the first pass sees everyone
                // whole.
                patient.setInjured(6000); // fresh wound
                // The Bandage goes into the first input slot, which is the supply slot the heal
                // draws from.
                be.inventory().setItem(be.firstInputSlot(), new ItemStack(NpcFacade.BANDAGE.get()));

                ZoneMarkerBlockEntity.CyclePlan plan = be.planCycle(level, medic);
                if (plan == null) { helper.fail("planCycle found no injured worker after setInjured", markerRel); return; }
                // The clock is read after planning and before performing, so the comparison
                // measures only the perform step. The expected drop depends on the medic's worker
                // class.
                int before = patient.injuryTicks();
                int expected = InfirmaryHeal.healPerBandage(medic.workerClass());
                be.performAction(level, medic, plan);

                if (!be.inventory().getItem(be.firstInputSlot()).isEmpty()) {
                    helper.fail("Bandage was not consumed by the heal", markerRel); return;
                }
                // The drop must equal healPerBandage exactly. Any extra or partial heal fails.
                if (patient.injuryTicks() != before - expected) {
                    helper.fail("injuryTicks should drop by " + expected
                            + " (was " + before + ", now " + patient.injuryTicks() + ")", markerRel); return;
                }

                // Dry pass: still injured, but no Bandage → NO_SUPPLIES, clock untouched.
                int ticksBeforeDry = patient.injuryTicks();
                ZoneMarkerBlockEntity.CyclePlan dryPlan = be.planCycle(level, medic);
                // One Bandage must not fully heal the patient, or this second pass has no target.
                if (dryPlan == null) { helper.fail("patient still injured, planCycle should still target it", markerRel); return; }
                be.performAction(level, medic, dryPlan);
                // Performing with an empty supply slot must report NO_SUPPLIES rather than heal.
                if (be.status() != ZoneMarkerStatus.NO_SUPPLIES) {
                    helper.fail("status should be NO_SUPPLIES with an empty Bandage buffer, got " + be.status(), markerRel); return;
                }
                if (patient.injuryTicks() != ticksBeforeDry) {
                    helper.fail("injuryTicks must not change when no Bandage is available", markerRel); return;
                }

                // Supply-slot policy: open from a face, Bandage-only, automation-fill-only.
                if (!contains(be.getSlotsForFace(Direction.UP), be.firstInputSlot())) {
                    helper.fail("getSlotsForFace(UP) must expose the Bandage supply slot", markerRel); return;
                }
                if (!be.canPlaceItemThroughFace(be.firstInputSlot(), new ItemStack(NpcFacade.BANDAGE.get()), Direction.UP)) {
                    helper.fail("a Bandage must be insertable into the supply slot via a face", markerRel); return;
                }
                if (be.canPlaceItemThroughFace(be.firstInputSlot(), new ItemStack(Items.STICK), Direction.UP)) {
                    helper.fail("a non-Bandage must NOT be insertable into the supply slot", markerRel); return;
                }
                // Extraction is checked from the DOWN face. The supply slot must never release a
                // Bandage.
                if (be.canTakeItemThroughFace(be.firstInputSlot(), new ItemStack(NpcFacade.BANDAGE.get()), Direction.DOWN)) {
                    helper.fail("the ward must never auto-extract Bandages", markerRel); return;
                }

                // Automation reach: a Hopper above the marker feeds the supply slot over time.
                helper.setBlock(markerRel.above(), Blocks.HOPPER);
                var hopperBe = level.getBlockEntity(helper.absolutePos(markerRel.above()));
                if (!(hopperBe instanceof HopperBlockEntity hopper)) {
                    helper.fail("hopper BE missing above the marker", markerRel); return;
                }
                // The hopper holds one Bandage in its first slot. Over the following 20 idle ticks
                // it pushes that Bandage down into the marker.
                hopper.setItem(0, new ItemStack(NpcFacade.BANDAGE.get()));
            })
            .thenIdle(20)
            .thenExecute(() -> {
                // After the 20 ticks the supply slot must hold something, which can only have come
                // from the hopper.
                if (be.inventory().getItem(be.firstInputSlot()).isEmpty()) {
                    helper.fail("hopper did not feed the Bandage supply slot", markerRel); return;
                }
                patient.discard();
                medic.discard();
                helper.succeed();
            });
    }

    /**
     * Linear search over the face's slot array; an empty array returns false.
     */
    private static boolean contains(int[] arr, int v) {
        for (int x : arr) if (x == v) return true;
        return false;
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("medic_heal"); }
}
