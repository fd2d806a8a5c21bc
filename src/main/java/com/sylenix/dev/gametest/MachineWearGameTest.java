/*
 * Exercises the wear tracker of a Flour Mill block entity without ever ticking it. run first
 * checks that a fresh machine has speedFactor 1.0. It then calls onOperation 266 times and expects
 * needsService to be set and speedFactor to be below 1.0. Finally it expects service to zero the
 * wear and clear needsService. Every step runs synchronously on the one MachineWear object
 * returned by machineWear().
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A machine tracks wear per operation, runs slower once worn, and is reset
 * by servicing. Pure tracker logic; the machine is placed but never ticked.
 */
public final class MachineWearGameTest extends GameTestInstance {

    public static final MapCodec<MachineWearGameTest> CODEC =
            TestData.CODEC.xmap(MachineWearGameTest::new, t -> t.info());

    public MachineWearGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos rel = new BlockPos(0, 1, 0);
        helper.setBlock(rel, Tier2Steam.FLOUR_MILL.get());
        BlockEntity be = helper.getLevel().getBlockEntity(helper.absolutePos(rel));
        // Wear is reached through the MachineWearHolder interface, so the test fails if the mill's
        // block entity does not implement it.
        if (!(be instanceof MachineWearHolder holder)) {
            helper.fail("Flour Mill BE is not a MachineWearHolder", rel);
            return;
        }
        MachineWear w = holder.machineWear();
        // Doubles are compared with a 1e-9 tolerance rather than ==, so tiny rounding in
        // speedFactor still counts as full speed.
        if (Math.abs(w.speedFactor() - 1.0) > 1e-9) {
            helper.fail("fresh machine should run at full speed", rel);
            return;
        }

        // Run enough operations to cross the service threshold.
        for (int i = 0; i < 266; i++) w.onOperation();
        // This passes only if the service threshold is reached within 266 operations.
        if (!w.needsService()) {
            helper.fail("machine should need service after threshold ops", rel);
            return;
        }
        if (w.speedFactor() >= 1.0) {
            helper.fail("worn machine should run slower than full speed", rel);
            return;
        }
        w.service();
        if (w.wear() != 0 || w.needsService()) {
            helper.fail("service did not reset wear", rel);
            return;
        }
        helper.succeed();
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("machine_wear");
    }
}
