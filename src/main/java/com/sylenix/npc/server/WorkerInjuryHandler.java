package com.sylenix.npc.server;

import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.guard.GuardMarkerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * <p>Intercepts incoming damage to a {@link SylenixWorker}. If the
 * hit would reduce health to ≤ {@link #INJURY_THRESHOLD_HP}, the worker
 * enters {@code injured} mode for {@link #RECOVERY_TICKS} ticks instead
 * of dying.</p>
 *
 * <p>Death-by-old-age + death-by-starvation are explicitly bypassed
 * — those are end-of-life intentions, not combat.</p>
 *
 * <p>A guard marker at the worker's workstation with armor points
 * reduces the incoming amount before the injury check.</p>
 */
public final class WorkerInjuryHandler {

    public static final float INJURY_FLOOR_HP = 2.0f;
    public static final float INJURY_THRESHOLD_HP = 4.0f;
    public static final int RECOVERY_TICKS = 6000; // 5 minutes

    private WorkerInjuryHandler() {}

    public static void register(IEventBus bus) {
        bus.addListener(WorkerInjuryHandler::onIncoming);
    }

    private static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof SylenixWorker worker)) return;
        if (worker.level().isClientSide()) return;

        // Already injured — further hits pass through unchanged.
        if (worker.isInjured()) return;

        DamageSource src = event.getSource();

        // Bypass list: starvation, old age.
        if (src.is(DamageTypes.STARVE))                    return;
        if (OldAgeTicker.isDyingOfOldAge(worker)) return;
        // Damage that bypasses invulnerability (/kill, void etc.) is meant
        // to hit the entity past everything. We bypass injury for those.
        if (src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        // Guard-armor reduction. If the worker's workstation holds a
        // GuardMarkerBlockEntity carrying armor points > 0, reduce the
        // amount by armor / 25 (armor capped at 20, so at most 80 %)
        // and wear the armor by one hit.
        if (!src.is(DamageTypeTags.BYPASSES_ARMOR)) {
            BlockPos ws = worker.workstation();
            if (ws != null && worker.level().isLoaded(ws)
                    && worker.level().getBlockEntity(ws)
                            instanceof GuardMarkerBlockEntity guardPost) {
                float armor = guardPost.armorPoints();
                if (armor > 0f) {
                    event.setAmount(event.getAmount()
                            * (1f - Math.min(20f, armor) / 25f));
                    guardPost.damageArmorOnHit();
                }
            }
        }
        float postHealth = worker.getHealth() - event.getAmount();

        // Hit would not drop to the threshold → pass through cleanly
        // without setting injured.
        if (postHealth > INJURY_THRESHOLD_HP) return;

        // Hit would drop to or below the threshold → injured.
        // Clamp the damage so the worker stays at INJURY_FLOOR_HP.
        float allowed = Math.max(0f, worker.getHealth() - INJURY_FLOOR_HP);
        event.setAmount(allowed);
        worker.setInjured(RECOVERY_TICKS);
        // Drop current target so they stop chasing whatever hit them.
        worker.setTarget(null);
    }
}
