package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.ItemIconBlock;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagAttrs;
import com.sylenix.codex.content.parser.TagContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Compiles {@code <ItemIcon item="modid:name" link="modid:pagepath"/>} into an {@link
 * ItemIconBlock}. {@code item} resolves against the live {@link
 * net.minecraft.core.registries.BuiltInRegistries#ITEM}; an unknown item degrades to a
 * visible error block. {@code link} is optional; the compiler just carries the page ID
 * through.
 */
public final class ItemIconTagCompiler implements CodexTagCompiler {
	/**
	 * This shares its tag name with ItemIconInlineTagCompiler, which handles the inline form and
	 * reports problems as italic text rather than error blocks.
	 */
	public static final String TAG_NAME = "ItemIcon";

	private static final String ATTR_ITEM = "item";
	private static final String ATTR_LINK = "link";

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> innerBody) {
		Optional<Identifier> id = TagAttrs.identifier(attrs, ATTR_ITEM);
		if (id.isEmpty()) {
			return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_ITEM));
		}
		Item item = BuiltInRegistries.ITEM.getValue(id.get());
		// Unknown ids resolve to air, so air is treated as not found, including an explicit
		// minecraft:air.
		if (item == null || item == Items.AIR) {
			return List.of(ctx.errors().error("<" + TAG_NAME + "> unknown item: " + id.get()));
		}
		// A link that TagAttrs cannot read is dropped silently rather than reported.
		Identifier linkPageId = TagAttrs.identifier(attrs, ATTR_LINK).orElse(null);
		return List.of(new ItemIconBlock(new ItemStack(item), linkPageId));
	}
}
