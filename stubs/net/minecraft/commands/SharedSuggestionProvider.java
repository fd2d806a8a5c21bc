// Stand-in for the host's net.minecraft.commands.SharedSuggestionProvider, written from this project's calls.
package net.minecraft.commands;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.Identifier;

/** What a command source can suggest from, and the helpers that fill a SuggestionsBuilder. */
public interface SharedSuggestionProvider {
    default Collection<String> getOnlinePlayerNames() {
        return List.of();
    }

    /** Suggests every candidate that starts with what was typed so far (case-insensitive). */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        return suggest(List.of(candidates), builder);
    }

    /** Suggests ids whose full form or path starts with what was typed. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (Identifier id : ids) {
            String full = id.toString();
            if (full.startsWith(typed) || id.getPath().startsWith(typed)) {
                builder.suggest(full);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<Identifier> ids, SuggestionsBuilder builder) {
        return suggestResource((Iterable<Identifier>) ids::iterator, builder);
    }
}
