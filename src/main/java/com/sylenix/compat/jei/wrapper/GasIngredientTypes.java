package com.sylenix.compat.jei.wrapper;

import com.sylenix.gas.GasStack;

import mezz.jei.api.ingredients.IIngredientType;

/**
 * JEI ingredient type for {@link GasStack}.
 */
public final class GasIngredientTypes {

    /**
     * Holder for the GAS type constant only, and never instantiated.
     */
    private GasIngredientTypes() {}

    /** The Sylenix-side ingredient type for {@link GasStack}. */
    public static final IIngredientType<GasStack> GAS = () -> GasStack.class;
}
