/*
 * Holds a read-only list of item-and-count pairs, built with of() and chained and() calls that
 * each return a new instance. It serialises two ways: CODEC as a list of records keyed by registry
 * id, and STREAM_CODEC as a count-prefixed run of id strings and counts.
 */
package com.sylenix.npc.api;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemRequirement {

    /**
     * The item is stored as its registry key, so a saved entry reads back as whatever item that id
     * names at load time.
     */
    public record Entry(Item item, int count) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("item").xmap(BuiltInRegistries.ITEM::getValue,
                BuiltInRegistries.ITEM::getKey).forGetter(Entry::item),
            Codec.INT.fieldOf("count").forGetter(Entry::count)
        ).apply(i, Entry::new));
    }

    public static final Codec<ItemRequirement> CODEC = Entry.CODEC.listOf().xmap(
        ItemRequirement::fromEntries,
        ItemRequirement::entries
    );

    private final List<Entry> entries;

    private ItemRequirement(List<Entry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public static ItemRequirement of(Item item, int count) {
        return new ItemRequirement(List.of(new Entry(item, count)));
    }

    /**
     * Copies before appending, so of(sovereign, 14).and(emerald, 1) gives two entries while the
     * first object keeps one.
     */
    public ItemRequirement and(Item item, int count) {
        List<Entry> next = new ArrayList<>(entries);
        next.add(new Entry(item, count));
        return new ItemRequirement(next);
    }

    public static ItemRequirement fromEntries(List<Entry> entries) {
        // Copies the input so later edits to the caller's list cannot reach the wrapped view.
        return new ItemRequirement(new ArrayList<>(entries));
    }

    public List<Entry> entries() { return entries; }

    // Stream codec
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemRequirement> STREAM_CODEC = StreamCodec.of(ItemRequirement::encode, ItemRequirement::decode);

    private static void encode(RegistryFriendlyByteBuf buf, ItemRequirement req) {
        // Layout: a VarInt entry count, then per entry its id string and a VarInt count, read back
        // in the same order.
        buf.writeVarInt(req.entries.size());
        for (Entry e : req.entries) {
            Identifier id = BuiltInRegistries.ITEM.getKey(e.item());
            ByteBufCodecs.STRING_UTF8.encode(buf, id.toString());
            buf.writeVarInt(e.count());
        }
    }

    private static ItemRequirement decode(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String idStr = ByteBufCodecs.STRING_UTF8.decode(buf);
            int count = buf.readVarInt();
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(idStr));
            // Both fields are read before this check, so a dropped entry still leaves the buffer
            // at the next one.
            if (item != null) {
                entries.add(new Entry(item, count));
            }
        }
        return new ItemRequirement(entries);
    }

    /**
     * True once any single entry matches with at least its count: 14 sovereigns alone satisfy a
     * 14-sovereign-plus-1-emerald requirement; an empty one accepts nothing.
     */
    public boolean isSatisfiedBy(ItemStack stack) {
        for (Entry e : entries) {
            if (stack.is(e.item()) && stack.getCount() >= e.count()) return true;
        }
        return false;
    }
}
