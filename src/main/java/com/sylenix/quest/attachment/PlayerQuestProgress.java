/*
 * Holds one player's quest progress: a state per quest, per-objective int counters, pinned quests,
 * last-advanced and completion ticks, and the tokens seen per quest. CODEC saves the six stored
 * collections under optional keys. fromCodec and the private getters convert between int arrays or
 * sets and the lists the codec uses. activeQuests and readyToSendQuests are unsaved indexes over
 * states; the constructor rebuilds them and setState keeps them in step, so states should change
 * only through setState or clear.
 */
package com.sylenix.quest.attachment;

import com.sylenix.quest.QuestState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class PlayerQuestProgress {

    /**
     * Every key is optional and decodes to an empty collection when missing. Pinned is written
     * from a HashSet, so its list order is arbitrary.
     */
    public static final MapCodec<PlayerQuestProgress> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.unboundedMap(Identifier.CODEC, QuestState.CODEC)
                    .optionalFieldOf("states", Map.of())
                    .forGetter(p -> p.states),
            Codec.unboundedMap(Identifier.CODEC, Codec.INT.listOf())
                    .optionalFieldOf("counters", Map.of())
                    .forGetter(PlayerQuestProgress::countersAsBoxedMap),
            Identifier.CODEC.listOf()
                    .optionalFieldOf("pinned", List.of())
                    .forGetter(p -> List.copyOf(p.pinned)),
            Codec.unboundedMap(Identifier.CODEC, Codec.LONG)
                    .optionalFieldOf("last_advanced_tick", Map.of())
                    .forGetter(p -> p.lastAdvancedTickByQuest),
            Codec.unboundedMap(Identifier.CODEC, Identifier.CODEC.listOf())
                    .optionalFieldOf("seen_tokens", Map.of())
                    .forGetter(PlayerQuestProgress::seenTokensAsListMap),
            Codec.unboundedMap(Identifier.CODEC, Codec.LONG)
                    .optionalFieldOf("completion_tick", Map.of())
                    .forGetter(p -> p.completionTickByQuest)
    ).apply(instance, PlayerQuestProgress::fromCodec));

    /**
     * Decoded collections may be immutable, for example the Map.of() defaults, so each one is
     * copied into a mutable collection before use. Counter lists are unboxed, so [3, 0] becomes
     * int[]{3, 0}, and token lists become LinkedHashSets, which drops duplicates.
     */
    private static PlayerQuestProgress fromCodec(
            Map<Identifier, QuestState> states,
            Map<Identifier, List<Integer>> boxedCounters,
            List<Identifier> pinned,
            Map<Identifier, Long> lastAdvancedTick,
            Map<Identifier, List<Identifier>> seenTokens,
            Map<Identifier, Long> completionTick
    ) {
        Map<Identifier, int[]> counters = new LinkedHashMap<>();
        for (Map.Entry<Identifier, List<Integer>> e : boxedCounters.entrySet()) {
            int[] arr = new int[e.getValue().size()];
            for (int i = 0; i < arr.length; i++) arr[i] = e.getValue().get(i);
            counters.put(e.getKey(), arr);
        }
        Map<Identifier, Set<Identifier>> seen = new LinkedHashMap<>();
        seenTokens.forEach((quest, tokens) -> seen.put(quest, new LinkedHashSet<>(tokens)));
        return new PlayerQuestProgress(new LinkedHashMap<>(states), counters, new HashSet<>(pinned),
                new LinkedHashMap<>(lastAdvancedTick), seen, new LinkedHashMap<>(completionTick));
    }

    private final Map<Identifier, QuestState> states;
    private final Map<Identifier, int[]> counters;
    private final Set<Identifier> pinned;
    /**
     * Derived from states and never serialized: these two sets hold the ids whose state is ACTIVE
     * or READY_TO_SEND.
     */
    private final Set<Identifier> activeQuests;
    private final Set<Identifier> readyToSendQuests;
    private final Map<Identifier, Long> lastAdvancedTickByQuest;
    private final Map<Identifier, Set<Identifier>> seenTokensByQuest;
    private final Map<Identifier, Long> completionTickByQuest;

    public PlayerQuestProgress() {
        this(new LinkedHashMap<>(), new LinkedHashMap<>(), new HashSet<>(), new LinkedHashMap<>(),
                new LinkedHashMap<>(), new LinkedHashMap<>());
    }

    /**
     * The shorter constructors fill each missing collection with an empty LinkedHashMap.
     */
    public PlayerQuestProgress(Map<Identifier, QuestState> states, Map<Identifier, int[]> counters, Set<Identifier> pinned) {
        this(states, counters, pinned, new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
    }

    public PlayerQuestProgress(Map<Identifier, QuestState> states, Map<Identifier, int[]> counters,
                               Set<Identifier> pinned, Map<Identifier, Long> lastAdvancedTickByQuest) {
        this(states, counters, pinned, lastAdvancedTickByQuest, new LinkedHashMap<>(), new LinkedHashMap<>());
    }

    public PlayerQuestProgress(Map<Identifier, QuestState> states, Map<Identifier, int[]> counters,
                               Set<Identifier> pinned, Map<Identifier, Long> lastAdvancedTickByQuest,
                               Map<Identifier, Set<Identifier>> seenTokensByQuest) {
        this(states, counters, pinned, lastAdvancedTickByQuest, seenTokensByQuest, new LinkedHashMap<>());
    }

    /**
     * Stores the given collections by reference, not by copy, so they must be mutable for
     * setState, clear and the counter methods to work. It then scans states once to fill the two
     * index sets.
     */
    public PlayerQuestProgress(Map<Identifier, QuestState> states, Map<Identifier, int[]> counters,
                               Set<Identifier> pinned, Map<Identifier, Long> lastAdvancedTickByQuest,
                               Map<Identifier, Set<Identifier>> seenTokensByQuest,
                               Map<Identifier, Long> completionTickByQuest) {
        this.states = states;
        this.counters = counters;
        this.pinned = pinned;
        this.lastAdvancedTickByQuest = lastAdvancedTickByQuest;
        this.seenTokensByQuest = seenTokensByQuest;
        this.completionTickByQuest = completionTickByQuest;
        this.activeQuests = new LinkedHashSet<>();
        this.readyToSendQuests = new LinkedHashSet<>();
        states.forEach((id, st) -> {
            if (st == QuestState.ACTIVE) activeQuests.add(id);
            else if (st == QuestState.READY_TO_SEND) readyToSendQuests.add(id);
        });
    }

    /**
     * Returns 0 when no completion has been recorded for the quest.
     */
    public long completionTick(Identifier questId) {
        Long v = completionTickByQuest.get(questId); return v == null ? 0L : v;
    }

    public void markCompleted(Identifier questId, long tick) {
        completionTickByQuest.put(questId, tick);
    }

    /**
     * Quests with no entry read as LOCKED, and this read does not store anything.
     */
    public QuestState state(Identifier questId) {
        return states.getOrDefault(questId, QuestState.LOCKED);
    }

    /**
     * Returns true only when the state actually changes; prev is null for a new id. For example,
     * moving from ACTIVE to COMPLETE removes the id from activeQuests, adds it to neither index
     * and returns true.
     */
    public boolean setState(Identifier questId, QuestState newState) {
        QuestState prev = states.put(questId, newState);
        if (prev == newState) return false;
        if (prev == QuestState.ACTIVE) activeQuests.remove(questId);
        else if (prev == QuestState.READY_TO_SEND) readyToSendQuests.remove(questId);
        if (newState == QuestState.ACTIVE) activeQuests.add(questId);
        else if (newState == QuestState.READY_TO_SEND) readyToSendQuests.add(questId);
        return true;
    }

    /**
     * Also empties the derived index sets, so they stay consistent with the empty states map.
     */
    public void clear() {
        states.clear();
        counters.clear();
        pinned.clear();
        activeQuests.clear();
        readyToSendQuests.clear();
        lastAdvancedTickByQuest.clear();
        seenTokensByQuest.clear();
        completionTickByQuest.clear();
    }

    /**
     * Reads 0 when the quest has no counters or the index is out of range.
     */
    public int counter(Identifier questId, int objectiveIndex) {
        int[] arr = counters.get(questId);
        if (arr == null || objectiveIndex < 0 || objectiveIndex >= arr.length) return 0;
        return arr[objectiveIndex];
    }

    /**
     * First resizes the quest's array to objectiveCount, keeping the leading entries: growing pads
     * with zeros and shrinking drops the tail. The sum is capped at target from above only, so a
     * negative delta can go below zero. Example: [2] with objectiveCount 3, index 1, delta 5 and
     * target 4 becomes [2, 4, 0] and returns 4. An out-of-range index returns 0 but keeps the
     * resize.
     */
    public int increment(Identifier questId, int objectiveIndex, int delta, int target, int objectiveCount) {
        int[] arr = counters.get(questId);
        if (arr == null || arr.length != objectiveCount) {
            int[] fresh = new int[objectiveCount];
            if (arr != null) System.arraycopy(arr, 0, fresh, 0, Math.min(arr.length, fresh.length));
            arr = fresh;
            counters.put(questId, arr);
        }
        if (objectiveIndex < 0 || objectiveIndex >= arr.length) return 0;
        int updated = Math.min(target, arr[objectiveIndex] + delta);
        arr[objectiveIndex] = updated;
        return updated;
    }

    /**
     * Uses the same resizing as increment, then clamps the value into 0..target. For example,
     * value -3 is stored as 0, and value 9 with target 5 is stored as 5.
     */
    public int setCounter(Identifier questId, int objectiveIndex, int value, int target, int objectiveCount) {
        int[] arr = counters.get(questId);
        if (arr == null || arr.length != objectiveCount) {
            int[] fresh = new int[objectiveCount];
            if (arr != null) System.arraycopy(arr, 0, fresh, 0, Math.min(arr.length, fresh.length));
            arr = fresh;
            counters.put(questId, arr);
        }
        if (objectiveIndex < 0 || objectiveIndex >= arr.length) return 0;
        int clamped = Math.min(target, Math.max(0, value));
        arr[objectiveIndex] = clamped;
        return clamped;
    }

    /**
     * Returns a clone so callers cannot change stored counters, and an empty array when the quest
     * has none.
     */
    public int[] countersCopy(Identifier questId) {
        int[] arr = counters.get(questId);
        return arr == null ? new int[0] : arr.clone();
    }

    /**
     * Also forgets the seen tokens, so after a reset the same tokens count again.
     */
    public void clearCounters(Identifier questId) {
        counters.remove(questId);
        seenTokensByQuest.remove(questId);
    }

    /**
     * True only the first time a token is recorded for a quest; repeats return false.
     */
    public boolean markTokenSeen(Identifier questId, Identifier token) {
        return seenTokensByQuest.computeIfAbsent(questId, k -> new LinkedHashSet<>()).add(token);
    }

    /**
     * Empty token sets are left out of the saved data.
     */
    private Map<Identifier, List<Identifier>> seenTokensAsListMap() {
        Map<Identifier, List<Identifier>> out = new HashMap<>();
        seenTokensByQuest.forEach((quest, tokens) -> {
            if (!tokens.isEmpty()) out.put(quest, List.copyOf(tokens));
        });
        return out;
    }

    public boolean isPinned(Identifier questId) { return pinned.contains(questId); }

    public void setPinned(Identifier questId, boolean pin) {
        if (pin) pinned.add(questId); else pinned.remove(questId);
    }

    /**
     * statesView is a snapshot copy. activeView and readyToSendView are read-only live views that
     * reflect later setState calls.
     */
    public Map<Identifier, QuestState> statesView() { return Collections.unmodifiableMap(new LinkedHashMap<>(states)); }
    public Set<Identifier> activeView() { return Collections.unmodifiableSet(activeQuests); }
    public Set<Identifier> readyToSendView() { return Collections.unmodifiableSet(readyToSendQuests); }

    /**
     * Clones each array, so neither the map nor its arrays can alter stored counters.
     */
    public Map<Identifier, int[]> countersView() {
        Map<Identifier, int[]> copy = new LinkedHashMap<>();
        counters.forEach((k, v) -> copy.put(k, v.clone()));
        return Collections.unmodifiableMap(copy);
    }

    public Set<Identifier> pinnedView() { return Collections.unmodifiableSet(new HashSet<>(pinned)); }

    public void markAdvanced(Identifier questId, long tick) {
        lastAdvancedTickByQuest.put(questId, tick);
    }

    /**
     * Returns 0 when the quest has never been marked advanced.
     */
    public long lastAdvancedTick(Identifier questId) {
        Long v = lastAdvancedTickByQuest.get(questId);
        return v == null ? 0L : v;
    }

    public Map<Identifier, Long> lastAdvancedTickView() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(lastAdvancedTickByQuest));
    }

    public Map<Identifier, Long> completionTickView() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(completionTickByQuest));
    }

    /**
     * Boxes each int array into a list for the codec's Codec.INT.listOf().
     */
    private Map<Identifier, List<Integer>> countersAsBoxedMap() {
        Map<Identifier, List<Integer>> boxed = new HashMap<>();
        counters.forEach((id, arr) -> boxed.put(id, Arrays.stream(arr).boxed().toList()));
        return boxed;
    }
}
