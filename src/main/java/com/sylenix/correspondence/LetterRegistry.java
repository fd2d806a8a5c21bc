package com.sylenix.correspondence;

import com.sylenix.Sylenix;
import com.sylenix.platform.event.PlatformEvents;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.IEventBus;

/**
 * Loads {@link Letter} records from {@code data/<ns>/letter/*.json}.
 *
 * <p>At apply time we re-stamp each letter's {@link Letter#id()} from the JSON file path, then build a
 * reverse-lookup map from each {@code activates} quest id to its activator letter.</p>
 *
 * <p>When a letter's {@code activates} names a quest id that is also the id of an existing letter, the
 * same-id letter wins and the {@code activates} entry is ignored with a warning.</p>
 */
public final class LetterRegistry extends SimpleJsonResourceReloadListener<Letter> {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:letter");

    public static final LetterRegistry INSTANCE = new LetterRegistry();

    /**
     * Both maps are replaced wholesale with immutable copies and never mutated. Readers therefore
     * see a whole old map or a whole new one.
     */
    private volatile Map<Identifier, Letter> byId = Map.of();
    private volatile Map<Identifier, Identifier> questIdToActivator = Map.of();

    private LetterRegistry() {
        super(Letter.BODY_CODEC, FileToIdConverter.json("letter"));
    }

    @Override
    protected void apply(Map<Identifier, Letter> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // (1) Re-stamp ids from the file path so Letter.id() matches its key.
        Map<Identifier, Letter> withIds = new HashMap<>(loaded.size());
        for (Map.Entry<Identifier, Letter> entry : loaded.entrySet()) {
            // The key comes from the file path. Stamping it here makes Letter.id() equal the key
            // whatever the JSON holds.
            withIds.put(entry.getKey(), entry.getValue().withId(entry.getKey()));
        }
        // Must be published before the activator loop, which reads byId for the same-id check.
        this.byId = Map.copyOf(withIds);

        // (2) Build questId → activatorLetterId. An existing same-id letter wins over an explicit `activates`.
        Map<Identifier, Identifier> activators = new HashMap<>();
        for (Letter letter : byId.values()) {
            if (letter.activates().isEmpty()) {
                continue;
            }
            Identifier questId = letter.activates().get();
            // A letter whose activates names its own id is not skipped; it is recorded as its own
            // activator.
            if (byId.containsKey(questId) && !letter.id().equals(questId)) {
                Sylenix.LOGGER.warn("Letter {} activates {}, but a same-id letter at {} already exists. " +
                        "Using id-equality match; remove the activates field or rename to disambiguate.",
                        letter.id(), questId, questId);
                continue;
            }
            // Iteration over an immutable map copy has no defined order. When several letters
            // claim one quest, which one wins is not tied to file order.
            Identifier previous = activators.put(questId, letter.id());
            if (previous != null && !previous.equals(letter.id())) {
                Sylenix.LOGGER.warn("Multiple letters claim to activate quest {}: {} and {}. " +
                        "Using {}; remove activates on the other.", questId, previous, letter.id(), letter.id());
            }
        }
        this.questIdToActivator = Map.copyOf(activators);

        Sylenix.LOGGER.info("Loaded {} letter(s); {} activator override(s)",
                byId.size(), questIdToActivator.size());
    }

    public static void bootstrap(IEventBus modEventBus) {
        PlatformEvents.registerDataReloadListener(LISTENER_ID, INSTANCE);
    }

    public static Optional<Letter> get(Identifier id) {
        return Optional.ofNullable(INSTANCE.byId.get(id));
    }

    public static Collection<Letter> all() {
        // A view of the map current at call time; a later reload swaps the map and leaves this
        // collection as it was.
        return INSTANCE.byId.values();
    }

    /** Resolve the activator letter id for a given quest, or empty if the quest is not letter-activated. */
    public static Optional<Identifier> activatorFor(Identifier questId) {
        // An explicit activates entry takes precedence over the implicit same-id match below.
        Identifier override = INSTANCE.questIdToActivator.get(questId);
        if (override != null) {
            return Optional.of(override);
        }
        // Implicit same-id by convention (only if a letter with this id actually exists).
        Letter sameId = INSTANCE.byId.get(questId);
        if (sameId != null && sameId.activates().isEmpty()) {
            return Optional.of(questId);
        }
        return Optional.empty();
    }

    /** Inverse: given a letter id, return the quest it activates (or may activate). */
    public static Optional<Identifier> questFor(Identifier letterId) {
        Letter letter = INSTANCE.byId.get(letterId);
        if (letter == null) {
            return Optional.empty();
        }
        if (letter.activates().isPresent()) {
            return letter.activates();
        }
        // Falls back to the letter's own id without checking that a quest with that id exists.
        return Optional.of(letterId);
    }

    public Map<Identifier, Letter> snapshot() {
        return byId;
    }
}
