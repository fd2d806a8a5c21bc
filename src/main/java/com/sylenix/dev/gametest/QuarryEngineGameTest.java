package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;
import com.sylenix.npc.zone.quarry.plan.MiningPhase;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * The quarry engine against the {@link ZoneMarkerBlockEntity#planCycle} seam: a fresh quarry plans its first
 * item at the shaft top; parking states (no tool / no ladders) are reported as {@link ZoneMarkerStatus};
 * and {@code performAction} places the planned ladder AND consumes exactly one ladder from the supply slot.
 */
public final class QuarryEngineGameTest extends GameTestInstance {
    /**
     * Round-trips the test through its TestData, so the type returned by codec() can be read back
     * into a QuarryEngineGameTest.
     */
    public static final MapCodec<QuarryEngineGameTest> CODEC = TestData.CODEC.xmap(
            QuarryEngineGameTest::new, GameTestInstance::info);

    public QuarryEngineGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos markerRel = new BlockPos(2, 2, 2);
        for (int dx = 0; dx <= 4; dx++) {
            for (int dz = 0; dz <= 4; dz++) {
                // Solid stone columns from y=1 down to y=-4 under the whole 5x5 give the shaft
                // real blocks to dig through to the target depth.
                for (int dy = 1; dy >= -4; dy--) helper.setBlock(new BlockPos(dx, dy, dz), Blocks.STONE);
            }
        }
        helper.setBlock(markerRel, NpcFacade.QUARRY_MARKER.get());
        BlockPos markerAbs = helper.absolutePos(markerRel);
        if (!(level.getBlockEntity(markerAbs) instanceof QuarryMarkerBlockEntity be)) { helper.fail("Quarry BE missing", markerRel); return; }
        // The shaft top is one below the marker and two blocks in front of it (the marker faces
        // north, as a placed marker does), relative (2,1,0).
        BlockPos shaftTop = new BlockPos(markerAbs.getX(), markerAbs.getY() - 1, markerAbs.getZ() - 2);
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), new BlockPos(3, 2, 3));
        be.tryAssign(worker);
        // The target is the marker's Y minus 4. For example, a marker at 66 gives a shaft top at
        // 65 and a target of 62.
        be.setTargetY(markerAbs.getY() - 1 - 3); // three blocks below the shaft top
        be.inventory().setItem(be.toolSlotIndex(), new ItemStack(Items.IRON_PICKAXE));

        // A fresh quarry opens in DESCEND.
        if (be.miningPhase() != MiningPhase.DESCEND) {
            helper.fail("fresh quarry should start in DESCEND", markerRel); return;
        }

        // First item: dig out the shaft top.
        ZoneMarkerBlockEntity.CyclePlan start = be.planCycle(level, worker);
        // A null plan means the quarry parked, so it fails here just like a plan aimed at the
        // wrong block.
        if (start == null || !start.target().equals(shaftTop)) {
            helper.fail("first plan item should be a DIG at the shaft top " + shaftTop, markerRel); return;
        }
        // With a tool and a plannable item the quarry reports WORKING.
        if (be.status() != ZoneMarkerStatus.WORKING) {
            helper.fail("a startable quarry should report WORKING, got " + be.status(), markerRel); return;
        }

        // No tool: park with a NO_TOOL status instead of mining bare-fisted.
        be.inventory().setItem(be.toolSlotIndex(), ItemStack.EMPTY);
        // The first input slot is emptied too, so the NO_TOOL check runs with both slots bare.
        be.inventory().setItem(be.firstInputSlot(), ItemStack.EMPTY);
        if (be.planCycle(level, worker) != null || be.status() != ZoneMarkerStatus.NO_TOOL) {
            helper.fail("no tool should park with status NO_TOOL, got " + be.status(), markerRel); return;
        }
        // The pickaxe is restored so later plans fail only for the reason each step sets up.
        be.inventory().setItem(be.toolSlotIndex(), new ItemStack(Items.IRON_PICKAXE));

        // Open shaft top + no ladders: the quarry cannot proceed.
        helper.setBlock(new BlockPos(2, 1, 0), Blocks.AIR); // open the shaft top
        // The same target Y is re-applied before each planCycle, so every plan starts from an
        // identical target.
        be.setTargetY(markerAbs.getY() - 1 - 3);
        if (be.planCycle(level, worker) != null || be.status() != ZoneMarkerStatus.NEEDS_LADDERS) {
            helper.fail("open shaft + no ladders should park with NEEDS_LADDERS, got " + be.status(), markerRel); return;
        }

        // Stock the supply slot: now the shaft-top work item exists and lands as a PLACE (already open).
        be.ladderSupply().setItem(0, new ItemStack(Items.LADDER, 8));
        be.setTargetY(markerAbs.getY() - 1 - 3);
        ZoneMarkerBlockEntity.CyclePlan ladder = be.planCycle(level, worker);
        if (ladder == null || !ladder.target().equals(shaftTop)) {
            helper.fail("with ladders supplied the shaft-top item should be WORK", markerRel); return;
        }
        // The plan from the stocked state is executed directly, so the ladder placement and supply
        // use are checked without waiting on ticks.
        be.performAction(level, worker, ladder);
        if (!level.getBlockState(shaftTop).is(Blocks.LADDER)) {
            helper.fail("performAction should place a ladder at the shaft top", markerRel); return;
        }
        // The supply started at 8, so one placement must leave exactly 7.
        if (be.ladderSupply().getItem(0).getCount() != 7) {
            helper.fail("placing a ladder should consume exactly one from the supply slot", markerRel); return;
        }
        worker.discard();
        helper.succeed();
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("quarry_engine"); }
}
