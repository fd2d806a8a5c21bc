package com.sylenix.codex.content.parser;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.Style;
import com.sylenix.codex.content.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-compile error accumulator passed to every {@link CodexTagCompiler}.
 * Compilers may emit themed error blocks into the page they are compiling
 * without throwing - the page still renders, with the offending tag replaced
 * by an in-page error block.
 */
public final class CodexCompileErrorSink {
    /**
     * Every emitted block is also recorded here as well as returned, so a caller that places the
     * returned block in the page and also reads errors() will see the same block twice.
     */
    private final List<CodexBlock> errorBlocks = new ArrayList<>();

    /** Emit a themed error paragraph with the given message. */
    public CodexBlock error(String message) {
        // The prefix and the message are both bold, so the whole error stands out from the normal
        // page text.
        ParagraphBlock block = new ParagraphBlock(List.of(
                new InlineStyle(Style.BOLD, List.of(
                        new Text("[Codex Error] "),
                        new Text(message)))));
        errorBlocks.add(block);
        return block;
    }

    /** Emit an error for a missing required attribute. */
    public CodexBlock missingAttr(String tagName, String attrName) {
        // For example, tagName "Recipe" and attrName "id" give "<Recipe> missing required
        // attribute 'id'".
        return error("<" + tagName + "> missing required attribute '" + attrName + "'");
    }

    /** Emit an error for a tag name no compiler is registered for. */
    public CodexBlock unknownTag(String tagName) {
        return error("Unknown tag: <" + tagName + ">");
    }

    /** Returns the accumulated error blocks for inclusion in the document. */
    public List<CodexBlock> errors() { return Collections.unmodifiableList(new ArrayList<>(errorBlocks)); }
}
