package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.DistillationRecipe;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * JEI recipe category for {@link DistillationRecipe}.
 *
 * <h3>Layout</h3>
 * <p>A single input slot on the left (a synthesised stack of the first fluid
 * matching the recipe's {@link DistillationRecipe#fluidInput()} ingredient)
 * and three horizontal bands of outputs: LOW / MID / HIGH on the right at
 * row 1, 2, 3. Bands with no fraction in the recipe leave the slot empty.
 *
 * <p>Below the slots a single footer line shows the per-recipe process
 * parameters (time · minimum steam pressure).
 */
public class DistillationRecipeCategory implements IRecipeCategory<DistillationRecipe>
{
    /** JEI recipe type. */
    public static final IRecipeType<DistillationRecipe> TYPE = IRecipeType.create(
            "sylenix", "distillation", DistillationRecipe.class);

    private static final int SLOT = 18;
    private static final int COL_LEFT = 4;
    private static final int COL_RIGHT = 110;
    /**
     * Bands are stacked top to bottom: LOW at 4, MID at 22, HIGH at 40.
     */
    private static final int ROW_BAND_LOW = 4;
    private static final int ROW_BAND_MID = ROW_BAND_LOW + SLOT;
    private static final int ROW_BAND_HIGH = ROW_BAND_MID + SLOT;
    /**
     * The input shares the middle row, so it sits level with the MID band.
     */
    private static final int INPUT_ROW = ROW_BAND_MID;

    private final IDrawable icon;

    public DistillationRecipeCategory(IGuiHelper gui)
    {
        this.icon = gui.createDrawableItemStack(
                new ItemStack(Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_ITEM.get()));
    }

    @Override public IRecipeType<DistillationRecipe> getRecipeType() { return TYPE; }

    @Override
    public Component getTitle()
    {
        return Component.translatable("jei.sylenix.category.distillation");
    }

    @Override public int getWidth()  { return 160; }
    @Override public int getHeight() { return ROW_BAND_HIGH + SLOT + 4 + Minecraft.getInstance().font.lineHeight; }

    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, DistillationRecipe recipe, IFocusGroup focuses)
    {
        // Synthesise a single representative input stack from the first matching
        // fluid so JEI can show it in the column input slot.
        FluidStack input = synthInputStack(recipe);
        if (!input.isEmpty())
        {
            b.addSlot(RecipeIngredientRole.INPUT, COL_LEFT, INPUT_ROW)
                    .add(input.getFluid(), input.getAmount());
        }

        for (DistillationRecipe.DistillationFraction f : recipe.fractions())
        {
            // This is a switch expression with no default, so adding a band constant stops
            // compilation until the new case gets a row.
            int y = switch (f.band())
            {
                case LOW  -> ROW_BAND_LOW;
                case MID  -> ROW_BAND_MID;
                case HIGH -> ROW_BAND_HIGH;
            };
            FluidStack out = f.resolve();
            // Fractions that resolve to nothing are skipped, leaving their band's slot empty.
            if (out.isEmpty()) continue;
            b.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT, y)
                    .add(out.getFluid(), out.getAmount());
        }
    }

    /**
     * Picks the recipe's first matching fluid by scanning
     * {@link BuiltInRegistries#FLUID}. Returns empty if nothing matches.
     */
    private static FluidStack synthInputStack(DistillationRecipe recipe)
    {
        // The probe is built at the recipe's own amount, so the displayed input shows the required
        // quantity.
        int amount = recipe.fluidInput().amount();
        // Fluids are scanned in registry iteration order and the first match wins, so which fluid
        // is shown depends on that order.
        for (net.minecraft.world.level.material.Fluid fluid : BuiltInRegistries.FLUID)
        {
            // EMPTY is skipped so that an empty stack is never tested or returned as the match.
            if (fluid == Fluids.EMPTY) continue;
            FluidStack probe = new FluidStack(fluid, amount);
            if (recipe.fluidInput().test(probe))
                return probe;
        }
        return FluidStack.EMPTY;
    }

    @Override
    public void draw(DistillationRecipe recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY)
    {
        // 0xFF555555 is opaque grey with no shadow, the same as the footer text.
        Font font = Minecraft.getInstance().font;
        // Band labels left of each output slot so the L/M/H mapping is
        // unambiguous even before a player hovers the slots for tooltips.
        gfx.text(font, Component.translatable("jei.sylenix.distillation.band_low"),
                COL_RIGHT - 24, ROW_BAND_LOW + 4, 0xFF555555, false);
        gfx.text(font, Component.translatable("jei.sylenix.distillation.band_mid"),
                COL_RIGHT - 24, ROW_BAND_MID + 4, 0xFF555555, false);
        gfx.text(font, Component.translatable("jei.sylenix.distillation.band_high"),
                COL_RIGHT - 24, ROW_BAND_HIGH + 4, 0xFF555555, false);

        // 40 + 18 + 4 = 62 for the footer line, below the HIGH band.
        int y = ROW_BAND_HIGH + SLOT + 4;
        String l = "process: " + recipe.processTimeTicks() + "t   min steam: "
                + String.format("%.1f", recipe.minSteamPressureX10() / 10.0) + " bar";
        gfx.text(font, Component.literal(l), COL_LEFT, y, 0xFF555555, false);
    }
}
