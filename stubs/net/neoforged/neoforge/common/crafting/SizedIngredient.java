// Stand-in for NeoForge's SizedIngredient, written from this project's calls.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient with a count: matches a stack of a matching item holding at least count. */
public record SizedIngredient(Ingredient ingredient, int count) {
    /** {"ingredient": ingredient, "count": n (default 1)}. */
    public static final Codec<SizedIngredient> NESTED_CODEC = RecordCodecBuilder.create(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SizedIngredient::ingredient),
            Codec.INT.optionalFieldOf("count", 1).forGetter(SizedIngredient::count)
    ).apply(i, SizedIngredient::new));

    public SizedIngredient {
        if (count <= 0) {
            throw new IllegalArgumentException("Size must be positive");
        }
    }

    /** True if the stack's item matches and it holds at least count. */
    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.getCount() >= count;
    }
}
