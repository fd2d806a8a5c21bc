package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.BlockContainer;
import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.ContainerKind;
import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.Style;
import com.sylenix.codex.content.Text;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagAttrs;
import com.sylenix.codex.content.parser.TagContext;
import com.sylenix.research.NodeState;
import com.sylenix.research.tree.ResearchNode;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Compiles {@code <ResearchGate id="modid:node_id">...</ResearchGate>}. When the named
 * node is {@link NodeState#UNLOCKED} this returns the authored body unchanged (no wrapper).
 * Otherwise it returns a single {@link BlockContainer} of kind {@link
 * ContainerKind#GATE_PLACEHOLDER} wrapping an italic hint line, translated from
 * {@code sylenix.codex.locked.body} with the node's display name as argument.
 */
public final class ResearchGateTagCompiler implements CodexTagCompiler {
	public static final String TAG_NAME = "ResearchGate";

	private static final String ATTR_ID = "id";
	private static final String KEY_LOCKED_BODY = "sylenix.codex.locked.body";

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
		// The state is read once, at compile time. Every state other than UNLOCKED, HINTED
		// included, gets the placeholder.
		if (ctx.researchState().state(id.get()) == NodeState.UNLOCKED) {
			// The authored list is returned as-is, so several body blocks appear at this position
			// with no wrapper.
			return innerBody;
		}
		return List.of(buildPlaceholder(id.get()));
	}

	/**
	 * Builds the locked-node placeholder: one italic paragraph inside a gate-placeholder container.
	 */
	private static CodexBlock buildPlaceholder(Identifier nodeId) {
		// Both translations resolve at compile time into fixed strings, so the text does not
		// follow a later language change.
		String nodeName = Component.translatable(ResearchNode.nameKey(nodeId)).getString();
		// The node's display name fills the first argument of the locked-body translation.
		String body = Component.translatable(KEY_LOCKED_BODY, nodeName).getString();
		Inline italic = new InlineStyle(Style.ITALIC, List.of(new Text(body)));
		ParagraphBlock paragraph = new ParagraphBlock(List.of(italic));
		// GATE_PLACEHOLDER lets rendering tell this apart from an ordinary container.
		return new BlockContainer(List.of(paragraph), ContainerKind.GATE_PLACEHOLDER);
	}
}
