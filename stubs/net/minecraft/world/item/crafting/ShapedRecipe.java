// Stand-in for the host's net.minecraft.world.item.crafting.ShapedRecipe, written from this project's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/**
 * A shaped crafting recipe: a pattern of keys ("AB", " A") with a key map to ingredients. Matches
 * the trimmed grid as is or mirrored.
 */
public class ShapedRecipe implements CraftingRecipe {
    /**
     * This codec reads only group, pattern, key and result, unlike Minecraft's, which also takes
     * category and show_notification, so every recipe here is in the MISC category.
     */
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::group),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(r -> r.pattern),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(r -> r.key),
            ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result)
    ).apply(i, ShapedRecipe::new));

    private final String group;
    private final List<String> pattern;
    private final Map<String, Ingredient> key;
    private final ItemStack result;
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> cells;

    public ShapedRecipe(String group, List<String> pattern, Map<String, Ingredient> key, ItemStack result) {
        this.group = group;
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.result = result;
        // Trim blank rows and columns so the pattern matches a trimmed grid.
        int minX = Integer.MAX_VALUE;
        int maxX = -1;
        int minY = Integer.MAX_VALUE;
        int maxY = -1;
        for (int y = 0; y < pattern.size(); y++) {
            String row = pattern.get(y);
            for (int x = 0; x < row.length(); x++) {
                if (row.charAt(x) != ' ') {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        List<Optional<Ingredient>> list = new ArrayList<>();
        // An empty pattern gives a 0 by 0 recipe here, where Minecraft rejects an empty pattern.
        if (maxX < 0) {
            this.width = 0;
            this.height = 0;
        } else {
            this.width = maxX - minX + 1;
            this.height = maxY - minY + 1;
            for (int y = minY; y <= maxY; y++) {
                String row = pattern.get(y);
                for (int x = minX; x <= maxX; x++) {
                    // Short rows are padded with blanks and there is no 3 by 3 size limit here,
                    // unlike Minecraft, which rejects rows of unequal width and larger patterns.
                    char c = x < row.length() ? row.charAt(x) : ' ';
                    if (c == ' ') {
                        list.add(Optional.empty());
                    } else {
                        // Key symbols the pattern never uses, and a key for ' ', are ignored in
                        // this stub, unlike Minecraft, which rejects both.
                        Ingredient ing = key.get(String.valueOf(c));
                        if (ing == null) {
                            throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                        }
                        list.add(Optional.of(ing));
                    }
                }
            }
        }
        this.cells = List.copyOf(list);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = cells.get((mirrored ? width - 1 - x : x) + y * width);
                if (!Ingredient.testOptionalIngredient(cell, input.getItem(x, y))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    public ItemStack result() {
        return result;
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.createFromOptionals(cells);
    }

    @Override
    public List<RecipeDisplay> display() {
        List<SlotDisplay> slots = cells.stream()
                .map(c -> c.map(Ingredient::display).orElse(SlotDisplay.Empty.INSTANCE)).toList();
        // The crafting station slot is empty here, unlike Minecraft, which shows a crafting table
        // there.
        return List.of(new ShapedCraftingRecipeDisplay(width, height, slots,
                new SlotDisplay.ItemStackSlotDisplay(result), SlotDisplay.Empty.INSTANCE));
    }

    static DataResult<ShapedRecipe> validate(ShapedRecipe r) {
        return DataResult.success(r);
    }
}
