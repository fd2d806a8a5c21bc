// Stand-in for the host's net.minecraft.world.item.crafting.RecipeType, written from this project's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A kind of recipe (crafting, smelting, ...). */
public interface RecipeType<T extends Recipe<?>> {
    /**
     * Only these two types are registered in this stub; Minecraft also registers blasting,
     * smoking, campfire cooking, stonecutting and smithing.
     */
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.withDefaultNamespace(name), simple(name));
    }

    static <T extends Recipe<?>> RecipeType<T> simple(Identifier id) {
        return simple(id.toString());
    }

    private static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
