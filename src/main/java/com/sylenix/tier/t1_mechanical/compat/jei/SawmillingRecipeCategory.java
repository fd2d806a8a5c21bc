/*
 * Presents sawmilling recipes in JEI as one category per saw mode, each with its own recipe type
 * and with that mode's blade item as its icon. The static lookups typeFor and bladeFor map a mode
 * to its type and its blade. The constructor uses both, and setRecipe calls bladeFor again to show
 * the blade as a second input. Each recipe then gets a plank output and, when its sawdust count is
 * positive, a sawdust output below it.
 */
package com.sylenix.tier.t1_mechanical.compat.jei;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.SawmillingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for {@link SawmillingRecipe}. One instance per
 * {@link SawmillingRecipe.Mode}, each with its own recipe type.
 * Sawdust additional output is shown as an extra slot.
 */
public class SawmillingRecipeCategory implements IRecipeCategory<SawmillingRecipe> {

    public static final IRecipeType<SawmillingRecipe> NORMAL_TYPE = IRecipeType.create(
            "sylenix", "sawmilling_normal", SawmillingRecipe.class);
    public static final IRecipeType<SawmillingRecipe> FINE_TYPE = IRecipeType.create(
            "sylenix", "sawmilling_fine", SawmillingRecipe.class);
    public static final IRecipeType<SawmillingRecipe> RIP_TYPE = IRecipeType.create(
            "sylenix", "sawmilling_rip", SawmillingRecipe.class);

    private final SawmillingRecipe.Mode mode;
    private final IRecipeType<SawmillingRecipe> type;
    private final IDrawable icon;

    public SawmillingRecipeCategory(IGuiHelper gui, SawmillingRecipe.Mode mode) {
        this.mode = mode;
        this.type = typeFor(mode);
        this.icon = gui.createDrawableItemStack(new ItemStack(bladeFor(mode)));
    }

    /**
     * Being static, this mapping from mode to type is available without a category instance; each
     * of the three modes has its own constant.
     */
    public static IRecipeType<SawmillingRecipe> typeFor(SawmillingRecipe.Mode m) {
        return switch (m) {
            case NORMAL -> NORMAL_TYPE;
            case FINE -> FINE_TYPE;
            case RIP -> RIP_TYPE;
        };
    }

    /**
     * Resolves the blade item on every call rather than caching it; NORMAL maps to the crosscut
     * blade.
     */
    public static Item bladeFor(SawmillingRecipe.Mode m) {
        return switch (m) {
            case NORMAL -> Tier1Mechanical.CROSSCUT_BLADE.get();
            case FINE -> Tier1Mechanical.FINE_BLADE.get();
            case RIP -> Tier1Mechanical.RIP_BLADE.get();
        };
    }

    @Override public IRecipeType<SawmillingRecipe> getRecipeType() { return type; }

    @Override public Component getTitle() {
        return Component.translatable(switch (mode) {
            case NORMAL -> "jei.sylenix.category.sawmilling_normal";
            case FINE -> "jei.sylenix.category.sawmilling_fine";
            case RIP -> "jei.sylenix.category.sawmilling_rip";
        });
    }

    @Override public int getWidth() { return 130; }
    @Override public int getHeight() { return 40; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, SawmillingRecipe recipe, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 10, 12).add(recipe.resolveInputPreview());
        // The blade is built from the mode, not taken from the recipe, and as an input it makes
        // the blade's uses in JEI list the recipes for its mode.
        b.addSlot(RecipeIngredientRole.INPUT, 40, 12).add(new ItemStack(bladeFor(mode)));
        b.addSlot(RecipeIngredientRole.OUTPUT, 90, 4).add(recipe.resolvePlankOutput());
        // A count of zero or less adds no slot, leaving only the plank output at y 4. A count of
        // 2, for example, adds a slot at y 22 holding two sawdust.
        if (recipe.sawdustCount() > 0) {
            b.addSlot(RecipeIngredientRole.OUTPUT, 90, 22)
                    .add(new ItemStack(Tier1Mechanical.SAWDUST.get(), recipe.sawdustCount()));
        }
    }
}
