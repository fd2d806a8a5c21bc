/*
 * Builds RecipeWidget values for Codex recipe embeds from one of three starting points: an output
 * item, a chemistry kind plus recipe id, or a distillation recipe id. findByOutput tries crafting
 * displays from the local recipe book first, then scans the milling, drying and curing maps in
 * that order, returning the first match. The id-based lookups each read a single static map.
 * Private helpers turn sized item and fluid ingredients into display stacks, dropping empty stacks
 * in some lists and keeping empty placeholders in others.
 */
package com.sylenix.codex.content.recipe;

import com.sylenix.production.DryingRecipe;
import com.sylenix.tier.t1_mechanical.recipe.MillingRecipe;
import com.sylenix.tier.t2_steam.recipe.CalcinerRecipe;
import com.sylenix.tier.t2_steam.recipe.CementMixerRecipe;
import com.sylenix.tier.t2_steam.recipe.ChemistryBenchRecipe;
import com.sylenix.tier.t2_steam.recipe.CuringRecipe;
import com.sylenix.tier.t2_steam.recipe.DistillationRecipe;
import com.sylenix.tier.t2_steam.recipe.IronworksMk1Recipe;
import com.sylenix.tier.t2_steam.recipe.SizedGasIngredient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Turns an {@code <Recipe>} tag's target into a {@link RecipeWidget} at page compile time, on the
 * client. Crafting recipes come from the local player's recipe book; the mod's own recipe types
 * come from their static maps, which are filled only where the server's reload ran.
 */
public final class RecipeResolver {
    private RecipeResolver() {}

    /**
     * A crafting recipe producing the item first; otherwise a milling, drying or curing recipe
     * producing it.
     */
    public static Optional<RecipeWidget> findByOutput(Identifier itemId) {
        // Crafting takes priority, so an item with both a crafting recipe and a process recipe
        // shows only its crafting grid.
        Optional<RecipeWidget> crafting = findCrafting(itemId);
        if (crafting.isPresent()) return crafting;

        // Each map is scanned in its own iteration order and the first recipe with a matching
        // output returns. If two milling recipes make the same item, which one appears depends on
        // that order.
        for (MillingRecipe r : MillingRecipe.all().values()) {
            if (r.outputId().equals(itemId)) {
                return process(RecipeWidget.ProcessKind.MILLING, List.of(r.resolveInputPreview()), r.resolveOutput());
            }
        }
        for (DryingRecipe r : DryingRecipe.all().values()) {
            if (r.outputId().equals(itemId)) {
                // Drying recipes name their input by id, so the preview is a single item of that
                // id. An unknown id gives an empty stack, which process then drops.
                return process(RecipeWidget.ProcessKind.DRYING, List.of(stack(r.inputId(), 1)), r.resolveOutput());
            }
        }
        for (CuringRecipe r : CuringRecipe.all().values()) {
            if (r.outputDef().id().equals(itemId)) {
                // Curing shows one candidate each for meat and salt. An ingredient that matches
                // nothing gives EMPTY, and process filters it out.
                return process(RecipeWidget.ProcessKind.CURING,
                        List.of(first(r.meat()), first(r.salt())), r.output());
            }
        }
        return Optional.empty();
    }

