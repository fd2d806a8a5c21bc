// Stand-in for the host's net.minecraft.world.item.crafting.Ingredient, written from this project's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;

/**
 * What may go in a recipe slot: a set of items, either listed or an item tag. Written as
 * "ns:item", "#ns:tag" or a list of item ids.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private final HolderSet<Item> values;
    private final TagKey<Item> tag;

    private Ingredient(HolderSet<Item> values, TagKey<Item> tag) {
        this.values = values;
        this.tag = tag;
    }

    private static Ingredient fromString(String s) {
        if (s.startsWith("#")) {
            return of(TagKey.create(Registries.ITEM, Identifier.parse(s.substring(1))));
        }
        Identifier id = Identifier.parse(s);
        // This stub accepts any registered item id, including air, unlike Minecraft, which rejects
        // air in an ingredient.
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item '" + id + "'");
        }
        return of(BuiltInRegistries.ITEM.getValue(id));
    }

    private static List<String> toStrings(Ingredient ingredient) {
        if (ingredient.tag != null) {
            return List.of("#" + ingredient.tag.location());
        }
        List<String> out = new ArrayList<>();
        ingredient.values.forEach(h -> out.add(String.valueOf(BuiltInRegistries.ITEM.getKey(h.value()))));
        return out;
    }

    private static final Codec<Ingredient> SINGLE_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(fromString(s));
        } catch (RuntimeException e) {
            return DataResult.error(e::getMessage);
        }
    }, i -> toStrings(i).get(0));

    private static final Codec<Ingredient> LIST_CODEC = Codec.STRING.listOf().comapFlatMap(list -> {
        try {
            List<Holder<Item>> holders = new ArrayList<>();
            for (String s : list) {
                // A "#tag" entry inside a list is accepted here and replaced by the tag's current
                // members, unlike Minecraft, whose list form takes only item ids.
                fromString(s).values.forEach(holders::add);
            }
            // An empty list gives an empty ingredient in this stub, unlike Minecraft, which
            // rejects an empty item list.
            return DataResult.success(new Ingredient(HolderSet.direct(holders), null));
        } catch (RuntimeException e) {
            return DataResult.error(e::getMessage);
        }
    }, Ingredient::toStrings);

    /** "ns:item" / "#ns:tag", or a list of item ids. */
    public static final Codec<Ingredient> CODEC = Codec.of(
            new com.mojang.serialization.Encoder<Ingredient>() {
                @Override
                public <T> DataResult<T> encode(Ingredient input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                    return input.tag != null || input.values.size() == 1
                            ? SINGLE_CODEC.encode(input, ops, prefix) : LIST_CODEC.encode(input, ops, prefix);
                }
            },
            new com.mojang.serialization.Decoder<Ingredient>() {
                @Override
                public <T> DataResult<com.mojang.datafixers.util.Pair<Ingredient, T>> decode(
                        com.mojang.serialization.DynamicOps<T> ops, T input) {
                    if (ops.getStringValue(input).isSuccess()) {
                        return SINGLE_CODEC.decode(ops, input);
                    }
                    return LIST_CODEC.decode(ops, input);
                }
            });

    public static final Codec<Ingredient> NESTED_CODEC = CODEC;

    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                // This stub sends a count followed by id strings, unlike Minecraft, which sends
                // the holder set as numeric registry ids or a tag id.
                List<String> strings = toStrings(ingredient);
                buf.writeVarInt(strings.size());
                strings.forEach(buf::writeUtf);
            },
            buf -> {
                int n = buf.readVarInt();
                List<Holder<Item>> holders = new ArrayList<>();
                TagKey<Item> tag = null;
                for (int i = 0; i < n; i++) {
                    Ingredient one = fromString(buf.readUtf());
                    if (n == 1 && one.tag != null) {
                        return one;
                    }
                    one.values.forEach(holders::add);
                }
                return new Ingredient(HolderSet.direct(holders), tag);
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> OPTIONAL_CONTENTS_STREAM_CODEC =
            StreamCodec.of(
                    (buf, opt) -> {
                        buf.writeBoolean(opt.isPresent());
                        opt.ifPresent(i -> CONTENTS_STREAM_CODEC.encode(buf, i));
                    },
                    buf -> buf.readBoolean() ? Optional.of(CONTENTS_STREAM_CODEC.decode(buf)) : Optional.empty());

    public static Ingredient of(ItemLike item) {
        return new Ingredient(HolderSet.direct(item.asItem().builtInRegistryHolder()), null);
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items));
    }

    public static Ingredient of(Stream<? extends ItemLike> items) {
        List<Holder<Item>> holders = items.map(i -> i.asItem().builtInRegistryHolder()).toList();
        return new Ingredient(HolderSet.direct(holders), null);
    }

    public static Ingredient of(HolderSet<Item> set) {
        return new Ingredient(set, set.unwrapKey().orElse(null));
    }

    /** An ingredient for every item of the tag (its members as the registry binds them). */
    public static Ingredient of(TagKey<Item> tag) {
        HolderSet<Item> set = BuiltInRegistries.ITEM.get(tag).<HolderSet<Item>>map(s -> s)
                .orElseGet(() -> new HolderSet.Named<>(tag));
        return new Ingredient(set, tag);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (tag != null) {
            return stack.is(tag) || values.contains(stack.getItemHolder());
        }
        return values.contains(stack.getItemHolder());
    }

    /** The items this ingredient accepts. */
    public Stream<Holder<Item>> items() {
        return values.stream();
    }

    public HolderSet<Item> getValues() {
        return values;
    }

    public boolean isEmpty() {
        return values.size() == 0;
    }

    public SlotDisplay display() {
        if (tag != null) {
            return new SlotDisplay.TagSlotDisplay(tag);
        }
        List<SlotDisplay> items = values.stream().<SlotDisplay>map(h -> new SlotDisplay.ItemSlotDisplay(h)).toList();
        // A single item is not wrapped in a composite here, and no crafting remainder is shown,
        // unlike Minecraft, which always builds a composite of per-item displays that include
        // remainders.
        return items.size() == 1 ? items.get(0) : new SlotDisplay.Composite(items);
    }

    public static boolean testOptionalIngredient(Optional<Ingredient> ingredient, ItemStack stack) {
        return ingredient.map(i -> i.test(stack)).orElse(stack.isEmpty());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ingredient other)) {
            return false;
        }
        if (tag != null || other.tag != null) {
            return java.util.Objects.equals(tag, other.tag);
        }
        return toStrings(this).equals(toStrings(other));
    }

    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : toStrings(this).hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + toStrings(this);
    }
}
