package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.HeadingBlock;
import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.LineBreak;
import com.sylenix.codex.content.MarginNoteBlock;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compiles {@code <MarginNote title="...">text</MarginNote>} into a {@link
 * MarginNoteBlock}. The compiled body blocks are folded back into one inline body: the
 * inlines of each {@link ParagraphBlock} (and {@link HeadingBlock}) are concatenated,
 * separated by {@link LineBreak}s. Other block kinds are skipped.
 */
public final class MarginNoteTagCompiler implements CodexTagCompiler {
	public static final String TAG_NAME = "MarginNote";

	private static final String ATTR_TITLE = "title";

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> innerBody) {
		// This may be null when the attribute is omitted, and it is passed through unchanged.
		String title = attrs.get(ATTR_TITLE);
		List<Inline> body = new ArrayList<>();
		// An empty body yields a note with no inlines. Non-paragraph, non-heading blocks are
		// dropped without an error.
		for (CodexBlock b : innerBody) {
			if (b instanceof ParagraphBlock p) {
				// Breaks go only between contributions, never first. Paragraphs A and B give A,
				// LineBreak, B. An empty first paragraph adds no break.
				if (!body.isEmpty()) {
					body.add(new LineBreak());
				}
				body.addAll(p.content());
			} else if (b instanceof HeadingBlock h) {
				// Headings are folded in as plain inlines rather than dropped.
				if (!body.isEmpty()) {
					body.add(new LineBreak());
				}
				body.addAll(h.content());
			}
		}
		return List.of(new MarginNoteBlock(title, body));
	}
}
