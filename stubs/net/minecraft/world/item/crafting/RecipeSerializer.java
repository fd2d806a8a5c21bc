// Stand-in for the host's net.minecraft.world.item.crafting.RecipeSerializer, written from this project's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Reads and writes one kind of recipe (JSON and network). */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped",
            new Simple<>(ShapedRecipe.MAP_CODEC, null));
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless",
            new Simple<>(ShapelessRecipe.MAP_CODEC, null));
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting",
            new Simple<>(SmeltingRecipe.MAP_CODEC, null));

    MapCodec<T> codec();

    default StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return null;
    }

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String name, S serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, "minecraft:" + name, serializer);
    }

    /** A serializer from a map codec and a stream codec. */
    record Simple<T extends Recipe<?>>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec)
            implements RecipeSerializer<T> {
    }
}
