package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.Link;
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
 * Inline form of {@code <Recipe item="..." link="..."/>} (or {@code type="..." id="..."}).
 * Compiles to an italic label, wrapped in a {@link Link} when a {@code link} page id is
 * present. Missing attributes degrade to italic error text rather than throwing.
 */
public final class RecipeInlineTagCompiler implements InlineTagCompiler {
	public static final String TAG_NAME = "Recipe";

	private static final String ATTR_ITEM = "item";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_ID = "id";
	private static final String ATTR_LINK = "link";

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<Inline> compile(InlineTagContext ctx, Map<String, String> attrs, List<Inline> innerInlines) {
		String label;
		String type = attrs.get(ATTR_TYPE);
		// The mere presence of type= selects this branch, even if it is empty, and item= is then
		// ignored.
		if (type != null) {
			Optional<Identifier> recipeId = TagAttrs.identifier(attrs, ATTR_ID);
			if (recipeId.isEmpty()) {
				return List.of(new InlineStyle(Style.ITALIC, List.of(new Text("<Recipe missing id=>"))));
			}
			// With type=, the label names the machine kind and the recipe id, not an output item.
			label = humanizeType(type) + ": " + humanizeRecipeId(recipeId.get());
		} else {
			Optional<Identifier> id = TagAttrs.identifier(attrs, ATTR_ITEM);
			if (id.isEmpty()) {
				return List.of(new InlineStyle(Style.ITALIC, List.of(new Text("<Recipe missing item=>"))));
			}
			// An example label is "Recipe: Iron Ingot", the display name of the item's stack.
			label = "Recipe: " + resolveItemName(id.get());
		}
		Inline italic = new InlineStyle(Style.ITALIC, List.of(new Text(label)));
		Identifier linkPageId = TagAttrs.identifier(attrs, ATTR_LINK).orElse(null);
		// An unreadable link is treated like an absent one, leaving the label unlinked.
		if (linkPageId == null) {
			return List.of(italic);
		}
		return List.of(new Link(linkPageId, List.of(italic)));
	}

	private static String resolveItemName(Identifier id) {
		Item item = BuiltInRegistries.ITEM.getValue(id);
		// An unknown id falls back to its raw text, such as "modid:thing", instead of failing.
		if (item == null || item == Items.AIR) {
			return id.toString();
		}
		// The name is resolved once at compile time, so it stays in whatever language was active
		// then.
		return new ItemStack(item).getHoverName().getString();
	}

	/** Readable label for a machine recipe type; unknown types read as "Recipe". */
	private static String humanizeType(String type) {
		// Keep these cases in step with RecipeTagCompiler.parseChemistryKind so both forms accept
		// the same names.
		return switch (type) {
			case "chemistry_bench" -> "Reaction";
			case "calciner" -> "Calcination";
			case "ironworks_mk1" -> "Steel-smelting";
			case "cement_mixer" -> "Mix";
			default -> "Recipe";
		};
	}

	/** Recipe id path in snake_case -> words with capitalized initials, e.g. "compacted_dirt" -> "Compacted Dirt". */
	private static String humanizeRecipeId(Identifier id) {
		String path = id.getPath();
		var sb = new StringBuilder(path.length());
		boolean cap = true;
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			// Every underscore becomes one space, so "iron__plate" gives "Iron  Plate" and a
			// leading underscore gives a leading space.
			if (c == '_') {
				sb.append(' ');
				cap = true;
			} else if (cap) {
				sb.append(Character.toUpperCase(c));
				cap = false;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
