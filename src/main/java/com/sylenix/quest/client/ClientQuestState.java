/*
 * Holds the client's copy of quest data from server sync payloads and serves it to screens and
 * HUDs. handleSync queues apply onto the client thread; apply swaps every snapshot field for a
 * fresh unmodifiable copy, bumps the revision counter, then diffs the new payload against the
 * previous states and counters to start QuestUiAnimator animations and play UI sounds. Readers see
 * whole maps through volatile fields, and unknown ids fall back to LOCKED, an empty counter array
 * or tick 0.
 */
package com.sylenix.quest.client;

import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestState;
import com.sylenix.quest.network.SyncQuestStatePayload;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientQuestState {

    private ClientQuestState() {}

    private static volatile Map<Identifier, Quest>      quests    = Map.of();
    private static volatile Map<Identifier, QuestState> states    = Map.of();
    private static volatile Map<Identifier, int[]>      counters  = Map.of();
    private static volatile Set<Identifier>             pinned    = Set.of();
    private static volatile Map<Identifier, Long>       lastAdvancedTick = Map.of();
    private static volatile Map<Identifier, Long>       completionTick   = Map.of();
    /**
     * Incremented once per applied sync, so a reader can compare revision() with a stored value to
     * see whether anything was replaced.
     */
    private static final    AtomicLong                  REVISION          = new AtomicLong();

    /**
     * Network handling may run off the client thread, so the update is queued with enqueueWork
     * rather than applied here.
     */
    public static void handleSync(SyncQuestStatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> apply(payload));
    }

    private static void apply(SyncQuestStatePayload payload) {
        // Snapshot prior state for animation triggering before overwriting.
        Map<Identifier, QuestState> oldStates   = states;
        Map<Identifier, int[]>      oldCounters = counters;

        quests           = Map.copyOf(payload.quests());
        states           = Map.copyOf(payload.states());
        Map<Identifier, int[]> counterCopy = new LinkedHashMap<>();
        // Each counter array is cloned so later changes to the payload's arrays cannot reach the
        // stored snapshot.
        payload.counters().forEach((id, arr) -> counterCopy.put(id, arr.clone()));
        counters         = Collections.unmodifiableMap(counterCopy);
        pinned           = Collections.unmodifiableSet(new LinkedHashSet<>(payload.pinned()));
        lastAdvancedTick = Map.copyOf(payload.lastAdvancedTick());
        completionTick   = Map.copyOf(payload.completionTick());
        REVISION.incrementAndGet();

        // Post-apply: announce deltas (animation triggers + sound). Skip on the
        // very first sync to avoid replaying states for every pre-existing quest.
        announceDeltas(oldStates, oldCounters, payload);
    }

    private static void announceDeltas(Map<Identifier, QuestState> oldStates,
                                      Map<Identifier, int[]> oldCounters,
                                      SyncQuestStatePayload payload) {
        // An empty previous state map is treated as the first sync, so nothing is announced even
        // if the payload changes many quests.
        boolean firstSync = oldStates.isEmpty();
        if (firstSync) return;

        // Per-quest state transitions.
        for (Map.Entry<Identifier, QuestState> e : payload.states().entrySet()) {
            Identifier id = e.getKey();
            QuestState newSt = e.getValue();
            // A quest absent from the previous snapshot counts as LOCKED, so a new quest arriving
            // as ACTIVE or COMPLETE still triggers its animation.
            QuestState oldSt = oldStates.getOrDefault(id, QuestState.LOCKED);
            if (oldSt == newSt) continue;
            if (newSt == QuestState.ACTIVE) {
                QuestUiAnimator.ACTIVE.onAccept(id);
                playSound(SoundEvents.UI_TOAST_IN, 0.5F, 1.0F);
            } else if (newSt == QuestState.COMPLETE) {
                QuestUiAnimator.ACTIVE.onComplete(id);
                playSound(SoundEvents.PLAYER_LEVELUP, 0.4F, 1.2F);
            } else if (oldSt == QuestState.ACTIVE && newSt == QuestState.AVAILABLE) {
                playSoundFromHolder(SoundEvents.UI_BUTTON_CLICK, 0.3F, 0.8F);
            }
        }

        // Per-objective increments.
        for (Map.Entry<Identifier, int[]> e : payload.counters().entrySet()) {
            Identifier id = e.getKey();
            int[] newArr = e.getValue();
            int[] oldArr = oldCounters.get(id);
            // Progress is compared only when the same quest had an array of equal length before; a
            // new quest or a changed objective count is skipped.
            if (oldArr == null || oldArr.length != newArr.length) continue;
            int newTotal = 0;
            int oldTotal = 0;
            for (int i = 0; i < newArr.length; i++) {
                newTotal += newArr[i];
                oldTotal += oldArr[i];
            }
            if (newTotal > oldTotal) {
                QuestUiAnimator.ACTIVE.onObjectiveTick(id);
                // Pitch rises 0.05 per counted step and caps at 1.5, so a gain of 4 gives 1.2 and
                // a gain of 10 or more gives 1.5.
                float pitch = Math.min(1.5F, 1.0F + (newTotal - oldTotal) * 0.05F);
                playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.3F, pitch);
            }
        }
    }

    private static void playSound(SoundEvent ev, float vol, float pitch) {
        // Sounds are skipped while no player exists, such as outside a world.
        if (Minecraft.getInstance().player == null) return;
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance
                .forUI(ev, pitch, vol));
    }

    private static void playSoundFromHolder(Holder<SoundEvent> holder,
                                            float vol, float pitch) {
        if (Minecraft.getInstance().player == null) return;
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance
                .forUI(holder.value(), pitch, vol));
    }

    // ------------------------------------------------------------------
    // Public read API for screens / HUDs.
    // ------------------------------------------------------------------

    public static long revision() { return REVISION.get(); }

    public static Collection<Quest> allQuests() { return quests.values(); }

    public static Optional<Quest> quest(Identifier id) {
        return Optional.ofNullable(quests.get(id));
    }

    public static QuestState state(Identifier id) {
        return states.getOrDefault(id, QuestState.LOCKED);
    }

    /**
     * Returns a clone so callers cannot mutate the shared snapshot, and an empty array when the
     * quest has no counters.
     */
    public static int[] counters(Identifier id) {
        int[] arr = counters.get(id);
        return arr == null ? new int[0] : arr.clone();
    }

    public static Set<Identifier> pinned() { return pinned; }

    public static long lastAdvancedTick(Identifier id) {
        Long v = lastAdvancedTick.get(id);
        return v == null ? 0L : v;
    }

    public static long completionTick(Identifier id) {
        Long v = completionTick.get(id);
        return v == null ? 0L : v;
    }

    public static List<Quest> questsInState(QuestState target) {
        return quests.values().stream()
            .filter(q -> state(q.id()) == target)
            .toList();
    }

    public static List<Quest> questsInProgress() {
        return quests.values().stream()
            .filter(q -> state(q.id()).isInProgress())
            .toList();
    }
}
