// Stand-in for the host's net.minecraft.world.item.Items, written from this project's calls.
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** The built-in items the project names, registered under minecraft:... ids. */
public final class Items {
    static final ToolMaterial IRON_TOOL = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6.0F, 2.0F, 14,
            TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("iron_tool_materials")));
    /**
     * Passes null as the equip sound, where the vanilla iron armor material uses the iron armor
     * equip sound.
     */
    static final ArmorMaterial IRON_ARMOR = new ArmorMaterial(15,
            Map.of(ArmorType.BOOTS, 2, ArmorType.LEGGINGS, 5, ArmorType.CHESTPLATE, 6, ArmorType.HELMET, 2,
                    ArmorType.BODY, 5),
            9, null, 0.0F, 0.0F,
            TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_iron_armor")),
            ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.withDefaultNamespace("iron")));

    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item COBBLED_DEEPSLATE = registerBlock(Blocks.COBBLED_DEEPSLATE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    /**
     * Vanilla registers these six block-named entries (oak log through crafting table) as
     * BlockItems of their blocks; here they are plain items with no block to place.
     */
    public static final Item OAK_LOG = register("oak_log");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item IRON_ORE = register("iron_ore");
    public static final Item COAL_BLOCK = register("coal_block");
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item WHITE_WOOL = register("white_wool");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item LADDER = registerBlock(Blocks.LADDER);
    public static final Item TORCH = registerBlock(Blocks.TORCH);
    public static final Item CAMPFIRE = registerBlock(Blocks.CAMPFIRE);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);
    public static final Item HOPPER = registerBlock(Blocks.HOPPER);
    public static final Item WHITE_BED = registerBlock(Blocks.WHITE_BED);
    public static final Item OAK_DOOR = registerBlock(Blocks.OAK_DOOR);
    public static final Item OAK_SAPLING = registerBlock(Blocks.OAK_SAPLING);

    public static final Item STICK = register("stick");
    public static final Item PAPER = register("paper");
    public static final Item COAL = register("coal");
    public static final Item CHARCOAL = register("charcoal");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item WHEAT = register("wheat");
    public static final Item WHEAT_SEEDS = register("wheat_seeds", p -> new BlockItem(Blocks.WHEAT, p),
            new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", BoneMealItem::new, new Item.Properties());

    public static final Item BREAD = register("bread", Item::new, new Item.Properties().food(food(5, 0.6F)));
    public static final Item BEEF = register("beef", Item::new, new Item.Properties().food(food(3, 0.3F)));
    public static final Item COOKED_BEEF = register("cooked_beef", Item::new, new Item.Properties().food(food(8, 0.8F)));
    public static final Item CARROT = register("carrot", Item::new, new Item.Properties().food(food(3, 0.6F)));
    public static final Item POTATO = register("potato", Item::new, new Item.Properties().food(food(1, 0.3F)));
    public static final Item BEETROOT = register("beetroot", Item::new, new Item.Properties().food(food(1, 0.6F)));
    /**
     * Only nutrition and saturation are set; vanilla rotten flesh also has a chance to give Hunger
     * when eaten.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", Item::new, new Item.Properties().food(food(4, 0.1F)));
    public static final Item LEATHER = register("leather");
    // Named by the mod's recipe data (canning, fermentation, cement mixing).
    public static final Item SUGAR = register("sugar");
    /**
     * Also a plain item, where vanilla sand is a BlockItem that places the sand block.
     */
    public static final Item SAND = register("sand");
    public static final Item APPLE = register("apple", Item::new, new Item.Properties().food(food(4, 0.3F)));

    public static final Item BUCKET = register("bucket", p -> new BucketItem(Fluids.EMPTY, p),
            new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    /**
     * Vanilla milk is drinkable, clearing effects and leaving a bucket; here it is a plain item
     * with no consumable behaviour.
     */
    public static final Item MILK_BUCKET = register("milk_bucket", Item::new,
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));

    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new,
            new Item.Properties().pickaxe(IRON_TOOL, 1.0F, -2.8F));
    public static final Item IRON_AXE = register("iron_axe", p -> new AxeItem(IRON_TOOL, 6.0F, -3.1F, p),
            new Item.Properties());
    public static final Item IRON_SHOVEL = register("iron_shovel", p -> new ShovelItem(IRON_TOOL, 1.5F, -3.0F, p),
            new Item.Properties());
    public static final Item IRON_HOE = register("iron_hoe", p -> new HoeItem(IRON_TOOL, -2.0F, -1.0F, p),
            new Item.Properties());
    public static final Item IRON_SWORD = register("iron_sword", Item::new,
            new Item.Properties().sword(IRON_TOOL, 3.0F, -2.4F));
    /**
     * Vanilla shears are a ShearsItem with a tool component for mining; this one is a plain item
     * with durability only.
     */
    public static final Item SHEARS = register("shears", Item::new, new Item.Properties().durability(238));
    public static final Item IRON_HELMET = register("iron_helmet", Item::new,
            new Item.Properties().humanoidArmor(IRON_ARMOR, ArmorType.HELMET));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", Item::new,
            new Item.Properties().humanoidArmor(IRON_ARMOR, ArmorType.CHESTPLATE));
    public static final Item FILLED_MAP = register("filled_map", MapItem::new, new Item.Properties());

    private Items() {
    }

    /**
     * Host method: loads every built-in registration of items, entity types, attributes, effects,
     * recipe types and serializers (they register in their class initializers). The launcher
     * calls it before posting RegisterEvent / freezing registries.
     */
    public static void bootstrap() {
        java.util.Objects.requireNonNull(AIR);
        java.util.Objects.requireNonNull(MapItem.MAP_ID);
        java.util.Objects.requireNonNull(net.minecraft.world.entity.EntityType.ITEM);
        java.util.Objects.requireNonNull(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        java.util.Objects.requireNonNull(net.minecraft.world.effect.MobEffects.NIGHT_VISION);
        java.util.Objects.requireNonNull(net.minecraft.world.item.crafting.RecipeType.CRAFTING);
        java.util.Objects.requireNonNull(net.minecraft.world.item.crafting.RecipeSerializer.SHAPED_RECIPE);
    }

    private static FoodProperties food(int nutrition, float saturation) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build();
    }

    private static Item register(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        Item item = factory.apply(properties.setId(key));
        return Registry.register(BuiltInRegistries.ITEM, key.identifier(), item);
    }

    private static Item registerBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return register(id.getPath(), p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }
}
