package com.sylenix.compat.jei.wrapper;

import com.sylenix.gas.GasStack;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.resources.Identifier;

/**
 * JEI {@link IIngredientHelper} for {@link GasStack} — provides UID / display name /
 * round-trip support.
 *
 * <p>UID stability: uses the registry key of {@link GasStack#gas()}.
 */
public class GasIngredientHelper implements IIngredientHelper<GasStack> {

    @Override
    public String getDisplayName(GasStack ingredient) {
        return ingredient.getDisplayName().getString();
    }

    @Override
    public Object getUid(GasStack ingredient, UidContext context) {
        // Every gas without a registry key shares the UID "sylenix:empty_gas", so JEI treats
        // such gases as one ingredient.
        return ingredient.gas().unwrapKey().<Object>map(key -> key.identifier())
                .orElse("sylenix:empty_gas");
    }

    @Override
    public net.minecraft.resources.Identifier getIdentifier(GasStack ingredient) {
        // Unkeyed gases all report sylenix:empty. This differs from the UID fallback string
        // above.
        return ingredient.gas().unwrapKey().map(key -> key.identifier())
                .orElse(net.minecraft.resources.Identifier.parse("sylenix:empty"));
    }

    @Override
    public String getErrorInfo(GasStack ingredient) {
        // Null or empty stacks report "EMPTY" instead of throwing. Otherwise the format is "<id>
        // (<volume> mL)".
        if (ingredient == null || ingredient.isEmpty()) return "EMPTY";
        return getIdentifier(ingredient) + " (" + ingredient.volumeMl() + " mL)";
    }

    @Override
    public GasStack copyIngredient(GasStack ingredient) {
        return ingredient.copy();
    }

    @Override
    public IIngredientType<GasStack> getIngredientType() {
        return GasIngredientTypes.GAS;
    }
}
