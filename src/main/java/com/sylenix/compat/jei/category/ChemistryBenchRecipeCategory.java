package com.sylenix.compat.jei.category;

import com.sylenix.compat.jei.wrapper.GasIngredientTypes;
import com.sylenix.gas.GasStack;
import com.sylenix.gas.Gases;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.ChemistryBenchRecipe;
import com.sylenix.tier.t2_steam.recipe.SizedGasIngredient;

import java.util.List;
import java.util.stream.Collectors;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * JEI recipe category for {@link ChemistryBenchRecipe}.
 *
 * <h3>Layout</h3>
 * <p>Single recipe per category entry; item, fluid and gas inputs in rows on
 * the left with outputs on the right. All slot geometry is fixed.
 */
public class ChemistryBenchRecipeCategory implements IRecipeCategory<ChemistryBenchRecipe>
{
    public static final IRecipeType<ChemistryBenchRecipe> TYPE = IRecipeType.create(
            "sylenix", "chemistry_bench", ChemistryBenchRecipe.class);

    /** Standard JEI slot pitch in pixels. */
    private static final int SLOT = 18;

    // Slot columns (x) and rows (y).
    private static final int COL_LEFT_A = 4;
    /**
     * Second input column: 4 + 18, directly right of the first.
     */
    private static final int COL_LEFT_B = 22;
    private static final int COL_RIGHT_A = 100;
    /**
     * Byproduct column: 100 + 18, directly right of the main output.
     */
    private static final int COL_RIGHT_B = 118;
    private static final int ROW_ITEMS = 4;
    private static final int ROW_FLUIDS = ROW_ITEMS + SLOT;
    /**
     * Rows step by one slot: items at 4, fluids at 22, gases at 40.
     */
    private static final int ROW_GASES = ROW_FLUIDS + SLOT;

    private final IDrawable icon;

    public ChemistryBenchRecipeCategory(IGuiHelper gui)
    {
        this.icon = gui.createDrawableItemStack(
                new ItemStack(Tier2Steam.CHEMISTRY_BENCH_ITEM.get()));
    }

    @Override
    public IRecipeType<ChemistryBenchRecipe> getRecipeType()
    {
        return TYPE;
    }

    @Override
    public Component getTitle()
    {
        return Component.translatable("jei.sylenix.category.chemistry_bench");
    }

    @Override
    public int getWidth()
    {
        return 138;
    }

    @Override
    public int getHeight()
    {
        return 69;
    }

