// Stand-in for NeoForge's SizedFluidIngredient, written from this project's calls.
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid ingredient with an amount: matches a stack of an accepted fluid holding at least amount. */
public record SizedFluidIngredient(FluidIngredient ingredient, int amount) {
    /** {"ingredient": fluid id or list of ids, "amount": mB (default 1000)}. */
    public static final Codec<SizedFluidIngredient> CODEC = RecordCodecBuilder.create(i -> i.group(
            FluidIngredient.CODEC.fieldOf("ingredient").forGetter(SizedFluidIngredient::ingredient),
            Codec.INT.optionalFieldOf("amount", 1000).forGetter(SizedFluidIngredient::amount)
    ).apply(i, SizedFluidIngredient::new));

    public SizedFluidIngredient {
        if (amount <= 0) {
            throw new IllegalArgumentException("Amount must be positive");
        }
    }

    public boolean test(FluidStack stack) {
        return ingredient.test(stack) && stack.getAmount() >= amount;
    }
}
