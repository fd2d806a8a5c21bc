package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.DiagramBlock;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagAttrs;
import com.sylenix.codex.content.parser.TagContext;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Compiles {@code <Diagram image="path" caption="..." width="256" height="128"/>} into a
 * {@link DiagramBlock}: an image from the {@code sylenix:codex/<path>} texture, with an
 * optional caption. {@code width}/{@code height} default to 256x128 when omitted. A
 * missing {@code image} yields an error block rather than dropping the page.
 */
public final class DiagramTagCompiler implements CodexTagCompiler {
	public static final String TAG_NAME = "Diagram";

	private static final String ATTR_IMAGE = "image";
	private static final String ATTR_CAPTION = "caption";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";
	private static final int DEFAULT_W = 256;
	private static final int DEFAULT_H = 128;

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> innerBody) {
		String image = attrs.get(ATTR_IMAGE);
		// A blank value counts as missing, so image="  " gives an error block instead of a texture
		// path ending in spaces.
		if (image == null || image.isBlank()) {
			return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_IMAGE));
		}
		// The path is used as given, with no extension added. For example, image="gears/train.png"
		// becomes sylenix:codex/gears/train.png.
		Identifier texture = Identifier.fromNamespaceAndPath("sylenix", "codex/" + image);
		// This stays null when the attribute is omitted, and the block is built without a caption.
		String caption = attrs.get(ATTR_CAPTION);
		// The defaults replace only an empty result. Zero or negative sizes pass through
		// unchecked.
		int width = TagAttrs.integer(attrs, ATTR_WIDTH).orElse(DEFAULT_W);
		int height = TagAttrs.integer(attrs, ATTR_HEIGHT).orElse(DEFAULT_H);
		return List.of(new DiagramBlock(texture, caption, width, height));
	}
}
