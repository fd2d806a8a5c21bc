/*
 * Registers the Tier 2 salt, baking, tin-can and food items into the shared
 * PlatformRegistries.ITEMS deferred register, one static field per item. Each field holds a
 * DeferredItem handle that resolves to its item once registration has run. Plain ingredients use
 * Item::new, and edible ones wrap the incoming properties with FoodProperties built from nutrition
 * and a saturation modifier. The registrations sit in the static initializer, so they only take
 * effect once the class is initialized, which calling the empty bootstrap() forces.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Tier 2 food items and their ingredients.
 */
public final class Tier2FoodItems {

    /**
     * The class only holds static registry handles, so it is never instantiated.
     */
    private Tier2FoodItems() {}

    // ------------------------------------------------------------------ salt

    /** Fine salt. */
    public static final DeferredItem<Item> SALT = PlatformRegistries.ITEMS.registerItem(
        "salt", Item::new);

    /** Coarse chunk of salt. */
    public static final DeferredItem<Item> SALT_CHUNK = PlatformRegistries.ITEMS.registerItem(
        "salt_chunk", Item::new);

    // ------------------------------------------------------------------ baking

    /** Yeast leavener. */
    public static final DeferredItem<Item> YEAST = PlatformRegistries.ITEMS.registerItem(
        "yeast", Item::new);

    /** Ground grain. */
    public static final DeferredItem<Item> FLOUR = PlatformRegistries.ITEMS.registerItem(
        "flour", Item::new);

    /** Bread dough, edible but barely filling. */
    public static final DeferredItem<Item> DOUGH = PlatformRegistries.ITEMS.registerItem(
        "dough", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(2).saturationModifier(0.2f).build())));

    /** Baked bread loaf — 8 nutrition. */
    public static final DeferredItem<Item> BREAD_LOAF = PlatformRegistries.ITEMS.registerItem(
        "bread_loaf", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build())));

    // ------------------------------------------------------------------ canning

    /** Empty tin can blank. */
    public static final DeferredItem<Item> TIN_CAN_BLANK = PlatformRegistries.ITEMS.registerItem(
        "tin_can_blank", Item::new);

    // ------------------------------------------------------------------ canned food

    public static final DeferredItem<Item> CANNED_MEAT = PlatformRegistries.ITEMS.registerItem(
        "canned_meat", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(10).saturationModifier(1.2f).build())));

    /**
     * Vegetables and fruit share the same stats: 6 nutrition, and the builder turns modifier 0.9
     * into 6 × 0.9 × 2 = 10.8 saturation.
     */
    public static final DeferredItem<Item> CANNED_VEGETABLES = PlatformRegistries.ITEMS.registerItem(
        "canned_vegetables", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(6).saturationModifier(0.9f).build())));

    /**
     * These are the same values as canned vegetables, so both restore exactly the same hunger and
     * saturation.
     */
    public static final DeferredItem<Item> CANNED_FRUIT = PlatformRegistries.ITEMS.registerItem(
        "canned_fruit", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(6).saturationModifier(0.9f).build())));

    /**
     * 8 nutrition with modifier 1.0 gives 8 × 1.0 × 2 = 16 saturation, more than the bread loaf's
     * 8 × 0.8 × 2 = 12.8 at equal nutrition.
     */
    public static final DeferredItem<Item> CANNED_BREAD = PlatformRegistries.ITEMS.registerItem(
        "canned_bread", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(8).saturationModifier(1.0f).build())));

    /**
     * Matches canned bread exactly: 8 nutrition and 16 saturation.
     */
    public static final DeferredItem<Item> CANNED_FISH = PlatformRegistries.ITEMS.registerItem(
        "canned_fish", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(8).saturationModifier(1.0f).build())));

    // ------------------------------------------------------------------ smoked food

    public static final DeferredItem<Item> SMOKED_BEEF = PlatformRegistries.ITEMS.registerItem(
        "smoked_beef", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(10).saturationModifier(1.8f).build())));

    /**
     * Chicken gives 8 × 1.4 × 2 = 22.4 saturation, below the 36 that smoked beef and pork get from
     * 10 × 1.8 × 2.
     */
    public static final DeferredItem<Item> SMOKED_CHICKEN = PlatformRegistries.ITEMS.registerItem(
        "smoked_chicken", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(8).saturationModifier(1.4f).build())));

    /**
     * Repeats smoked beef's 10 nutrition and 1.8 modifier.
     */
    public static final DeferredItem<Item> SMOKED_PORK = PlatformRegistries.ITEMS.registerItem(
        "smoked_pork", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(10).saturationModifier(1.8f).build())));

    // ------------------------------------------------------------------ cured food

    public static final DeferredItem<Item> CURED_BEEF = PlatformRegistries.ITEMS.registerItem(
        "cured_beef", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(8).saturationModifier(1.5f).build())));

    /**
     * Cured chicken gives 6 × 1.2 × 2 = 14.4 saturation, against 8 × 1.5 × 2 = 24 for cured beef
     * and pork, so each cured item sits below its smoked counterpart.
     */
    public static final DeferredItem<Item> CURED_CHICKEN = PlatformRegistries.ITEMS.registerItem(
        "cured_chicken", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(6).saturationModifier(1.2f).build())));

    /**
     * Identical to cured beef: 8 nutrition and modifier 1.5.
     */
    public static final DeferredItem<Item> CURED_PORK = PlatformRegistries.ITEMS.registerItem(
        "cured_pork", props -> new Item(props.food(
            new FoodProperties.Builder().nutrition(8).saturationModifier(1.5f).build())));

    // ------------------------------------------------------------------ static init

    public static void bootstrap() {}
}
