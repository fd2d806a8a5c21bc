package com.sylenix.notepad.client.dialog;

import com.sylenix.notepad.entry.BuildEntry;
import com.sylenix.notepad.entry.IngredientSlot;
import com.sylenix.notepad.recipe.NotepadRecipeSummary;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.ItemLike;

/**
 * Conversion helpers for building a {@link BuildEntry}. {@link #dedupIngredients} collapses
 * logically identical ingredients; {@link #countPerCraft} scales each surviving slot by its
 * per-craft multiplicity. Both are stateless static.
 */
public final class BuildEntryFactory {
  private BuildEntryFactory() {}

  /**
   * Factory variant that accepts a pre-built summary and a desiredCount. Returns null when the
   * output is empty or has no registry id.
   */
  public static BuildEntry fromSummary(NotepadRecipeSummary summary, int desiredCount) {
    ItemStack output = summary.output();
    // Returns null for an empty output stack or an item with no registry key.
    if (output.isEmpty()) return null;
    Identifier outputId = BuiltInRegistries.ITEM.getKey(output.getItem());
    if (outputId == null) return null;
    int outputPerCraft = Math.max(1, output.getCount());
    // Same crafts formula as the dialog's preview, so the saved counts match what was displayed.
    int craftsNeeded = (int) Math.ceil((double) desiredCount / outputPerCraft);
    List<IngredientSlot> slots = new ArrayList<>(summary.ingredients().size());
    for (NotepadRecipeSummary.SlotInfo slot : summary.ingredients()) {
      // slot.count() is used as given here, without the dialog's clamp to at least 1.
      slots.add(IngredientSlot.of(slot.ingredient(), slot.count() * craftsNeeded));
    }
    return BuildEntry.forRecipe(outputId, outputId, desiredCount, slots);
  }

  /** Build a BuildEntry from the recipe + desiredCount multiplier; null when no level is loaded. */
  public static BuildEntry fromRecipe(RecipeDisplayEntry recipe, int desiredCount) {
    Minecraft mc = Minecraft.getInstance();
    // Slot displays resolve against the loaded level, so nothing can be built without one.
    if (mc.level == null) return null;
    ContextMap ctx = SlotDisplayContext.fromLevel(mc.level);
    ItemStack output = recipe.display().result().resolveForFirstStack(ctx);
    if (output.isEmpty()) return null;
    Identifier outputId = BuiltInRegistries.ITEM.getKey(output.getItem());
    if (outputId == null) return null;
    int outputPerCraft = Math.max(1, output.getCount());
    int craftsNeeded = (int) Math.ceil((double) desiredCount / outputPerCraft);

    // Uses the recipe's own requirements when present; otherwise the ingredients are rebuilt from
    // the display grid.
    List<Ingredient> raw = recipe.craftingRequirements()
        .orElseGet(() -> deriveIngredientsFromDisplay(recipe.display(), ctx));
    // Step 1: collapse logically identical ingredients so each one maps to a distinct
    // BuildEntry slot.
    List<Ingredient> ingredients = dedupIngredients(raw);
    // Step 2: walk the recipe display grid and count per-craft requirements for each collapsed
    // ingredient.
    int[] perCraftCount = countPerCraft(recipe.display(), ctx, ingredients);

    List<IngredientSlot> slots = new ArrayList<>(ingredients.size());
    for (int i = 0; i < ingredients.size(); i++) {
      int totalRequired = perCraftCount[i] * craftsNeeded;
      slots.add(IngredientSlot.of(ingredients.get(i), totalRequired));
    }
    return BuildEntry.forRecipe(outputId, outputId, desiredCount, slots);
  }

  /**
   * Count how many times each {@code ingredients[i]} appears in one craft of {@code display}.
   * Uses {@link Ingredient#test} on the first resolved stack of each slot to match slot contents
   * to ingredients.
   */
  static int[] countPerCraft(RecipeDisplay display, ContextMap ctx, List<Ingredient> ingredients) {
    int[] counts = new int[ingredients.size()];
    // Only shaped and shapeless crafting displays are walked. Any other display yields no slots,
    // so every count falls back to 1.
    List<SlotDisplay> slots = display instanceof ShapedCraftingRecipeDisplay shaped
        ? shaped.ingredients()
        : display instanceof ShapelessCraftingRecipeDisplay shapeless
            ? shapeless.ingredients()
            : java.util.List.of();
    for (SlotDisplay slot : slots) {
      List<ItemStack> stacks = slot.resolveForStacks(ctx);
      // Slots that resolve to nothing or to an empty stack, such as gaps in a shaped grid, are
      // skipped.
      if (stacks == null || stacks.isEmpty()) continue;
      ItemStack sample = stacks.get(0);
      if (sample.isEmpty()) continue;
      for (int i = 0; i < ingredients.size(); i++) {
        if (ingredients.get(i).test(sample)) {
          counts[i]++;
          // Each slot counts toward the first matching ingredient only, so overlapping ingredients
          // are not counted twice.
          break;
        }
      }
    }
    // Ingredients that matched no slot still count as at least 1 per craft.
    for (int i = 0; i < counts.length; i++) {
      // Every ingredient requires at least one item per craft, even if no slot matched it.
      if (counts[i] == 0) counts[i] = 1;
    }
    return counts;
  }

  /**
   * Drop ingredients that are logically equivalent (either one accepts the other's first item).
   * Preserves first-occurrence order.
   */
  static List<Ingredient> dedupIngredients(List<Ingredient> raw) {
    List<Ingredient> out = new ArrayList<>(raw.size());
    for (Ingredient candidate : raw) {
      ItemStack candSample = candidate.items()
          .findFirst()
          .map(h -> new ItemStack((ItemLike) h.value()))
          .orElse(ItemStack.EMPTY);
      boolean dup = false;
      for (Ingredient existing : out) {
        // Equivalence is tested in both directions, so a narrow ingredient collapses into a
        // broader one whichever comes first.
        if (!candSample.isEmpty() && existing.test(candSample)) {
          dup = true;
          break;
        }
        ItemStack existingSample = existing.items()
            .findFirst()
            .map(h -> new ItemStack((ItemLike) h.value()))
            .orElse(ItemStack.EMPTY);
        if (!existingSample.isEmpty() && candidate.test(existingSample)) {
          dup = true;
          break;
        }
      }
      if (!dup) out.add(candidate);
    }
    return out;
  }

  /**
   * Fallback for {@link RecipeDisplayEntry#craftingRequirements()} being absent. Walks the slot
   * display and uses the first resolved stack's item of each slot as an ingredient.
   */
  static List<Ingredient> deriveIngredientsFromDisplay(RecipeDisplay display, ContextMap ctx) {
    List<Ingredient> out = new ArrayList<>();
    List<SlotDisplay> slots = display instanceof ShapedCraftingRecipeDisplay shaped
        ? shaped.ingredients()
        : display instanceof ShapelessCraftingRecipeDisplay shapeless
            ? shapeless.ingredients()
            : java.util.List.of();
    for (SlotDisplay slot : slots) {
      List<ItemStack> stacks = slot.resolveForStacks(ctx);
      if (stacks == null || stacks.isEmpty()) continue;
      ItemStack first = stacks.get(0);
      if (first.isEmpty()) continue;
      // Only the slot's first resolved item is accepted; other items that could fill the same slot
      // are not.
      out.add(Ingredient.of(first.getItem()));
    }
    return out;
  }
}
