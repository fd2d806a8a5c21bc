// Stand-in for the host's net.minecraft.world.item.Item, written from this project's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An item kind. Carries what its Properties set (stack size, durability, food, rarity, components,
 * crafting remainder, tool and armour data) and the default use / use-on / tooltip behaviour.
 */
public class Item implements ItemLike {
    /** The item of each block that has one (filled by BlockItem). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;
    protected static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    protected static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    private final DataComponentMap components;
    private final ResourceKey<Item> id;
    private final String descriptionIdOverride;
    private final Item craftingRemainingItem;
    private final FoodProperties food;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final Properties.ToolData tool;

    public Item(Properties properties) {
        this.components = properties.buildComponents();
        // A null id is accepted here, where the host's constructor fails when Properties.setId was
        // never called.
        this.id = properties.id;
        this.descriptionIdOverride = properties.descriptionId;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.food = properties.food;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.tool = properties.tool;
    }

    /** Where an item tooltip is being built: registries and level facts. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        default HolderLookup.Provider registries() {
            return null;
        }

        default Level level() {
            return null;
        }

        static TooltipContext of(Level level) {
            if (level == null) {
                return EMPTY;
            }
            return new TooltipContext() {
                @Override
                public HolderLookup.Provider registries() {
                    return level.registryAccess();
                }

                @Override
                public Level level() {
                    return level;
                }
            };
        }

        static TooltipContext of(HolderLookup.Provider registries) {
            return new TooltipContext() {
                @Override
                public HolderLookup.Provider registries() {
                    return registries;
                }
            };
        }
    }

    // ---- identity ----

    @Override
    public Item asItem() {
        return this;
    }

    public Holder<Item> builtInRegistryHolder() {
        ResourceKey<Item> key = resourceKey();
        if (key != null) {
            // The host gives every item its own registry holder when it is built. This stub looks
            // one up by key and otherwise falls back to a direct holder.
            return BuiltInRegistries.ITEM.get(key.identifier()).<Holder<Item>>map(h -> h).orElse(Holder.direct(this));
        }
        return Holder.direct(this);
    }

    /** The id given by Properties.setId, else the id it is registered under. */
    private ResourceKey<Item> resourceKey() {
        if (id != null) {
            return id;
        }
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? null : ResourceKey.create(Registries.ITEM, key);
    }

    public String getDescriptionId() {
        if (descriptionIdOverride != null) {
            return descriptionIdOverride;
        }
        ResourceKey<Item> key = resourceKey();
        // The prefix is always item. here, because useBlockDescriptionPrefix is recorded by
        // Properties but never read. The host then uses block.<namespace>.<path>.
        return key == null ? "item.unregistered" : "item." + key.identifier().getNamespace() + "." + key.identifier().getPath();
    }

    public Component getName() {
        Component name = components.get(DataComponents.ITEM_NAME);
        return name != null ? name : Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        Component name = stack.getComponents().get(DataComponents.ITEM_NAME);
        return name != null ? name : Component.translatable(getDescriptionId());
    }