    /** A chemistry-family recipe of the given kind, by recipe id. */
    public static Optional<RecipeWidget> findChemistry(RecipeWidget.ChemistryKind kind, Identifier recipeId) {
        // Each case yields empty when the id is missing from that kind's map. The filters turn any
        // output that resolves to an empty stack into an absent slot, so nothing is drawn there.
        return switch (kind) {
            case CHEMISTRY_BENCH -> Optional.ofNullable(ChemistryBenchRecipe.all().get(recipeId)).map(r ->
                    new RecipeWidget.ChemistryWidget(kind, itemInputs(r.itemInputs()), fluidInputs(r.fluidInputs()),
                            r.gasInput().map(RecipeResolver::gas),
                            r.itemOutput().map(ChemistryBenchRecipe.ItemOutput::resolve).filter(s -> !s.isEmpty()),
                            r.fluidOutput().map(ChemistryBenchRecipe.FluidOutput::resolve).filter(f -> !f.isEmpty()),
                            r.gasOutput().map(g -> new RecipeWidget.GasSlot(g.gas(), g.volumeMl())),
                            r.byproduct().map(ChemistryBenchRecipe.ItemOutput::resolve).filter(s -> !s.isEmpty()),
                            r.processTimeTicks()));
            // Calciner outputs use ChemistryBenchRecipe's output types, so they resolve exactly as
            // the bench's do.
            case CALCINER -> Optional.ofNullable(CalcinerRecipe.all().get(recipeId)).map(r ->
                    new RecipeWidget.ChemistryWidget(kind, itemInputs(r.itemInputs()), fluidInputs(r.fluidInputs()),
                            r.gasInput().map(RecipeResolver::gas),
                            r.itemOutput().map(ChemistryBenchRecipe.ItemOutput::resolve).filter(s -> !s.isEmpty()),
                            r.fluidOutput().map(ChemistryBenchRecipe.FluidOutput::resolve).filter(f -> !f.isEmpty()),
                            r.gasOutput().map(g -> new RecipeWidget.GasSlot(g.gas(), g.volumeMl())),
                            r.byproduct().map(ChemistryBenchRecipe.ItemOutput::resolve).filter(s -> !s.isEmpty()),
                            r.processTimeTicks()));
            // Ironworks recipes have no fluid or gas sides. The item output is always given but is
            // still hidden when it resolves empty.
            case IRONWORKS_MK1 -> Optional.ofNullable(IronworksMk1Recipe.all().get(recipeId)).map(r ->
                    new RecipeWidget.ChemistryWidget(kind, itemInputs(r.itemInputs()), List.of(),
                            Optional.empty(),
                            Optional.of(r.itemOutput().resolve()).filter(s -> !s.isEmpty()),
                            Optional.empty(), Optional.empty(),
                            r.byproduct().map(ChemistryBenchRecipe.ItemOutput::resolve).filter(s -> !s.isEmpty()),
                            r.processTimeTicks()));
            // Cement mixer inputs keep a fixed order: quicklime, sand, then gravel only when the
            // recipe has it. Water is always listed as the single fluid input, at the recipe's
            // amount.
            case CEMENT_MIXER -> Optional.ofNullable(CementMixerRecipe.all().get(recipeId)).map(r -> {
                List<SizedIngredient> ins = new ArrayList<>();
                ins.add(r.quicklimeIn());
                ins.add(r.sandIn());
                r.gravelIn().ifPresent(ins::add);
                return new RecipeWidget.ChemistryWidget(kind, itemInputs(ins),
                        List.of(new FluidStack(Fluids.WATER, r.waterMb())),
                        Optional.empty(),
                        Optional.of(r.output().resolve()).filter(s -> !s.isEmpty()),
                        Optional.empty(), Optional.empty(), Optional.empty(),
                        r.processTicks());
            });
        };
    }

    /** A distillation recipe by id, with its fractions in their listed order. */
    public static Optional<RecipeWidget> findDistillation(Identifier recipeId) {
        DistillationRecipe r = DistillationRecipe.all().get(recipeId);
        if (r == null) return Optional.empty();
        List<RecipeWidget.BandedFluid> fractions = new ArrayList<>();
        for (DistillationRecipe.DistillationFraction f : r.fractions()) {
            // The band is mapped to RecipeWidget.Band by constant name, so both enums must share
            // names. valueOf throws for a name that Band lacks.
            fractions.add(new RecipeWidget.BandedFluid(RecipeWidget.Band.valueOf(f.band().name()), f.resolve()));
        }
        // The input shown is the first fluid its ingredient matches, and the pressure and time
        // values pass through unchanged.
        return Optional.of(new RecipeWidget.DistillationWidget(
                fluid(r.fluidInput()), fractions, r.minSteamPressureX10(), r.processTimeTicks()));
    }

    // ---- crafting ---------------------------------------------------------

