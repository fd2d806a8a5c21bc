package com.sylenix.npc.server;

import com.sylenix.Config;
import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Worker old-age retirement clock.
 *
 * <p>MC-time-based, NOT HP-based. A worker who has worked for one in-game
 * year retires. One in-game week later they die of old age.</p>
 *
 * <p>The sentinel value {@link #DYING_OF_OLD_AGE} distinguishes a
 * deliberate old-age death from any other damage source, so the
 * {@code WorkerDeathHandler} can label the death {@code OLD_AGE}.</p>
 */
public final class OldAgeTicker {

    /** 8,760,000 ticks = 1 in-game year (Minecraft's default day is 24000 ticks). */
    public static final long ONE_MC_YEAR_TICKS = 8_760_000L;

    /** 168,000 ticks = 1 in-game week. */
    public static final long ONE_MC_WEEK_TICKS = 168_000L;

    /** Sentinel: worker is retired and dying of old age. */
    private static final long DYING_OF_OLD_AGE = -2L;

    private OldAgeTicker() {}

    public static void register(IEventBus bus) {
        bus.addListener(OldAgeTicker::onPostTick);
    }

    private static void onPostTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof SylenixWorker worker)) return;
        if (worker.level().isClientSide()) return;
        if (!Config.NPC_OLD_AGE_ENABLED.get()) return;

        if (!worker.isRetired()) {
            // Worker still has work-life left. Increment one tick.
            worker.incrementEmploymentTime();
            if (worker.employmentTimeTicks() >= ONE_MC_YEAR_TICKS) {
                worker.setRetirementTicks(0L);
            }
            return;
        }

        // Worker is retired — count down to death.
        if (worker.retirementTicks() == DYING_OF_OLD_AGE) return; // already dying
        worker.setRetirementTicks(worker.retirementTicks() + 1L);
        if (worker.retirementTicks() >= ONE_MC_WEEK_TICKS) {
            worker.setRetirementTicks(DYING_OF_OLD_AGE);
            // The old-age marker is set above so the death handler can read it.
            // 999 dmg guarantees death.
            if (worker.level() instanceof ServerLevel sl) {
                worker.hurtServer(sl,
                        worker.damageSources().generic(), 999f);
            }
        }
    }

    /**
     * Returns true if the worker has been pre-marked as dying of old age.
     * The death listener uses this to fill WorkerDeathEvent.cause = OLD_AGE.
     */
    public static boolean isDyingOfOldAge(SylenixWorker w) {
        return w.retirementTicks() == DYING_OF_OLD_AGE;
    }
}
