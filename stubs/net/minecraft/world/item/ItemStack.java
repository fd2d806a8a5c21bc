// Stand-in for the host's net.minecraft.world.item.ItemStack, written from this project's calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * A stack of one item: the item, a count, and data components (the item's defaults with this
 * stack's own changes on top). EMPTY is the one empty stack; any stack with count 0 is empty too.
 */
public final class ItemStack implements DataComponentHolder, ItemInstance {
    private static final Codec<Item> ITEM_CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.ITEM.byNameCodec());

    /** A non-empty stack: {"id": ..., "count": n, "components": {...}}. */
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.<ItemStack>create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::new)).validate(ItemStack::validateNotEmpty));

    /** Like CODEC but an empty stack is written as {} and read back as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.lazyInitialized(() -> Codec.of(
            new com.mojang.serialization.Encoder<ItemStack>() {
                @Override
                public <T> DataResult<T> encode(ItemStack input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                    return input.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
                }
            },
            new com.mojang.serialization.Decoder<ItemStack>() {
                @Override
                public <T> DataResult<com.mojang.datafixers.util.Pair<ItemStack, T>> decode(
                        com.mojang.serialization.DynamicOps<T> ops, T input) {
                    DataResult<com.mojang.datafixers.util.Pair<ItemStack, T>> r = CODEC.decode(ops, input);
                    // Any failed decode gives EMPTY here. The host maps only an empty map to EMPTY
                    // and reports other errors.
                    return r.isSuccess() ? r : DataResult.success(com.mojang.datafixers.util.Pair.of(ItemStack.EMPTY, input));
                }
            }));

    /**
     * Decoding keeps whatever count the data holds. The host's single-item codec has no count
     * field and always yields a count of 1.
     */
    public static final Codec<ItemStack> SINGLE_ITEM_CODEC = CODEC.xmap(s -> s, s -> s.copyWithCount(1));

    /** Count (var int; 0 = empty), then item id and the components patch. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                    return;
                }
                buf.writeVarInt(stack.getCount());
                // The item goes out as its identifier. The host writes the item's numeric registry
                // id, so this wire format differs.
                buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) {
                    return ItemStack.EMPTY;
                }
                Item item = BuiltInRegistries.ITEM.getValue(buf.readIdentifier());
                DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
                return new ItemStack(item, count, patch);
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            });

    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private final PatchedDataComponentMap components;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, patch);
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    public ItemStack(ItemLike item, int count, DataComponentPatch patch) {
        Item it = item == null ? null : item.asItem();
        this.item = it;
        this.count = count;
        this.components = PatchedDataComponentMap.fromPatch(
                it == null ? DataComponentMap.EMPTY : it.components(), patch == null ? DataComponentPatch.EMPTY : patch);
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    private static DataResult<ItemStack> validateNotEmpty(ItemStack stack) {
        return stack.isEmpty() ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(stack);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    @Override
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Shrinks by amount unless the entity has infinite materials. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    /** Takes up to amount off this stack into a new stack. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack taken = copyWithCount(n);
        shrink(n);
        return taken;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        return new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack transmuteCopy(ItemLike newItem, int count) {
        return isEmpty() ? EMPTY : new ItemStack(newItem, count, getComponentsPatch());
    }

    public ItemStack transmuteCopy(ItemLike newItem) {
        return transmuteCopy(newItem, getCount());
    }

    public int getMaxStackSize() {
        Integer size = getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
        return size == null ? 1 : size;
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // ---- item tests ----

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(ItemLike other) {
        return getItem() == other.asItem();
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public boolean is(Predicate<Holder<Item>> predicate) {
        return predicate.test(getItemHolder());
    }

    public boolean is(HolderSet<Item> set) {
        return set.contains(getItemHolder());
    }

    // ---- components ----

    @Override
    public DataComponentMap getComponents() {
        return isEmpty() ? DataComponentMap.EMPTY : components;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch();
    }

    @Override
    public <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    @Override
    public boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }

    public <T> T set(DataComponentType<T> type, T value) {
        return components.set(type, value);
    }

    public <T> T set(java.util.function.Supplier<? extends DataComponentType<T>> type, T value) {
        return set(type.get(), value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        return components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        T current = getOrDefault(type, defaultValue);
        return set(type, updater.apply(current));
    }

    public <T, U> T update(DataComponentType<T> type, T defaultValue, U extra,
            java.util.function.BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue), extra));
    }

    public void applyComponents(DataComponentPatch patch) {
        components.applyPatch(patch);
    }

    public void applyComponents(DataComponentMap map) {
        for (net.minecraft.core.component.TypedDataComponent<?> c : map) {
            setTyped(c);
        }
    }

    private <T> void setTyped(net.minecraft.core.component.TypedDataComponent<T> c) {
        components.set(c.type(), c.value());
    }

    // ---- damage ----

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        Integer d = get(DataComponents.DAMAGE);
        return d == null ? 0 : Math.max(0, Math.min(d, getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        Integer m = get(DataComponents.MAX_DAMAGE);
        return m == null ? 0 : m;
    }

    public boolean isBroken() {
        return isDamageableItem() && getDamageValue() >= getMaxDamage();
    }

    /** Adds damage; when the item breaks, calls onBreak with the item and shrinks the stack by one. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity owner, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) {
            return;
        }
        if (owner instanceof Player p && p.hasInfiniteMaterials()) {
            return;
        }
        // Damage is applied as given, without the host's reduction by enchantments such as
        // Unbreaking.
        int newDamage = getDamageValue() + amount;
        setDamageValue(newDamage);
        if (newDamage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, ServerLevel level, net.minecraft.server.level.ServerPlayer player,
            Consumer<Item> onBreak) {
        hurtAndBreak(amount, level, (LivingEntity) player, onBreak);
    }

    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        if (owner != null && owner.level() instanceof ServerLevel server) {
            // The break callback is empty here; the host calls the owner's onEquippedItemBroken
            // for the slot.
            hurtAndBreak(amount, server, owner, item -> {
            });
        } else if (owner == null) {
            hurtAndBreak(amount, null, (LivingEntity) null, item -> {
            });
        }
    }

    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        hurtAndBreak(amount, owner, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    // ---- tools ----

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    // ---- names ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItemName();
    }

    public Component getItemName() {
        return getItem().getName(this);
    }

    public Component getCustomName() {
        return get(DataComponents.CUSTOM_NAME);
    }

    public Component getDisplayName() {
        // This adds plain brackets only; the host also colours the name by rarity and adds a hover
        // event.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public Rarity getRarity() {
        // Rarity is read from the item. The host reads the RARITY component and raises it when the
        // stack is enchanted.
        return getItem().getRarity();
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId();
    }

    // ---- use ----

    public InteractionResult useOn(UseOnContext context) {
        if (isEmpty()) {
            return InteractionResult.PASS;
        }
        // There is no adventure-mode placement check or used-item statistic here; the host applies
        // both around the item's useOn.
        return getItem().useOn(context);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public void inventoryTick(ServerLevel level, net.minecraft.world.entity.Entity entity, EquipmentSlot slot) {
        if (!isEmpty()) {
            getItem().inventoryTick(this, level, entity, slot);
        }
    }

    public void onCraftedBy(Player player, int amount) {
        // amount is ignored; the host first adds it to the player's crafted-item statistic.
        getItem().onCraftedBy(this, player);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    // ---- comparisons ----

    /** Same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return Objects.equals(a.getComponentsPatch(), b.getComponentsPatch())
                || Objects.equals(DataComponentMap.builder().addAll(a.getComponents()).build(),
                        DataComponentMap.builder().addAll(b.getComponents()).build());
    }

    // ---- saving ----

    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        // registries is ignored and plain NbtOps is used; the host encodes with registry-aware ops
        // built from registries.
        return CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, this).getOrThrow();
    }

    public static Optional<ItemStack> parse(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.Tag tag) {
        // Errors yield an empty Optional silently and registries is ignored. The host parses with
        // registry-aware ops and logs errors.
        return CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, tag).result();
    }

    public Identifier itemId() {
        return BuiltInRegistries.ITEM.getKey(getItem());
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
