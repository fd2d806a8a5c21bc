/*
 * Counts picked-up items of one registry id. matchPickup returns the whole stack size as its delta
 * rather than 1. retroactiveProgress supplies catch-up credit from the vanilla ITEM_PICKED_UP stat
 * for that item.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PickupObjective(
    Identifier item,
    int count,
    String descriptionKey
) implements Objective {
    public static final MapCodec<PickupObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("item").forGetter(PickupObjective::item),
            Codec.INT.fieldOf("count").forGetter(PickupObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(PickupObjective::descriptionKey)
        ).apply(i, PickupObjective::new));

    static { ObjectiveType.register("pickup", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchPickup(ItemStack stack, Player p) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Picking up a stack of 16 matching items returns 16, so four such pickups give 64 toward
        // a count of 64. A non-matching item returns 0 whatever its stack size.
        return id.equals(item) ? stack.getCount() : 0;
    }

    @Override
    public int retroactiveProgress(ServerPlayer player) {
        Item it = BuiltInRegistries.ITEM.getValue(item);
        if (it == null) return 0;
        // Returns the player's lifetime pickups of this item, which may already be larger than
        // count.
        return player.getStats().getValue(Stats.ITEM_PICKED_UP.get(it));
    }
}
