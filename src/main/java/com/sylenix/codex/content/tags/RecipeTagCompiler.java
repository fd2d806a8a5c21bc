/*
 * Turns a Recipe tag into one recipe block whose widget is resolved right away, so a lookup miss
 * becomes an error block while the page compiles. Whether type= is present picks the route:
 * distillation, one of four chemistry kinds, or a lookup by output item. Each route validates its
 * attributes in a fixed order and returns at the first failure, so every call yields exactly one
 * block.
 */
package com.sylenix.codex.content.tags;

import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.RecipeBlock;
import com.sylenix.codex.content.parser.CodexTagCompiler;
import com.sylenix.codex.content.parser.TagAttrs;
import com.sylenix.codex.content.parser.TagContext;
import com.sylenix.codex.content.recipe.RecipeResolver;
import com.sylenix.codex.content.recipe.RecipeWidget;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Compiles {@code <Recipe item="..."/>} into a {@link RecipeBlock}, resolving the
 * {@link com.sylenix.codex.content.recipe.RecipeWidget} eagerly at compile time via
 * {@link RecipeResolver}. With {@code type=}/{@code id=}, the recipe is looked up by id
 * as a distillation or chemistry-family recipe instead. Unknown items, types or ids yield
 * an error block rather than dropping the page.
 */
public final class RecipeTagCompiler implements CodexTagCompiler {
	public static final String TAG_NAME = "Recipe";

	private static final String ATTR_ITEM = "item";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_ID = "id";

	@Override
	public String tagName() {
		return TAG_NAME;
	}

	@Override
	public List<CodexBlock> compile(TagContext ctx, Map<String, String> attrs, List<CodexBlock> innerBody) {
		String type = attrs.get(ATTR_TYPE);
		// Once type= is present, any item= attribute is ignored, even when the type or the id is
		// invalid.
		if (type != null) {
			// Distillation is checked first because the chemistry-kind parser below does not know
			// this type and would reject it as unknown.
			if ("distillation".equals(type)) {
				Optional<Identifier> recipeId = TagAttrs.identifier(attrs, ATTR_ID);
				if (recipeId.isEmpty()) {
					return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_ID));
				}
				Optional<RecipeWidget> widget = RecipeResolver.findDistillation(recipeId.get());
				if (widget.isEmpty()) {
					return List.of(ctx.errors().error("<" + TAG_NAME + "> no distillation recipe found with id " + recipeId.get()));
				}
				return List.of(new RecipeBlock(widget.get()));
			}
			// The type is checked before the id, so type="smelter" with no id= reports the unknown
			// type rather than the missing id.
			Optional<RecipeWidget.ChemistryKind> kind = parseChemistryKind(type);
			if (kind.isEmpty()) {
				return List.of(ctx.errors().error("<" + TAG_NAME + "> unknown type '" + type
						+ "' (expected chemistry_bench, calciner, ironworks_mk1, cement_mixer, or distillation)"));
			}
			Optional<Identifier> recipeId = TagAttrs.identifier(attrs, ATTR_ID);
			if (recipeId.isEmpty()) {
				return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_ID));
			}
			Optional<RecipeWidget> widget = RecipeResolver.findChemistry(kind.get(), recipeId.get());
			if (widget.isEmpty()) {
				// The message repeats the raw type string, for example "no calciner recipe found
				// with id modid:lime".
				return List.of(ctx.errors().error("<" + TAG_NAME + "> no " + type + " recipe found with id " + recipeId.get()));
			}
			return List.of(new RecipeBlock(widget.get()));
		}
		// Without type=, only item= counts, and the resolver searches for a recipe that produces
		// that item.
		Optional<Identifier> id = TagAttrs.identifier(attrs, ATTR_ITEM);
		if (id.isEmpty()) {
			return List.of(ctx.errors().missingAttr(TAG_NAME, ATTR_ITEM));
		}
		Optional<RecipeWidget> widget = RecipeResolver.findByOutput(id.get());
		if (widget.isEmpty()) {
			return List.of(ctx.errors().error("<" + TAG_NAME + "> no recipe found producing " + id.get()));
		}
		return List.of(new RecipeBlock(widget.get()));
	}

	/**
	 * The match is exact and case-sensitive, so "Calciner" maps to an empty result, which the
	 * caller reports as an unknown type.
	 */
	private static Optional<RecipeWidget.ChemistryKind> parseChemistryKind(String s) {
		return switch (s) {
			case "chemistry_bench" -> Optional.of(RecipeWidget.ChemistryKind.CHEMISTRY_BENCH);
			case "calciner" -> Optional.of(RecipeWidget.ChemistryKind.CALCINER);
			case "ironworks_mk1" -> Optional.of(RecipeWidget.ChemistryKind.IRONWORKS_MK1);
			case "cement_mixer" -> Optional.of(RecipeWidget.ChemistryKind.CEMENT_MIXER);
			default -> Optional.empty();
		};
	}
}
