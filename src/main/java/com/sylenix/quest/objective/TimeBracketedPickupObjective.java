/*
 * Objective for picking up a count of one item, carrying a window_ticks value, registered under
 * "time_bracketed_pickup" when the class initializes. matchPickup credits the whole picked-up
 * stack size when the item matches. windowTicks is only decoded, stored and encoded, because
 * matchPickup does not consult it.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record TimeBracketedPickupObjective(Identifier item,
                                           int count,
                                           int windowTicks,
                                           String descriptionKey) implements Objective {
    /**
     * All four fields are required, so a missing count or window_ticks fails decoding instead of
     * falling back to a default.
     */
    public static final MapCodec<TimeBracketedPickupObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("item").forGetter(TimeBracketedPickupObjective::item),
            Codec.INT.fieldOf("count").forGetter(TimeBracketedPickupObjective::count),
            Codec.INT.fieldOf("window_ticks").forGetter(TimeBracketedPickupObjective::windowTicks),
            Codec.STRING.fieldOf("description_key").forGetter(TimeBracketedPickupObjective::descriptionKey)
    ).apply(i, TimeBracketedPickupObjective::new));

    static { ObjectiveType.register("time_bracketed_pickup", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchPickup(ItemStack stack, Player player) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The stack size is returned on a match, so picking up 16 of the item returns 16, which
        // alone exceeds a count of 10.
        return id.equals(this.item) ? stack.getCount() : 0;
    }
}
