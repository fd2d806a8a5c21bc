/*
 * Turns an inline ItemIcon tag into exactly one inline: the item id is read from the attributes,
 * checked against the live item registry, and wrapped with an optional link page id into an icon.
 * Both failure paths return italic placeholder text built here instead of going through the
 * context's error helper, so the surrounding line of text keeps flowing.
 */
package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.InlineItemIcon;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.Style;
import com.sylenix.codex.content.Text;
import com.sylenix.codex.content.parser.InlineTagCompiler;
import com.sylenix.codex.content.parser.InlineTagContext;
import com.sylenix.codex.content.parser.TagAttrs;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Inline form of {@code <ItemIcon item="..." link="..."/>}. Compiles to an {@link
 * InlineItemIcon}. A missing/unknown item degrades to an {@code InlineStyle(ITALIC,
 * [Text("<ItemIcon unknown: ...>")])} rather than throwing.
 */
public final class ItemIconInlineTagCompiler implements InlineTagCompiler {
	public static final String TAG_NAME = "ItemIcon";

	private static final String ATTR_ITEM = "item";
	private static final String ATTR_LINK = "link";

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<Inline> compile(InlineTagContext ctx, Map<String, String> attrs, List<Inline> innerInlines) {
		Optional<Identifier> id = TagAttrs.identifier(attrs, ATTR_ITEM);
		if (id.isEmpty()) {
			// The placeholder text is fixed and does not echo what was written, so an empty
			// attribute and an absent one read the same.
			return List.of(new InlineStyle(Style.ITALIC, List.of(new Text("<ItemIcon missing item=>"))));
		}
		Item item = BuiltInRegistries.ITEM.getValue(id.get());
		// Null and AIR are both treated as unknown, so an id the registry does not hold shows up
		// as "<ItemIcon unknown: modid:name>" in italics rather than as an empty icon.
		if (item == null || item == Items.AIR) {
			return List.of(new InlineStyle(Style.ITALIC,
					List.of(new Text("<ItemIcon unknown: " + id.get() + ">"))));
		}
		// The link is optional and is not checked against any page here; when it is missing, the
		// icon is built with a null link.
		Identifier linkPageId = TagAttrs.identifier(attrs, ATTR_LINK).orElse(null);
		// The icon always gets a fresh stack of the resolved item, with no count or components
		// taken from the tag.
		return List.of(new InlineItemIcon(new ItemStack(item), linkPageId));
	}
}