    private static Optional<RecipeWidget> findCrafting(Identifier itemId) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level, for example outside a world, there is no recipe book or display
        // context. Crafting then yields nothing and findByOutput falls through to the process
        // maps.
        if (mc == null || mc.player == null || mc.level == null) return Optional.empty();
        ClientRecipeBook book = mc.player.getRecipeBook();
        ContextMap ctx = SlotDisplayContext.fromLevel(mc.level);
        for (RecipeCollection collection : book.getCollections()) {
            for (RecipeDisplayEntry entry : collection.getRecipes()) {
                RecipeDisplay display = entry.display();
                // Only crafting-table displays count; furnace and other display types in the book
                // are skipped.
                if (!(display instanceof ShapedCraftingRecipeDisplay)
                        && !(display instanceof ShapelessCraftingRecipeDisplay)) continue;
                // The result display is resolved against the level context to one stack and its
                // item id is compared. A recipe producing another item, or nothing, is skipped.
                ItemStack output = display.result().resolveForFirstStack(ctx);
                if (output.isEmpty() || !itemId.equals(BuiltInRegistries.ITEM.getKey(output.getItem()))) continue;

                // Nine cells, row-major, blanks as empty lists: the renderer reads a 3x3 grid.
                List<List<ItemStack>> cells = new ArrayList<>();
                for (int i = 0; i < 9; i++) cells.add(List.of());
                int width;
                int height;
                if (display instanceof ShapedCraftingRecipeDisplay shaped) {
                    width = shaped.width();
                    height = shaped.height();
                    List<SlotDisplay> slots = shaped.ingredients();
                    // Shaped ingredients are row-major at the recipe's own width, so slot
                    // row*width+col moves to cell row*3+col of the fixed grid. For example, slot 2
                    // of a 2x2 recipe (row 1, col 0) lands in cell 3. Rows and columns beyond
                    // three are cut off.
                    for (int row = 0; row < height && row < 3; row++) {
                        for (int col = 0; col < width && col < 3; col++) {
                            int i = row * width + col;
                            if (i < slots.size()) cells.set(row * 3 + col, stacks(slots.get(i), ctx));
                        }
                    }
                } else {
                    List<SlotDisplay> slots = ((ShapelessCraftingRecipeDisplay) display).ingredients();
                    // Shapeless ingredients fill cells in order, capped at nine, and the height
                    // rounds up to whole rows. For example, 5 ingredients give width 3 and height
                    // (5+2)/3 = 2, while 2 ingredients give width 2 and height 1.
                    int n = Math.min(9, slots.size());
                    width = Math.min(3, n);
                    height = (n + 2) / 3;
                    for (int i = 0; i < n; i++) cells.set(i, stacks(slots.get(i), ctx));
                }
                // The first matching recipe in the book's collection order wins.
                return Optional.of(new RecipeWidget.CraftingWidget(width, height, cells, output));
            }
        }
        return Optional.empty();
    }

    private static List<ItemStack> stacks(SlotDisplay slot, ContextMap ctx) {
        List<ItemStack> out = new ArrayList<>();
        // Empty candidates are dropped so a cell lists only real items. A null result leaves the
        // cell empty.
        List<ItemStack> resolved = slot.resolveForStacks(ctx);
        if (resolved != null) {
            for (ItemStack s : resolved) if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    // ---- helpers ----------------------------------------------------------

    private static Optional<RecipeWidget> process(RecipeWidget.ProcessKind kind, List<ItemStack> inputs, ItemStack output) {
        List<ItemStack> in = new ArrayList<>();
        // The stored input list omits empty stacks; the output stack is passed on as given.
        for (ItemStack s : inputs) if (!s.isEmpty()) in.add(s);
        return Optional.of(new RecipeWidget.ProcessWidget(kind, in, output));
    }

    private static ItemStack stack(Identifier id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // Unknown ids give EMPTY, and the count is raised to at least one.
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, Math.max(1, count));
    }

    private static ItemStack first(SizedIngredient ing) {
        // Only the ingredient's first matching item is shown, at the ingredient's count and never
        // below one.
        return ing.ingredient().items().findFirst()
                .map(h -> new ItemStack(h.value(), Math.max(1, ing.count())))
                .orElse(ItemStack.EMPTY);
    }

    /** One candidate list per input; an input that matches nothing keeps its place, empty. */
    private static List<List<ItemStack>> itemInputs(List<SizedIngredient> inputs) {
        List<List<ItemStack>> out = new ArrayList<>();
        for (SizedIngredient ing : inputs) {
            // Every item the ingredient matches becomes a stack at the ingredient's count, so a
            // tag ingredient yields one stack per item.
            out.add(ing.ingredient().items()
                    .map(h -> new ItemStack(h.value(), Math.max(1, ing.count())))
                    .toList());
        }
        return out;
    }

    private static List<FluidStack> fluidInputs(List<SizedFluidIngredient> inputs) {
        List<FluidStack> out = new ArrayList<>();
        for (SizedFluidIngredient ing : inputs) {
            FluidStack f = fluid(ing);
            // Unlike item inputs, fluid inputs that match nothing are dropped, so later fluids
            // shift forward.
            if (!f.isEmpty()) out.add(f);
        }
        return out;
    }

    /** The first fluid the ingredient matches, at the ingredient's amount. */
    private static FluidStack fluid(SizedFluidIngredient ing) {
        List<Holder<Fluid>> fluids = ing.ingredient().fluids();
        if (fluids.isEmpty()) return FluidStack.EMPTY;
        // When the ingredient matches several fluids, only the first in its list is shown.
        return new FluidStack(fluids.get(0).value(), ing.amount());
    }

    private static RecipeWidget.GasSlot gas(SizedGasIngredient g) {
        // The gas id and volume are copied as stored, with no registry lookup.
        return new RecipeWidget.GasSlot(g.gasId(), g.volumeMl());
    }
}
