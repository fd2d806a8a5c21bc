// Stand-in for the host's net.minecraft.world.item.crafting.Recipe, written from this project's calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/** A recipe: matches an input in a level and makes a result. */
public interface Recipe<T extends RecipeInput> {
    /** Reads any recipe by its "type" (a recipe serializer id). */
    Codec<Recipe<?>> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec()
            .<Recipe<?>>dispatch(Recipe::getSerializer, RecipeSerializer::codec));

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    default ItemStack assemble(T input, HolderLookup.Provider registries) {
        return assemble(input);
    }

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    default PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    default List<RecipeDisplay> display() {
        return List.of();
    }

    default String group() {
        return "";
    }
}
