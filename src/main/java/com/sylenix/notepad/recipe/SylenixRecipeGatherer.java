/*
 * Turns the mod's machine and hand-tool recipe tables into recipe summaries and appends them to a
 * caller's list. Each recipe type has its own loop that reads that type's output and inputs and
 * builds slots through small helpers. stack and idSlot resolve item ids through the item registry,
 * slot wraps an existing ingredient, and every count is raised to at least 1. Unknown ids give
 * empty stacks or null slots, which slots and add drop, and add skips any recipe whose output is
 * empty.
 */
package com.sylenix.notepad.recipe;

import com.sylenix.production.DryingRecipe;
import com.sylenix.tier.t1_mechanical.recipe.BloomeryRecipe;
import com.sylenix.tier.t1_mechanical.recipe.CementationRecipe;
import com.sylenix.tier.t1_mechanical.recipe.CokingRecipe;
import com.sylenix.tier.t1_mechanical.recipe.EdgeRunnerRecipe;
import com.sylenix.tier.t1_mechanical.recipe.HammeringRecipe;
import com.sylenix.tier.t1_mechanical.recipe.MillingRecipe;
import com.sylenix.tier.t1_mechanical.recipe.SawmillingRecipe;
import com.sylenix.tier.t2_steam.recipe.BakingRecipe;
import com.sylenix.tier.t2_steam.recipe.CalcinerRecipe;
import com.sylenix.tier.t2_steam.recipe.CanningRecipe;
import com.sylenix.tier.t2_steam.recipe.CementMixerRecipe;
import com.sylenix.tier.t2_steam.recipe.ChemistryBenchRecipe;
import com.sylenix.tier.t2_steam.recipe.CrucibleRecipe;
import com.sylenix.tier.t2_steam.recipe.CuringRecipe;
import com.sylenix.tier.t2_steam.recipe.IronworksMk1Recipe;
import com.sylenix.tier.t2_steam.recipe.SmokingRecipe;
import com.sylenix.tool.hand.MortarRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class SylenixRecipeGatherer {

    private SylenixRecipeGatherer() {}

    /**
     * The list grows in a fixed order, from drying first to smoking last, with each type's entries
     * in its table's iteration order.
     */
    public static void appendTo(List<NotepadRecipeSummary> out) {
        // An unknown input id leaves the slot list empty, but the recipe is still added if its
        // output resolves.
        for (DryingRecipe r : DryingRecipe.all().values()) {
            add(out, r.resolveOutput(),
                    slots(idSlot(r.inputId(), 1)));
        }
        // The output is copied so the summary does not share the recipe's stack. The input becomes
        // an ingredient of its item, with the input stack's count.
        for (MortarRecipe r : MortarRecipe.all()) {
            var o = r.output();
            if (o.isEmpty()) continue;
            add(out, o.copy(),
                    slots(slot(Ingredient.of(r.input().getItem()), r.input().getCount())));
        }
        // Milling, sawmilling, hammering and edge-runner recipes each map one input id to an
        // output id and count; the input is always shown as one unit.
        for (MillingRecipe r : MillingRecipe.all().values()) {
            add(out, stack(r.outputId(), r.outputCount()),
                    slots(idSlot(r.inputId(), 1)));
        }
        // Only the plank output id and count are read from a sawmilling recipe.
        for (SawmillingRecipe r : SawmillingRecipe.all().values()) {
            add(out, stack(r.plankOutputId(), r.plankCount()),
                    slots(idSlot(r.inputId(), 1)));
        }
        for (HammeringRecipe r : HammeringRecipe.all().values()) {
            add(out, stack(r.outputId(), r.outputCount()),
                    slots(idSlot(r.inputId(), 1)));
        }
        // Cementation and bloomery show two inputs of one unit each; if one id is unknown, only
        // the other slot is kept.
        for (CementationRecipe r : CementationRecipe.all().values()) {
            add(out, stack(r.outputId(), r.outputCount()),
                    slots(idSlot(r.ironInputId(), 1),
                            idSlot(r.carbonInputId(), 1)));
        }
        for (BloomeryRecipe r : BloomeryRecipe.all().values()) {
            add(out, stack(r.outputId(), r.outputCount()),
                    slots(idSlot(r.oreInputId(), 1),
                            idSlot(r.fuelInputId(), 1)));
        }
        for (EdgeRunnerRecipe r : EdgeRunnerRecipe.all().values()) {
            add(out, stack(r.outputId(), r.outputCount()),
                    slots(idSlot(r.inputId(), 1)));
        }
        // Only the first kindling id is shown, with the recipe's kindling count. Example: kindling
        // ids [a, b] with count 3 become one slot of item a ×3. A recipe with no kindling ids gets
        // just the input slot.
        for (CokingRecipe r : CokingRecipe.all().values()) {
            List<NotepadRecipeSummary.SlotInfo> s = new ArrayList<>();
            // idSlot can put a null into this list directly; add filters it out.
            s.add(idSlot(r.inputId(), 1));
            if (!r.kindlingIds().isEmpty()) {
                s.add(idSlot(r.kindlingIds().get(0), r.kindlingCount()));
            }
            add(out, stack(r.outputId(), r.outputCount()), s);
        }
        // Flour, yeast and dough are each optional and become slots only when present, in that
        // order. A recipe with none of them is still listed, with no ingredients.
        for (BakingRecipe r : BakingRecipe.all().values()) {
            List<NotepadRecipeSummary.SlotInfo> s = new ArrayList<>();
            r.flour().ifPresent(si -> s.add(slot(si.ingredient(), si.count())));
            r.yeast().ifPresent(si -> s.add(slot(si.ingredient(), si.count())));
            r.dough().ifPresent(si -> s.add(slot(si.ingredient(), si.count())));
            add(out,
                    stack(r.outputDef().id(), r.outputDef().count()), s);
        }
        // Calciner recipes without an item output are skipped. Every sized item input becomes a
        // slot, in order.
        for (CalcinerRecipe r : CalcinerRecipe.all().values()) {
            ItemStack o = r.itemOutput()
                    .map(io -> stack(io.id(), io.count()))
                    .orElse(ItemStack.EMPTY);
            if (o.isEmpty()) continue;
            List<NotepadRecipeSummary.SlotInfo> s = new ArrayList<>();
            for (SizedIngredient si : r.itemInputs()) {
                s.add(slot(si.ingredient(), si.count()));
            }
            add(out, o, s);
        }
        // Canning always shows three slots: food, sugar and can blank.
        for (CanningRecipe r : CanningRecipe.all().values()) {
            add(out,
                    stack(r.outputDef().id(), r.outputDef().count()),
                    slots(slot(r.food().ingredient(),     r.food().count()),
                            slot(r.sugar().ingredient(),    r.sugar().count()),
                            slot(r.canBlank().ingredient(), r.canBlank().count())));
        }
        // Quicklime and sand are always shown; gravel only when present.
        for (CementMixerRecipe r : CementMixerRecipe.all().values()) {
            List<NotepadRecipeSummary.SlotInfo> s = new ArrayList<>();
            s.add(slot(r.quicklimeIn().ingredient(), r.quicklimeIn().count()));
            s.add(slot(r.sandIn().ingredient(),     r.sandIn().count()));
            r.gravelIn().ifPresent(si -> s.add(slot(si.ingredient(), si.count())));
            add(out,
                    stack(r.output().id(), r.output().count()), s);
        }
        // Same handling as the calciner: no item output means no summary.
        for (ChemistryBenchRecipe r : ChemistryBenchRecipe.all().values()) {
            ItemStack o = r.itemOutput()
                    .map(io -> stack(io.id(), io.count()))
                    .orElse(ItemStack.EMPTY);
            if (o.isEmpty()) continue;
            List<NotepadRecipeSummary.SlotInfo> s = new ArrayList<>();
            for (SizedIngredient si : r.itemInputs()) {
                s.add(slot(si.ingredient(), si.count()));
            }
            add(out, o, s);
        }
        // Counts pass through slot, so a crucible ingredient count of 0 is shown as 1.
        for (CrucibleRecipe r : CrucibleRecipe.all().values()) {
            List<NotepadRecipeSummary.SlotInfo> s = new ArrayList<>();
            for (CrucibleRecipe.IngredientCount ic : r.ingredients()) {
                s.add(slot(ic.ingredient(), ic.count()));
            }
            add(out, stack(r.outputId(), r.outputCount()), s);
        }
        for (CuringRecipe r : CuringRecipe.all().values()) {
            add(out,
                    stack(r.outputDef().id(), r.outputDef().count()),
                    slots(slot(r.meat().ingredient(), r.meat().count()),
                            slot(r.salt().ingredient(), r.salt().count())));
        }
        // The item output is read directly, and add drops the recipe if its id is unknown.
        for (IronworksMk1Recipe r : IronworksMk1Recipe.all().values()) {
            List<NotepadRecipeSummary.SlotInfo> s = new ArrayList<>();
            for (SizedIngredient si : r.itemInputs()) {
                s.add(slot(si.ingredient(), si.count()));
            }
            add(out, stack(r.itemOutput().id(), r.itemOutput().count()), s);
        }
        for (SmokingRecipe r : SmokingRecipe.all().values()) {
            add(out,
                    stack(r.outputDef().id(), r.outputDef().count()),
                    slots(slot(r.meat().ingredient(), r.meat().count()),
                            slot(r.fuel().ingredient(), r.fuel().count())));
        }
    }

    /**
     * A missing id or air gives EMPTY. A count of 0 or less becomes 1, so stack(id, 0) yields a
     * one-item stack.
     */
    private static ItemStack stack(Identifier id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, Math.max(1, count));
    }

    /**
     * Same lookup as stack, but the result is a slot matching only that item. An unknown id
     * returns null rather than a slot, for slots or add to filter.
     */
    private static NotepadRecipeSummary.SlotInfo idSlot(Identifier id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) return null;
        return new NotepadRecipeSummary.SlotInfo(Ingredient.of(item), Math.max(1, count));
    }

    /**
     * Only the count is clamped; the ingredient is used as given.
     */
    private static NotepadRecipeSummary.SlotInfo slot(Ingredient ingredient, int count) {
        return new NotepadRecipeSummary.SlotInfo(ingredient, Math.max(1, count));
    }

    /**
     * Builds a mutable list from the arguments, dropping null entries such as unknown-id slots.
     */
    private static List<NotepadRecipeSummary.SlotInfo> slots(NotepadRecipeSummary.SlotInfo... arr) {
        List<NotepadRecipeSummary.SlotInfo> l = new ArrayList<>(arr.length);
        for (NotepadRecipeSummary.SlotInfo s : arr) {
            if (s != null) l.add(s);
        }
        return l;
    }

    /**
     * The summary's id is the output item's registry key, not a recipe id. Example: two milling
     * recipes that both make flour are both added, and each carries flour's item id.
     */
    private static void add(List<NotepadRecipeSummary> out, ItemStack output,
                            List<NotepadRecipeSummary.SlotInfo> slots) {
        if (output.isEmpty()) return;
        Identifier rid = BuiltInRegistries.ITEM.getKey(output.getItem());
        if (rid == null) return;
        // Nulls are filtered again because several loops build their lists without slots(), so a
        // null from idSlot can reach this point.
        List<NotepadRecipeSummary.SlotInfo> clean = new ArrayList<>(slots.size());
        for (NotepadRecipeSummary.SlotInfo s : slots) {
            if (s != null) clean.add(s);
        }
        out.add(new NotepadRecipeSummary(rid, output, clean));
    }
}
