// Part of the host stand-in for JEI: runs the mod's @JeiPlugin classes against plain registrations
// that record what they are given (written from this project's calls, not from JEI's code).
package mezz.jei.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * Host entry point for JEI. {@link #run(Collection)} constructs every class in the collection that
 * carries {@code @JeiPlugin} and implements {@link IModPlugin}, then calls, in JEI's order,
 * registerIngredients, registerCategories, registerRecipes, registerRecipeCatalysts,
 * registerGuiHandlers and onRuntimeAvailable. Each recipe is also laid out once through its
 * category's setRecipe (slots are recorded, nothing is drawn).
 *
 * <p>It adds to standin.Joined: "jei plugins", "jei categories" (uid), "jei recipes"
 * (uid#index), "jei catalysts", "jei ingredient types", "jei gui handlers", and
 * "jei layout errors" for recipes whose setRecipe threw.
 */
public final class JeiHost {
    private final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Map<IIngredientType<?>, List<Object>> ingredients = new LinkedHashMap<>();
    private final List<IModPlugin> plugins = new ArrayList<>();
    private int slots;
    private int layoutErrors;

    private JeiHost() {
    }

    /** Runs every @JeiPlugin class among {@code classes}; returns the host holding what they registered. */
    public static JeiHost run(Collection<Class<?>> classes) {
        return run(classes, List.of());
    }

    /**
     * As {@link #run(Collection)}, with {@code allItems} as the item stacks JEI lists (the runtime's
     * ITEM_STACK ingredients).
     */
    public static JeiHost run(Collection<Class<?>> classes, List<ItemStack> allItems) {
        JeiHost host = new JeiHost();
        host.ingredients.put(VanillaTypes.ITEM_STACK, new ArrayList<>(allItems));
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                try {
                    IModPlugin plugin = (IModPlugin) type.getDeclaredConstructor().newInstance();
                    host.plugins.add(plugin);
                    standin.Joined.add("jei plugins", plugin.getPluginUid());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot construct JEI plugin " + type.getName(), e);
                }
            }
        }
        host.runPlugins();
        return host;
    }

    private void runPlugins() {
        Registrations reg = new Registrations();
        for (IModPlugin plugin : plugins) {
            plugin.registerIngredients(reg);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(reg);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(reg);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipeCatalysts(reg);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerGuiHandlers(reg);
        }
        layOutAll();
        // The runtime offers only the ingredient manager, and that manager is this same
        // registration object, so ingredients a plugin removes at runtime change the host's own
        // lists.
        IJeiRuntime runtime = () -> reg;
        for (IModPlugin plugin : plugins) {
            plugin.onRuntimeAvailable(runtime);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void layOutAll() {
        // Every recipe is laid out once here, right after registration and with an empty focus
        // group, rather than when JEI shows it to the player.
        IFocusGroup focuses = new IFocusGroup() {
        };
        for (Map.Entry<IRecipeType<?>, List<Object>> entry : recipes.entrySet()) {
            IRecipeCategory category = categories.get(entry.getKey());
            if (category == null) {
                continue;
            }
            for (Object recipe : entry.getValue()) {
                Layout layout = new Layout();
                try {
                    category.setRecipe(layout, recipe, focuses);
                    slots += layout.slots.size();
                } catch (RuntimeException e) {
                    layoutErrors++;
                    standin.Joined.add("jei layout errors", entry.getKey().getUid() + ": " + e);
                }
            }
        }
    }

    /** Calls onRuntimeUnavailable on every plugin. */
    public void stop() {
        for (IModPlugin plugin : plugins) {
            plugin.onRuntimeUnavailable();
        }
    }

    public List<IModPlugin> plugins() {
        return List.copyOf(plugins);
    }

    public Map<IRecipeType<?>, IRecipeCategory<?>> categories() {
        return java.util.Collections.unmodifiableMap(new LinkedHashMap<>(categories));
    }

    public List<Object> recipes(IRecipeType<?> type) {
        return List.copyOf(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> catalysts(IRecipeType<?> type) {
        return List.copyOf(catalysts.getOrDefault(type, List.of()));
    }

    /** How many slots the recipe layouts filled, over all recipes. */
    public int slotCount() {
        return slots;
    }

    /** A drawable that draws nothing, of a given size. */
    private record Blank(int width, int height) implements IDrawable {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    /** One slot of a layout: its role, position and ingredients. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<Object> ingredients) implements IRecipeSlotBuilder {
        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(Fluid fluid, long amount) {
            ingredients.add(new FluidAmount(fluid, amount));
            return this;
        }

        @Override
        public <I> IRecipeSlotBuilder add(IIngredientType<I> type, I ingredient) {
            ingredients.add(ingredient);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return this;
        }
    }

    /** A fluid ingredient with its amount. */
    public record FluidAmount(Fluid fluid, long amount) {
    }

    private static final class Layout implements IRecipeLayoutBuilder {
        private final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        }
    }

    private final class Registrations implements IRecipeCategoryRegistration, IRecipeRegistration,
            IRecipeCatalystRegistration, IModIngredientRegistration, IGuiHandlerRegistration, IIngredientManager,
            IJeiHelpers, IGuiHelper {

        @Override
        public void addRecipeCategories(IRecipeCategory<?>... added) {
            for (IRecipeCategory<?> category : added) {
                categories.put(category.getRecipeType(), category);
                standin.Joined.add("jei categories", category.getRecipeType().getUid());
            }
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return this;
        }

        @Override
        public IGuiHelper getGuiHelper() {
            return this;
        }

        @Override
        public IDrawable createDrawableItemStack(ItemStack stack) {
            // Item icons here are blank 16 by 16 drawables that draw nothing, unlike JEI's, which
            // draw the given stack.
            return new Blank(16, 16);
        }

        @Override
        public <T> void addRecipes(IRecipeType<T> recipeType, List<T> added) {
            List<Object> list = recipes.computeIfAbsent(recipeType, k -> new ArrayList<>());
            for (T recipe : added) {
                standin.Joined.add("jei recipes", recipeType.getUid() + "#" + list.size());
                list.add(recipe);
            }
        }

        @Override
        public void addCraftingStation(IRecipeType<?> recipeType, ItemStack... stations) {
            for (ItemStack station : stations) {
                catalysts.computeIfAbsent(recipeType, k -> new ArrayList<>()).add(station);
                standin.Joined.add("jei catalysts", recipeType.getUid() + " <- " + station);
            }
        }

        @Override
        public <V> void register(IIngredientType<V> type, Collection<V> all, IIngredientHelper<V> helper,
                                 IIngredientRenderer<V> renderer, Codec<V> codec) {
            // The helper, renderer and codec are ignored in this stub; only the listed ingredients
            // are kept, under their type.
            ingredients.computeIfAbsent(type, k -> new ArrayList<>()).addAll(all);
            standin.Joined.add("jei ingredient types", type.getIngredientClass().getName());
        }

        /**
         * GUI handlers are only recorded by screen class name, here and in the two methods below;
         * no handler is ever called.
         */
        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                                                                                 IGuiContainerHandler<T> handler) {
            standin.Joined.add("jei gui handlers", guiClass.getSimpleName());
        }

        @Override
        public <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler) {
            standin.Joined.add("jei gui handlers", guiClass.getSimpleName());
        }

        @Override
        public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
            standin.Joined.add("jei gui handlers", guiClass.getSimpleName() + " (ghost)");
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V> Collection<V> getAllIngredients(IIngredientType<V> type) {
            return (Collection<V>) List.copyOf(ingredients.getOrDefault(type, List.of()));
        }

        @Override
        public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
            List<Object> list = ingredients.get(type);
            if (list == null) {
                return;
            }
            for (V value : removed) {
                if (value instanceof ItemStack stack) {
                    list.removeIf(o -> o instanceof ItemStack s && ItemStack.isSameItemSameComponents(s, stack));
                } else {
                    list.remove(value);
                }
            }
        }
    }
}
