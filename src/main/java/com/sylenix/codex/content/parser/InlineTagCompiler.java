package com.sylenix.codex.content.parser;

import com.sylenix.codex.content.Inline;

import java.util.List;
import java.util.Map;

/**
 * Compiles an inline Codex tag into a list of canonical {@link Inline}s.
 */
public interface InlineTagCompiler {
    /** The tag name this compiler handles. */
    String tagName();

    /**
     * Compile the tag's source into canonical inlines.
     *
     * @param ctx    inline compile context (page id, research state, error sink)
     * @param attrs  attributes parsed from the tag
     * @param inner  inner content of the tag (often empty)
     * @return       ordered list of inlines to emit in place of the tag
     */
    List<Inline> compile(InlineTagContext ctx, Map<String, String> attrs, List<Inline> inner);
}
