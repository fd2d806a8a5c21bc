/*
 * Reads typed attribute values from a tag's string map; every getter goes through string, so a
 * missing or blank value counts as absent everywhere.
 */
package com.sylenix.codex.content.parser;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Helpers for compilers to pull typed attributes out of the raw string map
 * produced by {@link TagSentinelExtractor}.
 */
public final class TagAttrs {
    private TagAttrs() {}

    public static Optional<String> string(Map<String, String> attrs, String key) {
        String v = attrs.get(key);
        // Whitespace-only values count as missing, so attr=" " gives empty just like an omitted
        // key.
        return (v == null || v.isBlank()) ? Optional.empty() : Optional.of(v);
    }

    public static String stringOrDefault(Map<String, String> attrs, String key, String def) {
        return string(attrs, key).orElse(def);
    }

    public static Optional<Identifier> identifier(Map<String, String> attrs, String key) {
        return string(attrs, key).flatMap(s -> {
            // A string Identifier.parse rejects yields empty instead of throwing.
            try { return Optional.ofNullable(Identifier.parse(s)); }
            catch (Exception ex) { return Optional.empty(); }
        });
    }

    public static Optional<Integer> integer(Map<String, String> attrs, String key) {
        return string(attrs, key).flatMap(s -> {
            // Values are not trimmed: "12" gives 12, but " 12" or "12px" gives empty.
            try { return Optional.of(Integer.parseInt(s)); }
            catch (NumberFormatException ex) { return Optional.empty(); }
        });
    }
}
