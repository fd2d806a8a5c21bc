package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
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

/**
 * Dev-sandbox scenario: a lethal-range blow to a live worker must NOT kill it —
 * health floors at 2.0 (1 heart), it goes INJURED with a 6000-tick downtime,
 * and recovery via {@code tickInjuryRecovery} restores full health and clears
 * the injured state.
 *
 * <p>Spawns a real {@link SylenixWorker}, fires damage through
 * {@code hurtServer}, asserts the injury state, then drives recovery
 * directly by setting the remaining downtime to one tick.</p>
 */
public final class WorkerInjuryGameTest extends GameTestInstance {

    public static final MapCodec<WorkerInjuryGameTest> CODEC =
            TestData.CODEC.xmap(WorkerInjuryGameTest::new, t -> t.info());

    public WorkerInjuryGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos rel = new BlockPos(1, 2, 1);
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), rel);
        // Starting at 10 health, a 20-damage blow is lethal by plain arithmetic, so the 2.0 floor
        // must be what keeps the worker alive.
        worker.setHealth(10.0F);

        // the injury event: a 20-damage blow must not kill
        boolean applied = worker.hurtServer(level, level.damageSources().generic(), 20.0F);
        // A false return means the damage was rejected outright, so the injury checks below would
        // prove nothing.
        if (!applied) {
            helper.fail("injury damage was not applied", rel);
            return;
        }
        if (!worker.isAlive()) {
            helper.fail("worker died — injury must never kill", rel);
            return;
        }
        if (!worker.isInjured()) {
            helper.fail("worker should be INJURED after a near-lethal blow", rel);
            return;
        }
        // Tolerance avoids exact float equality.
        if (Math.abs(worker.getHealth() - 2.0F) > 0.0001) {
            helper.fail("health should floor at 2.0, got " + worker.getHealth(), rel);
            return;
        }
        // 6000 ticks is five minutes at 20 ticks per second.
        if (worker.injuryTicks() != 6000) {
            helper.fail("downtime should be 6000 ticks, got " + worker.injuryTicks(), rel);
            return;
        }

        // recovery: set 1 tick of downtime left, tick it to zero, then tick once more
        worker.setInjured(1);
        boolean recovered = worker.tickInjuryRecovery();  // 1 -> 0: recovered
        // Its result is ignored. The checks below show that ticking an already recovered worker
        // neither re-injures it nor changes its health.
        worker.tickInjuryRecovery();                      // extra tick after recovery
        // This is the value from the 1 -> 0 call, not from the extra tick.
        if (!recovered) {
            helper.fail("tickInjuryRecovery should report recovery on the zero tick", rel);
            return;
        }
        if (worker.isInjured()) {
            helper.fail("worker should no longer be injured after recovery", rel);
            return;
        }
        // Recovery must restore health to the maximum, not leave it at the 2.0 floor.
        if (Math.abs(worker.getHealth() - worker.getMaxHealth()) > 0.0001) {
            helper.fail("recovered worker should be at full health, got " + worker.getHealth(), rel);
            return;
        }

        // Removes the spawned worker before reporting success.
        worker.discard();
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("worker_injury");
    }
}
