/*
 * Shows the body of a ResearchHint tag only while the named research node is in the HINTED state
 * and otherwise puts an empty block in its place. The state is read from the context at compile
 * time, so the result holds only for that compile.
 */
package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.EmptyBlock;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagAttrs;
import com.sylenix.codex.content.parser.TagContext;
import com.sylenix.research.NodeState;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Compiles {@code <ResearchHint id="modid:node_id">...</ResearchHint>} into the authored
 * body itself when the named node is exactly {@link NodeState#HINTED}, otherwise into an
 * empty block.
 */
public final class ResearchHintTagCompiler implements CodexTagCompiler {
	public static final String TAG_NAME = "ResearchHint";

	private static final String ATTR_ID = "id";

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> innerBody) {
		Optional<Identifier> id = TagAttrs.identifier(attrs, ATTR_ID);
		if (id.isEmpty()) {
			return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_ID));
		}
		// Only HINTED passes, so an UNLOCKED node also hides the hint, and the hint disappears
		// once the research is done.
		if (ctx.researchState().state(id.get()) == NodeState.HINTED) {
			return innerBody;
		}
		// The shared empty instance stands in for the body, so the caller still gets a one-element
		// list.
		return List.of(EmptyBlock.INSTANCE);
	}
}
