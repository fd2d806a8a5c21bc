// Stand-in for the host's net.minecraft.world.item.crafting.AbstractCookingRecipe, written from this project's calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/** A furnace-style recipe: one ingredient, a result, experience and cooking time. */
public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    protected final String group;
    protected final Ingredient input;
    protected final ItemStack result;
    protected final float experience;
    protected final int cookingTime;

    protected AbstractCookingRecipe(String group, Ingredient input, ItemStack result, float experience, int cookingTime) {
        this.group = group;
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        return input.test(in.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in) {
        return result.copy();
    }

    public Ingredient input() {
        return input;
    }

    public ItemStack result() {
        return result;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(input);
    }

    /**
     * The display here carries only the result and an empty crafting station, unlike Minecraft,
     * whose cooking recipes give a furnace display that also holds the ingredient, fuel, station
     * icon, cooking time and experience.
     */
    @Override
    public List<RecipeDisplay> display() {
        SlotDisplay res = new SlotDisplay.ItemStackSlotDisplay(result);
        return List.of(new RecipeDisplay() {
            @Override
            public SlotDisplay result() {
                return res;
            }

            @Override
            public SlotDisplay craftingStation() {
                return SlotDisplay.Empty.INSTANCE;
            }
        });
    }
}
