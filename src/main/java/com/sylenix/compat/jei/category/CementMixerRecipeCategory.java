/*
 * Builds the JEI page for a cement mixer recipe: setRecipe places quicklime, sand and optional
 * gravel item slots along the top row, a water fluid slot under quicklime, and the resolved output
 * on the right. Item inputs go through addItemSlot, which turns each sized ingredient into one
 * stack per matching item so a single slot cycles through the alternatives. draw then adds one
 * grey text line under the slots with the process time, water amount and mode. The layout
 * constants are shared by setRecipe and draw, so moving a row shifts both the slots and the
 * footer.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.CementMixerRecipe;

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
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * JEI recipe category for {@link CementMixerRecipe}.
 *
 * <h3>Layout</h3>
 * <p>Background-free layout. Slot placement at raw pixel coords:
 * <ul>
 *   <li>Quicklime input at (4, 4)</li>
 *   <li>Sand at (22, 4)</li>
 *   <li>Gravel at (40, 4) — optional / only present for concrete recipes</li>
 *   <li>Water fluid indicator: row 2 (4, 22)</li>
 *   <li>Item output at (100, 4)</li>
 * </ul>
 *
 * <p>Text below: "process: <em>N</em>t   water: <em>M</em> mB   mode: mortar/concrete".
 */
public class CementMixerRecipeCategory implements IRecipeCategory<CementMixerRecipe>
{
    /**
     * Registered under the sylenix:cement_mixer id; anything that looks recipes up by this
     * type must use this same constant.
     */
    public static final IRecipeType<CementMixerRecipe> TYPE = IRecipeType.create(
            "sylenix", "cement_mixer", CementMixerRecipe.class);

    /**
     * Slot pitch in pixels; the three input columns sit one pitch apart at 4, 22 and 40.
     */
    private static final int SLOT = 18;
    private static final int COL_LEFT_A = 4;
    private static final int COL_LEFT_B = 22;
    private static final int COL_LEFT_C = 40;
    private static final int COL_RIGHT = 100;
    private static final int ROW_ITEMS = 4;
    /**
     * 4 + 18 = 22, so the water slot sits directly under the quicklime slot.
     */
    private static final int ROW_FLUIDS = ROW_ITEMS + SLOT;

    private final IDrawable icon;

    public CementMixerRecipeCategory(IGuiHelper gui)
    {
        // The icon is built once here and handed back by each getIcon call.
        this.icon = gui.createDrawableItemStack(
                new ItemStack(Tier2Steam.CEMENT_MIXER_ITEM.get()));
    }

    @Override public IRecipeType<CementMixerRecipe> getRecipeType()
    {
        return TYPE;
    }

    @Override public Component getTitle()
    {
        return Component.translatable("jei.sylenix.category.cement_mixer");
    }

    @Override public int getWidth()
    {
        // The output column at 100 plus an 18-pixel slot ends at 118, inside this 138-pixel width.
        return 138;
    }

    @Override public int getHeight()
    {
        // Leaves room for the footer line, which draw starts at y 42.
        return 60;
    }

    @Override public IDrawable getIcon()
    {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, CementMixerRecipe recipe, IFocusGroup focuses)
    {
        addItemSlot(b, recipe.quicklimeIn(), COL_LEFT_A, ROW_ITEMS);
        addItemSlot(b, recipe.sandIn(), COL_LEFT_B, ROW_ITEMS);
        // The gravel slot exists only when the recipe carries a gravel ingredient; otherwise
        // column 40 stays blank.
        recipe.gravelIn().ifPresent(g -> addItemSlot(b, g, COL_LEFT_C, ROW_ITEMS));
        // Water as a fluid indicator slot below.
        b.addSlot(RecipeIngredientRole.INPUT, COL_LEFT_A, ROW_FLUIDS)
                .add(Fluids.WATER, recipe.waterMb());
        // An output that resolves to an empty stack gets no slot at all, rather than an empty
        // output slot.
        ItemStack out = recipe.output().resolve();
        if (!out.isEmpty())
            b.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT, ROW_ITEMS).add(out);
    }

    private static void addItemSlot(IRecipeLayoutBuilder b, SizedIngredient ing, int x, int y)
    {
        // Each matching item becomes a stack of the sized count; an ingredient matching two sand
        // items with count 4 yields two 4-item stacks that JEI cycles through in one slot.
        List<ItemStack> stacks = ing.ingredient().items()
                .map(holder -> new ItemStack(holder.value(), ing.count()))
                .collect(Collectors.toList());
        // An ingredient that matches no item produces no slot, so the column is left empty instead
        // of showing an empty input.
        if (!stacks.isEmpty())
            b.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
    }

    @Override
    public void draw(CementMixerRecipe recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx,
                     double mouseX, double mouseY)
    {
        Font font = Minecraft.getInstance().font;
        // 22 + 18 + 2 = 42, two pixels below the bottom of the water slot.
        int y = ROW_FLUIDS + SLOT + 2;
        String l = "process: " + recipe.processTicks()
                + "t   water: " + recipe.waterMb()
                + " mB   mode: " + (recipe.requiresGravel() ? "concrete" : "mortar");
        gfx.text(font, Component.literal(l), COL_LEFT_A, y, 0xFF555555, false);
    }
}
