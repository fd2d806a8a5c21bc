package com.sylenix.codex.content.parser;

import com.sylenix.codex.content.CodexBlock;

import java.util.List;
import java.util.Map;

/**
 * Compiles a custom Codex tag into a list of canonical {@link CodexBlock}s.
 * Registered against a tag name; the {@link MarkdownParser} dispatches to
 * the registered compiler whenever its tag name appears in the markdown
 * source.
 */
public interface CodexTagCompiler {
    /** The tag name this compiler handles. */
    String tagName();

    /**
     * Compile the tag into canonical blocks.
     *
     * @param ctx    compile context (page id, research state, error sink)
     * @param attrs  attributes parsed from the opening tag
     * @param inner  compiled inner content of the tag; empty for self-closed or blank tags
     * @return       ordered list of blocks to emit in place of the tag
     */
    List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> inner);
}