    public DataComponentMap components() {
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public Rarity getRarity() {
        return rarity;
    }

    /** What stays behind in the grid after crafting with this item (null for nothing). */
    public ItemStackTemplate getCraftingRemainder(ItemInstance instance) {
        return craftingRemainingItem == null ? null : new ItemStackTemplate(craftingRemainingItem);
    }

    public ItemStack getCraftingRemainder(ItemStack stack) {
        ItemStackTemplate template = getCraftingRemainder((ItemInstance) stack);
        return template == null ? ItemStack.EMPTY : template.create();
    }

    // ---- behaviour ----

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Eats food at once; wears an equippable; otherwise passes. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // The stack swaps straight into the slot, without the host's checks that the item is
        // swappable and not the same as what is worn.
        if (equippable != null) {
            ItemStack worn = player.getItemBySlot(equippable.slot());
            player.setItemSlot(equippable.slot(), stack.copyAndClear());
            player.setItemInHand(hand, worn);
            return InteractionResult.SUCCESS;
        }
        // Food is removed at once with nothing applied. The host starts a timed use and applies
        // the food when it ends.
        if (food != null) {
            stack.consume(1, player);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
            InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // This is fixed at 32 ticks for any food; the host reads the time from the consumable
        // component.
        return food != null ? 32 : 0;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public void onCraftedBy(ItemStack stack, Player player) {
    }

    /** A tool harvests blocks of its kind (mineable tag) unless its tier is too low. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // A sword has no mineable tag here, so it is never correct for drops and mines everything
        // at 1.0. The host's sword tool is correct for cobweb and mines it faster.
        return tool != null && tool.mineable() != null && state.is(tool.mineable())
                && !state.is(tool.material().incorrectBlocksForDrops());
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        if (tool != null && tool.mineable() != null && state.is(tool.mineable())) {
            return tool.material().speed();
        }
        return 1.0F;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    public static int getId(Item item) {
        return item == null ? 0 : BuiltInRegistries.ITEM.getId(item);
    }

    public static Item byId(int id) {
        return BuiltInRegistries.ITEM.byId(id);
    }

    @Override
    public String toString() {
        ResourceKey<Item> key = resourceKey();
        return key == null ? getClass().getSimpleName() : key.identifier().toString();
    }

    /** What an item is made with; the mod's registration passes it to the item's constructor. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private ResourceKey<Item> id;
        private String descriptionId;
        private Item craftingRemainingItem;
        private FoodProperties food;
        private Rarity rarity = Rarity.COMMON;
        private boolean fireResistant;
        private ToolData tool;
        private boolean blockDescriptionPrefix;
        private EntityType<?> spawnEggType;

        record ToolData(ToolMaterial material, TagKey<Block> mineable) {
        }

        public Properties() {
            components.set(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Item> id() {
            return id;
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties food(FoodProperties food) {
            // Food is kept in a field, not set as the FOOD component as the host does, so stacks
            // never report FOOD. The two-argument form also drops the consumable the host would
            // set.
            this.food = food;
            return this;
        }

        public Properties food(FoodProperties food, Object consumable) {
            return food(food);
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            // This is only a flag here; the host sets a damage-resistant component against fire.
            this.fireResistant = true;
            return this;
        }

        public Properties repairable(Item item) {
            // Both repairable forms ignore their argument; the host sets a REPAIRABLE component.
            return this;
        }

        public Properties repairable(TagKey<Item> items) {
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public <T> Properties component(Supplier<? extends DataComponentType<T>> type, T value) {
            return component(type.get(), value);
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public Properties equippable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, Equippable.builder(slot).build());
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        EntityType<?> spawnEggType() {
            return spawnEggType;
        }

        private Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed) {
            // This sets durability and attack modifiers only; the host also adds TOOL, REPAIRABLE
            // and ENCHANTABLE components.
            this.tool = new ToolData(material, mineable);
            durability(material.durability());
            return attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                            attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE),
                            EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed,
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build());
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE, attackDamage, attackSpeed);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE, attackDamage, attackSpeed);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL, attackDamage, attackSpeed);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_HOE, attackDamage, attackSpeed);
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, null, attackDamage, attackSpeed);
        }

        /** Armour: durability from the type, defense / toughness modifiers, worn in the type's slot. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
            Identifier modifierId = Identifier.withDefaultNamespace("armor." + type.getName());
            // No knockback-resistance modifier is added, which the host adds for materials that
            // have it. The host's REPAIRABLE and ENCHANTABLE components are missing too.
            attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(modifierId,
                            material.defense().getOrDefault(type, 0), AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(modifierId, material.toughness(),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .build());
            return component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot())
                    .setEquipSound(material.equipSound()).setAsset(material.assetId()).build());
        }

        boolean blockDescriptionPrefix() {
            return blockDescriptionPrefix;
        }

        DataComponentMap buildComponents() {
            return components.build();
        }
    }
}
