// Stand-in for the host's net.minecraft.client.ClientRecipeBook, written from this project's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;

/** The recipes the client knows, in collections (empty until the host adds some). */
public class ClientRecipeBook {
    private final List<RecipeCollection> collections = new ArrayList<>();

    public List<RecipeCollection> getCollections() {
        return List.copyOf(collections);
    }
}
