// Stand-in for the host's net.minecraft.world.item.crafting.RecipeManager, written from this project's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The server's loaded recipes. The host fills it with {@link #loadJson} (the data/&lt;ns&gt;/recipe
 * files, decoded by their serializer) or {@link #replaceRecipes}.
 */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();

    public RecipeManager() {
    }

    /** Host method: replaces every recipe with the given ones. */
    public synchronized void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byKey.clear();
        for (RecipeHolder<?> holder : recipes) {
            byKey.put(holder.id(), holder);
        }
    }

    /**
     * Host method: decodes recipe JSON (id -> element) with Recipe.CODEC, keeps the good ones
     * and returns the ids that failed with their messages.
     */
    public synchronized Map<Identifier, String> loadJson(Map<Identifier, JsonElement> jsons) {
        Map<Identifier, String> errors = new LinkedHashMap<>();
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        jsons.forEach((id, json) -> {
            try {
                var result = Recipe.CODEC.parse(JsonOps.INSTANCE, json);
                if (result.isSuccess()) {
                    loaded.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), result.getOrThrow()));
                } else {
                    errors.put(id, result.error().map(e -> e.message()).orElse("unknown error"));
                }
            } catch (RuntimeException e) {
                errors.put(id, String.valueOf(e.getMessage()));
            }
        });
        replaceRecipes(loaded);
        return errors;
    }

    public synchronized Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(byKey.values());
    }

    public synchronized Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    @SuppressWarnings("unchecked")
    public synchronized <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : byKey.values()) {
            if (holder.value().getType() == type) {
                out.add((RecipeHolder<T>) holder);
            }
        }
        return out;
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }

    public synchronized int size() {
        return byKey.size();
    }
}
