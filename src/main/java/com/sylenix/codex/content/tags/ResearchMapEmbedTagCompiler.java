/*
 * Turns a ResearchMap tag into one map-embed block centred on a node id, or into one error block
 * when focus cannot be read. The focus id is not checked against the research tree here, and any
 * body written between the tags is ignored.
 */
package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.ResearchMapEmbedBlock;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagAttrs;
import com.sylenix.codex.content.parser.TagContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Compiles {@code <ResearchMap focus="modid:node_id" radius="2"/>} into a {@link
 * ResearchMapEmbedBlock} scoped to {@code radius} around {@code focus}; {@code radius}
 * defaults to 2.
 */
public final class ResearchMapEmbedTagCompiler implements CodexTagCompiler {
	public static final String TAG_NAME = "ResearchMap";

	private static final String ATTR_FOCUS = "focus";
	private static final String ATTR_RADIUS = "radius";
	private static final int DEFAULT_RADIUS = 2;

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> innerBody) {
		Optional<Identifier> focus = TagAttrs.identifier(attrs, ATTR_FOCUS);
		if (focus.isEmpty()) {
			return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_FOCUS));
		}
		// The radius is passed on without clamping, so radius="0" or a negative value reaches the
		// block unchanged; an absent radius becomes 2.
		int radius = TagAttrs.integer(attrs, ATTR_RADIUS).orElse(DEFAULT_RADIUS);
		return List.of(new ResearchMapEmbedBlock(focus.get(), radius));
	}
}
