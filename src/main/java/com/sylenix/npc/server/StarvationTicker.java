/*
 * Runs after each server tick of a worker. While food is at or below zero, it counts ticks in the
 * worker's starvation timer and deals one point of starve damage each time the count reaches 40,
 * then restarts from zero. Any positive food clears the timer.
 */
package com.sylenix.npc.server;

import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * When {@code food == 0}, deal 1 damage every 40 ticks (2 s).
 */
public final class StarvationTicker {

    private static final int TICKS_PER_HP = 40; // 2 s @ 20 TPS

    private StarvationTicker() {}

    public static void register(IEventBus bus) {
        bus.addListener(StarvationTicker::onPostTick);
    }

    private static void onPostTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof SylenixWorker worker)) return;
        if (worker.level().isClientSide()) return;

        int food = worker.needs().food();
        if (food <= 0) {
            int t = worker.starvationTimer() + 1;
            // With the timer at 39, this tick makes 40, so damage is dealt and the timer returns
            // to 0; at 20 ticks per second that is one point every 2 seconds.
            if (t >= TICKS_PER_HP) {
                DamageSource src =
                        worker.damageSources().starve();
                if (worker.level() instanceof ServerLevel sl) {
                    worker.hurtServer(sl, src, 1f);
                }
                worker.setStarvationTimer(0);
            } else {
                worker.setStarvationTimer(t);
            }
        } else if (worker.starvationTimer() != 0) {
            worker.setStarvationTimer(0);
        }
    }
}
