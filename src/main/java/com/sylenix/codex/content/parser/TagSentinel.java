package com.sylenix.codex.content.parser;

import java.util.Map;

/**
 * A custom Codex tag extracted from raw archive markdown BEFORE CommonMark
 * parses the rest of the source. Sentinelization lets us route those
 * tags through {@link CodexTagCompiler} instances post-parse.
 *
 * <p>{@link #sentinelKey()} is the placeholder substring inserted into the
 * markdown body. {@link MarkdownParser} substitutes the compiled blocks back
 * in at AST-walk time: identifying the sentinel paragraph by exact text.
 *
 * @param sentinelKey    {@code "[[FWCTAG_<n>]]"}
 * @param tagName        tag name as written in the source
 * @param attrs          attribute strings keyed by name
 * @param rawInner       raw inner-source string (empty for self-closed)
 * @param inline         true if the tag should be sentinelized as an {@code Inline},
 *                       false if as a {@code CodexBlock}; chosen by
 *                       {@link TagSentinelExtractor} from the surrounding line state
 */
public record TagSentinel(
        String tagName,
        Map<String, String> attrs,
        String rawInner,
        String sentinelKey,
        boolean inline
) {}
