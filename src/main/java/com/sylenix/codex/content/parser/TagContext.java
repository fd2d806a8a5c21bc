package com.sylenix.codex.content.parser;

import com.sylenix.research.client.ClientResearchState;

import net.minecraft.resources.Identifier;

/**
 * Compile-time context handed to {@link CodexTagCompiler} instances. Carries
 * the page identifier, the viewer's research union, and an error sink for
 * emitting themed in-page error blocks.
 */
public record TagContext(
        Identifier pageId,
        ClientResearchState researchState,
        CodexCompileErrorSink errors
) {}
