package com.sylenix.correspondence.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Per-player dispatch flags: each flag id maps to the selected option and the
 * option's moral classification; {@code moralBalance} sums them up.
 */
public final class DispatchFlags {
    /** A dispatch option's moral classification, persisted as plain data. */
    public enum Moral {
        RIGHT, EXPEDIENT, NEUTRAL
    }

    /**
     * Values are persisted as raw strings and not checked on decode. A value ending in neither
     * ":right" nor ":expedient" counts as neutral in moralBalance.
     */
    public static final MapCodec<DispatchFlags> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.unboundedMap(Identifier.CODEC, Codec.STRING)
                    .optionalFieldOf("flags", Map.of()).forGetter(d -> d.flags))
            .apply(i, flagMap -> {
                DispatchFlags d = new DispatchFlags();
                d.flags.putAll(flagMap);
                return d;
            }));

    /** Flag id -> "optionId:moral" string. */
    private final Map<Identifier, String> flags = new LinkedHashMap<>();

    public void set(Identifier flagId, String optionId, Moral moral) {
        // Locale.ROOT keeps the suffix lowercase ASCII in every default locale, which the endsWith
        // checks rely on. For example, "opt_a:right". Setting a flag again overwrites its earlier
        // choice.
        flags.put(flagId, optionId + ":" + moral.name().toLowerCase(Locale.ROOT));
    }

    public boolean isSet(Identifier flagId) {
        return flags.containsKey(flagId);
    }

    /** The stored "optionId:moral" value for a flag, or "" when unset. */
    public String value(Identifier flagId) {
        return flags.getOrDefault(flagId, "");
    }

    /** Right-moral selections count +1, expedient -1, neutral 0. */
    public int moralBalance() {
        // Only the suffix is checked, so option ids may contain colons. Example: right, right,
        // expedient, neutral gives 2 - 1 = 1.
        int right = 0, expedient = 0;
        for (String v : flags.values()) {
            if (v.endsWith(":right")) {
                right++;
            } else if (v.endsWith(":expedient")) {
                expedient++;
            }
        }
        return right - expedient;
    }

    public Map<Identifier, String> view() {
        // This is a read-only live view; later set calls show through it.
        return Collections.unmodifiableMap(flags);
    }
}
