package com.sylenix.codex.content.parser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Static registry of {@link CodexTagCompiler} instances keyed by tag name.
 */
public final class TagCompilerRegistry {
    /**
     * One process-wide map shared by every MarkdownParser. Lookups are exact, with case.
     */
    public static final TagCompilerRegistry INSTANCE = new TagCompilerRegistry();

    private final Map<String, CodexTagCompiler> byName = new LinkedHashMap<>();

    private TagCompilerRegistry() {}

    /**
     * Register a compiler. Throws if a compiler for the same tag name is
     * already registered.
     */
    public void register(CodexTagCompiler compiler) {
        // A duplicate name throws IllegalStateException. This registry is separate from the inline
        // one, so the same name may appear in both.
        CodexTagCompiler existing = byName.putIfAbsent(compiler.tagName(), compiler);
        if (existing != null) {
            throw new IllegalStateException(
                    "Duplicate Codex tag compiler registration: " + compiler.tagName());
        }
    }

    public Optional<CodexTagCompiler> get(String tagName) {
        return Optional.ofNullable(byName.get(tagName));
    }
}
