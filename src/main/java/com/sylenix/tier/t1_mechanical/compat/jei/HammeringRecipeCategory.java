/*
 * Presents trip hammer recipes in JEI as one category per hammer mode. Every mode shares the trip
 * hammer anvil icon and a 120 by 32 layout. The constructor maps its mode to one of three fixed
 * recipe types, and getTitle maps the same mode to a translation key, so each instance is found
 * and labelled on its own even though all of them hold HammeringRecipe. setRecipe is the same for
 * every mode: the input preview at x 10 and the resolved output at x 90.
 */
package com.sylenix.tier.t1_mechanical.compat.jei;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.HammerMode;
import com.sylenix.tier.t1_mechanical.recipe.HammeringRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Generic JEI category for {@link HammeringRecipe}. One instance per
 * {@link HammerMode}, each with its own recipe type from {@link #getRecipeType}.
 */
public class HammeringRecipeCategory implements IRecipeCategory<HammeringRecipe> {

    /**
     * There are three distinct types for the one recipe class. A recipe reaches a category only
     * through the type that category reports, so each mode's recipes must be registered under the
     * matching constant.
     */
    public static final IRecipeType<HammeringRecipe> CRUSH_TYPE = IRecipeType.create(
            "sylenix", "hammering_crush", HammeringRecipe.class);
    public static final IRecipeType<HammeringRecipe> PLATE_TYPE = IRecipeType.create(
            "sylenix", "hammering_plate", HammeringRecipe.class);
    public static final IRecipeType<HammeringRecipe> QUENCH_TYPE = IRecipeType.create(
            "sylenix", "hammering_quench", HammeringRecipe.class);

    private final HammerMode mode;
    private final IRecipeType<HammeringRecipe> type;
    private final IDrawable icon;

    public HammeringRecipeCategory(IGuiHelper gui, HammerMode mode) {
        this.mode = mode;
        // The switch covers every HammerMode case with no default, so a new mode will not compile
        // until it gets a type here and a key in getTitle.
        this.type = switch (mode) {
            case CRUSH -> CRUSH_TYPE;
            case PLATE -> PLATE_TYPE;
            case QUENCH -> QUENCH_TYPE;
        };
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier1Mechanical.TRIP_HAMMER_ANVIL_ITEM.get()));
    }

    @Override public IRecipeType<HammeringRecipe> getRecipeType() { return type; }

    @Override public Component getTitle() {
        return Component.translatable(switch (mode) {
            case CRUSH -> "jei.sylenix.category.hammering_crush";
            case PLATE -> "jei.sylenix.category.hammering_plate";
            case QUENCH -> "jei.sylenix.category.hammering_quench";
        });
    }

    @Override public int getWidth() { return 120; }
    @Override public int getHeight() { return 32; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, HammeringRecipe recipe, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 10, 8).add(recipe.resolveInputPreview());
        b.addSlot(RecipeIngredientRole.OUTPUT, 90, 8).add(recipe.resolveOutput());
    }
}
