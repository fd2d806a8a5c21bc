/*
 * Objective tracking the smelted output of one item, registered under "smelt" when the class
 * initializes. matchSmelt credits the whole size of the result stack when its item id matches, so
 * progress toward the required count can rise by more than one per event.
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

public record SmeltObjective(Identifier item, int count, String descriptionKey) implements Objective {
    /**
     * item, count and description_key are all required, so missing any of them fails decoding.
     */
    public static final MapCodec<SmeltObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("item").forGetter(SmeltObjective::item),
            Codec.INT.fieldOf("count").forGetter(SmeltObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(SmeltObjective::descriptionKey)
    ).apply(i, SmeltObjective::new));

    static { ObjectiveType.register("smelt", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchSmelt(ItemStack result, Player p) {
        Identifier id = BuiltInRegistries.ITEM.getKey(result.getItem());
        // A result stack of 8 of the configured item returns 8, and any other item returns 0.
        return id.equals(this.item) ? result.getCount() : 0;
    }
}
