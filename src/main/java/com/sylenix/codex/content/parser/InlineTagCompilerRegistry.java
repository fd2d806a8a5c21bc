/*
 * Keeps one shared map from tag name to inline compiler, which MarkdownParser queries when an
 * inline sentinel turns up in paragraph text.
 */
package com.sylenix.codex.content.parser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Static registry of {@link InlineTagCompiler} instances keyed by tag name.
 * Mirrors {@link TagCompilerRegistry} but dispatches to inline-position
 * compilers.
 */
public final class InlineTagCompilerRegistry {
    public static final InlineTagCompilerRegistry INSTANCE = new InlineTagCompilerRegistry();

    private final Map<String, InlineTagCompiler> byName = new LinkedHashMap<>();

    private InlineTagCompilerRegistry() {}

    public void register(InlineTagCompiler compiler) {
        // putIfAbsent leaves the first registration in place; a non-null return means the name was
        // already taken, so the second registration throws.
        InlineTagCompiler existing = byName.putIfAbsent(compiler.tagName(), compiler);
        if (existing != null) {
            throw new IllegalStateException(
                    "Duplicate Codex inline tag compiler registration: " + compiler.tagName());
        }
    }

    public Optional<InlineTagCompiler> get(String tagName) {
        return Optional.ofNullable(byName.get(tagName));
    }
}