    @Override
    public IDrawable getIcon()
    {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, ChemistryBenchRecipe recipe, IFocusGroup focuses)
    {
        // Row 1 — up to 2 item inputs on the left.
        addItemInputSlot(b, COL_LEFT_A, ROW_ITEMS, recipe, 0);
        // Only the first two item inputs get slots; any further entries in itemInputs() are not
        // shown.
        addItemInputSlot(b, COL_LEFT_B, ROW_ITEMS, recipe, 1);

        // Row 2 — up to 2 fluid inputs.
        addFluidInputSlot(b, COL_LEFT_A, ROW_FLUIDS, recipe, 0);
        // As with items, only indices 0 and 1 are displayed.
        addFluidInputSlot(b, COL_LEFT_B, ROW_FLUIDS, recipe, 1);

        // Row 3 — gas input via the custom gas ingredient type.
        recipe.gasInput().ifPresent(g -> addGasIngredient(b, RecipeIngredientRole.INPUT, COL_LEFT_A, ROW_GASES, g));

        // Outputs on the right.
        recipe.itemOutput().ifPresent(o -> {
            ItemStack s = o.resolve();
            // A result that resolves to an empty stack gets no slot rather than an empty output.
            if (!s.isEmpty())
                b.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_A, ROW_ITEMS).add(s);
        });
        recipe.byproduct().ifPresent(o -> {
            ItemStack s = o.resolve();
            if (!s.isEmpty())
                b.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_B, ROW_ITEMS).add(s);
        });
        recipe.fluidOutput().ifPresent(o -> {
            FluidStack f = o.resolve();
            if (!f.isEmpty())
                b.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_A, ROW_FLUIDS).add(f.getFluid(), f.getAmount());
        });
        // Gas outputs carry a raw id and volume, so they go straight to the id-based resolver.
        recipe.gasOutput().ifPresent(g ->
                addGasIngredientById(b, RecipeIngredientRole.OUTPUT, COL_RIGHT_A, ROW_GASES, g.gas(), g.volumeMl()));
    }

    @Override
    public void draw(ChemistryBenchRecipe recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY)
    {
        // Drawn at 40 + 18 + 2 = 60; its 9-pixel line ends inside the 69-pixel height.
        String footer = "process: " + recipe.processTimeTicks() + "t   heat: tabletop";
        gfx.text(Minecraft.getInstance().font, Component.literal(footer),
                COL_LEFT_A, ROW_GASES + SLOT + 2, 0xFF555555, false);
    }

    // ------------------------------------------------------------ slot helpers

    private static void addItemInputSlot(IRecipeLayoutBuilder b, int x, int y,
                                          ChemistryBenchRecipe recipe, int idx)
    {
        // Recipes with fewer inputs than idx simply leave this slot blank.
        if (idx >= recipe.itemInputs().size()) return;
        SizedIngredient ing = recipe.itemInputs().get(idx);
        List<ItemStack> stacks = ing.ingredient().items()
                .map(holder -> new ItemStack(holder.value(), ing.count()))
                .collect(Collectors.toList());
        if (!stacks.isEmpty())
            b.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
    }

    private static void addFluidInputSlot(IRecipeLayoutBuilder b, int x, int y,
                                           ChemistryBenchRecipe recipe, int idx)
    {
        if (idx >= recipe.fluidInputs().size()) return;
        SizedFluidIngredient sized = recipe.fluidInputs().get(idx);
        List<Holder<Fluid>> fluids = sized.ingredient().fluids();
        // An ingredient that matches no fluid adds no slot; get(0) below relies on this check.
        if (fluids.isEmpty()) return;
        // Use first matching fluid for the slot display.
        b.addSlot(RecipeIngredientRole.INPUT, x, y)
                .add(fluids.get(0).value(), sized.amount());
    }

    /**
     * Unpacks a SizedGasIngredient into the id and volume the resolver needs.
     */
    private static void addGasIngredient(IRecipeLayoutBuilder b, RecipeIngredientRole role,
                                          int x, int y, SizedGasIngredient ing)
    {
        addGasIngredientById(b, role, x, y, ing.gasId(), ing.volumeMl());
    }

    /**
     * Add a gas ingredient slot using the custom {@link GasIngredientTypes#GAS}
     * ingredient type. The gas ID is resolved through the client level's
     * dynamic registry; if it can't be resolved, the slot is dropped rather
     * than crashing the category.
     */
    static void addGasIngredientById(IRecipeLayoutBuilder b, RecipeIngredientRole role,
                                     int x, int y, Identifier gasId, int volumeMl)
    {
        // Resolution can fail on the client, so an empty stack is the signal to skip the slot.
        GasStack stack = resolveGasStack(gasId, volumeMl);
        if (stack.isEmpty()) return;
        b.addSlot(role, x, y).add(GasIngredientTypes.GAS, stack);
    }

    /**
     * Client-side lookup: round-trip an {@code (id, volume)} pair through the
     * gas dynamic registry to produce a real {@link GasStack}. Returns
     * {@link GasStack#EMPTY} if no client level is loaded, the gas registry
     * isn't present, or {@code gasId} doesn't match any loaded entry.
     */
    static GasStack resolveGasStack(Identifier gasId, int volumeMl)
    {
        Minecraft mc = Minecraft.getInstance();
        // No client level exists before a world is joined, so there is no registry access to query
        // yet.
        if (mc.level == null) return GasStack.EMPTY;
        // Each step yields an Optional; a missing gas registry or an unknown id both fall through
        // to EMPTY.
        return mc.level.registryAccess()
                .lookup(Gases.GAS_REGISTRY_KEY)
                .flatMap(reg -> reg.get(ResourceKey.create(Gases.GAS_REGISTRY_KEY, gasId)))
                .map(holder -> new GasStack(holder, volumeMl))
                .orElse(GasStack.EMPTY);
    }
}
