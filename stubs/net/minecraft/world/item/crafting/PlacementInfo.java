// Stand-in for the host's net.minecraft.world.item.crafting.PlacementInfo, written from this project's calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

/** A recipe's ingredients and, for each grid slot, which ingredient goes there. */
public final class PlacementInfo {
    public static final int EMPTY_SLOT = -1;
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), new IntArrayList());

    private final List<Ingredient> ingredients;
    private final IntList slotsToIngredientIndex;

    private PlacementInfo(List<Ingredient> ingredients, IntList slotsToIngredientIndex) {
        this.ingredients = ingredients;
        this.slotsToIngredientIndex = slotsToIngredientIndex;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return create(List.of(ingredient));
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        IntList slots = new IntArrayList();
        for (int i = 0; i < ingredients.size(); i++) {
            slots.add(i);
        }
        return new PlacementInfo(List.copyOf(ingredients), slots);
    }

    /** Ingredients with empty grid cells: each empty cell maps to EMPTY_SLOT. */
    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> cells) {
        java.util.ArrayList<Ingredient> list = new java.util.ArrayList<>();
        IntList slots = new IntArrayList();
        for (Optional<Ingredient> cell : cells) {
            if (cell.isPresent()) {
                slots.add(list.size());
                list.add(cell.get());
            } else {
                slots.add(EMPTY_SLOT);
            }
        }
        return new PlacementInfo(List.copyOf(list), slots);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public IntList slotsToIngredientIndex() {
        return slotsToIngredientIndex;
    }

    public boolean isImpossibleToPlace() {
        return slotsToIngredientIndex.isEmpty();
    }
}
