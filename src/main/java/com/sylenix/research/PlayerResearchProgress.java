package com.sylenix.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

/**
 * Per-player research state. Persisted as an entity data attachment
 * ({@link SylenixAttachments#RESEARCH_PROGRESS}) so progress saves with
 * the player and survives death (via
 * {@code AttachmentType.builder(...).copyOnDeath()}).
 *
 * <p><b>State model:</b> each node id is mapped to a {@link NodeState} —
 * {@code LOCKED} | {@code HINTED} | {@code UNLOCKED}. Missing keys are
 * treated as {@code LOCKED} on read. {@link #unlockedView()} derives a
 * {@code Set} of the unlocked ids when a caller wants it.
 */
public final class PlayerResearchProgress {

    /**
     * Persisted shape. {@code map<id, state>} is the source of truth;
     * {@code unlocked} is an optional read-time list that migrates older
     * saves to {@code UNLOCKED} entries. Writes always go through the
     * {@code states} map; legacy keys are never echoed back out.
     */
    public static final MapCodec<PlayerResearchProgress> CODEC =
            RecordCodecBuilder.mapCodec(instance ->
                    instance.group(
                            Codec.unboundedMap(Identifier.CODEC, NodeState.CODEC)
                                    .optionalFieldOf("states", Map.of())
                                    .forGetter(p -> p.states),
                            Identifier.CODEC.listOf()
                                    .optionalFieldOf("unlocked")
                                    .forGetter(p -> Optional.empty()),
                            Codec.BOOL.optionalFieldOf("onboarded", false)
                                    .forGetter(PlayerResearchProgress::isOnboarded),
                            Codec.STRING.listOf()
                                    .optionalFieldOf("history", List.of())
                                    .forGetter(p -> List.copyOf(p.history))
                    ).apply(instance, PlayerResearchProgress::fromCodec));

    /**
     * Explicit states win over the legacy list through putIfAbsent. Example: states {a: HINTED}
     * with unlocked [a, b] loads as {a: HINTED, b: UNLOCKED}.
     */
    private static PlayerResearchProgress fromCodec(Map<Identifier, NodeState> states,
                                                    Optional<List<Identifier>> legacyUnlocked,
                                                    boolean onboarded,
                                                    List<String> history) {
        // Copies into a mutable map that keeps insertion order, since later setState and lock
        // calls modify it.
        Map<Identifier, NodeState> merged = new LinkedHashMap<>(states);
        legacyUnlocked.ifPresent(list -> {
            for (Identifier id : list) {
                merged.putIfAbsent(id, NodeState.UNLOCKED);
            }
        });
        PlayerResearchProgress p = new PlayerResearchProgress(merged);
        // Set after construction because the constructor only takes states.
        p.onboarded = onboarded;
        p.history.addAll(history);
        return p;
    }

    private final Map<Identifier, NodeState> states;

    /**
     * One-shot keys for "the player has seen this" states that aren't
     * research unlocks. Stored as opaque string keys so adding a new
     * trigger doesn't require a migration.
     *
     * <p>Persisted as a string list under the {@code history} field.
     * Saves without the field load with an empty set.
     */
    private final java.util.Set<String> history = new HashSet<>();

    /**
     * One-shot onboarding gate. Persisted under the {@code onboarded}
     * key. Saves without the field load as {@code false}.
     */
    private boolean onboarded;

    public PlayerResearchProgress() {
        this(new LinkedHashMap<>());
    }

    /**
     * Keeps the given map itself, not a copy, so it must be mutable and becomes the live state.
     */
    public PlayerResearchProgress(Map<Identifier, NodeState> states) {
        this.states = states;
        this.onboarded = false;
    }

    /**
     * Record a one-shot key. Returns {@code true} if this is the first
     * time the player has fired it (caller should run the trigger), or
     * {@code false} if the key was already present (caller should
     * short-circuit so the trigger fires at most once).
     */
    public boolean recordHistory(String key) {
        // Set.add returns false for a key already present, which gives the at-most-once rule.
        return history.add(key);
    }

    /** Whether this one-shot key has already been recorded. */
    public boolean hasHistory(String key) {
        return history.contains(key);
    }

    /** Whether any history key starts with {@code prefix}. */
    public boolean hasHistoryWithPrefix(String prefix) {
        // Linear scan over every history key.
        for (String entry : history) {
            if (entry.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnboarded() {
        return onboarded;
    }

    public void markOnboarded() {
        this.onboarded = true;
    }

    public NodeState state(Identifier id) {
        // An absent id and an explicit LOCKED entry read the same.
        return states.getOrDefault(id, NodeState.LOCKED);
    }

    public boolean isUnlocked(Identifier id) {
        return state(id) == NodeState.UNLOCKED;
    }

    public boolean isHinted(Identifier id) {
        return state(id) == NodeState.HINTED;
    }

    public boolean setState(Identifier id, NodeState newState) {
        // Also true for an absent id, since null never equals a state; setting LOCKED on an absent
        // id returns true.
        NodeState prev = states.put(id, newState);
        return prev != newState;
    }

    public boolean unlock(Identifier id) {
        return setState(id, NodeState.UNLOCKED);
    }

    public boolean lock(Identifier id) {
        // Locking removes the entry instead of storing LOCKED; true whenever an entry existed,
        // including a HINTED one.
        return states.remove(id) != null;
    }

    public void clear() {
        // Only node states are wiped; history and onboarded are kept.
        states.clear();
    }

    public Map<Identifier, NodeState> asView() {
        // Copies before wrapping, so the view does not change with later updates.
        return Collections.unmodifiableMap(new LinkedHashMap<>(states));
    }

    /** Set of the UNLOCKED node ids. Excludes HINTED nodes. */
    public Set<Identifier> unlockedView() {
        // A new set each call, in the order the ids were first stored.
        return states.entrySet().stream()
                .filter(e -> e.getValue() == NodeState.UNLOCKED)
                .map(Map.Entry::getKey)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public int size() {
        // Counts UNLOCKED entries only, not the map size; HINTED and stored LOCKED entries are
        // excluded.
        return (int) states.values().stream().filter(s -> s == NodeState.UNLOCKED).count();
    }
}
