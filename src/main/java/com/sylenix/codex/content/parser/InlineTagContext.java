package com.sylenix.codex.content.parser;

import com.sylenix.research.client.ClientResearchState;

import net.minecraft.resources.Identifier;

/**
 * Compile context for {@link InlineTagCompiler}s.
 */
public record InlineTagContext(
        Identifier pageId,
        ClientResearchState researchState,
        CodexCompileErrorSink errors
) {
    /** Build an InlineTagContext from a TagContext. */
    public static InlineTagContext from(TagContext ctx) {
        // Shares the caller's error sink, so inline compilers report into the same per-page list
        // as block compilers.
        return new InlineTagContext(ctx.pageId(), ctx.researchState(), ctx.errors());
    }
}
