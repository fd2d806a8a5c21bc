/*
 * Turns a Multiblock tag into one block that holds a pattern id and an optional controller id, or
 * into one error block when the id cannot be read. No registry lookup happens here, so the ids are
 * carried unresolved, and any body written between the tags is ignored.
 */
package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.MultiblockBlock;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagAttrs;
import com.sylenix.codex.content.parser.TagContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Compiles {@code <Multiblock id="packid:path" controller="modid:blockid"/>} into a
 * {@link MultiblockBlock}. {@code controller} is optional; only a missing or malformed
 * {@code id} is an error.
 */
public final class MultiblockTagCompiler implements CodexTagCompiler {
	public static final String TAG_NAME = "Multiblock";

	private static final String ATTR_ID = "id";
	private static final String ATTR_CONTROLLER = "controller";

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> innerBody) {
		Optional<Identifier> patternId = TagAttrs.identifier(attrs, ATTR_ID);
		if (patternId.isEmpty()) {
			return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_ID));
		}
		// An absent or unreadable controller is not an error; the block simply gets a null
		// controller id.
		Identifier controllerId = TagAttrs.identifier(attrs, ATTR_CONTROLLER).orElse(null);
		return List.of(new MultiblockBlock(patternId.get(), controllerId));
	}
}
