package com.sylenix.quest;

import com.sylenix.Sylenix;
import com.sylenix.quest.objective.Objective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Registry of {@link Objective} subtypes. Codec dispatch reads the {@code "type"}
 * string field to pick which sub-codec deserializes the rest of the object.
 */
public final class ObjectiveType {

    private ObjectiveType() {}

    private static final Map<String, MapCodec<? extends Objective>> BY_NAME = new HashMap<>();

    public static void register(String name, MapCodec<? extends Objective> codec) {
        // Map.put returns the previous codec, so registering the same name twice throws.
        if (BY_NAME.put(name, codec) != null) {
            throw new IllegalStateException("Duplicate objective type registration: " + name);
        }
    }

    /**
     * Dispatch codec: reads {@code "type"} first, then hands off to the registered
     * sub-codec. Encoding writes {@code "type": <name>} plus whatever the
     * sub-codec writes.
     */
    public static final Codec<Objective> CODEC =
        Codec.STRING.dispatch(
            "type",
            (Objective obj) -> nameOf(obj.codec()),
            (name) -> {
                // An unknown type warns and yields a codec whose decode fails, so the quest is not
                // built with a missing objective.
                MapCodec<? extends Objective> c = BY_NAME.get(name);
                if (c == null) {
                    Sylenix.LOGGER.warn("Unknown objective type '{}'; skipping", name);
                    return erroringCodec("Unknown objective type '" + name + "'");
                }
                return c;
            }
        );

    /** Fails decoding with a clear error rather than silently producing a broken quest. */
    private static MapCodec<Objective> erroringCodec(String message) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                // It declares no keys because it never reads any field.
                return Stream.empty();
            }

            @Override
            public <T> DataResult<Objective> decode(DynamicOps<T> ops, MapLike<T> map) {
                return DataResult.error(() -> message);
            }

            @Override
            public <T> RecordBuilder<T> encode(Objective obj, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                // Encoding through it always reports the same error.
                return prefix.withErrorsFrom(DataResult.error(() -> message));
            }
        };
    }

    private static String nameOf(MapCodec<? extends Objective> codec) {
        // Lookup is by identity, so objectives must return the exact instance that was registered.
        // One instance under two names yields whichever HashMap iterates first.
        for (Map.Entry<String, MapCodec<? extends Objective>> e : BY_NAME.entrySet()) {
            if (e.getValue() == codec) return e.getKey();
        }
        throw new IllegalStateException("Unregistered objective codec: " + codec);
    }
}
