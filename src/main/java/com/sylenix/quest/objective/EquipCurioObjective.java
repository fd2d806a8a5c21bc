/*
 * Counts equips of one item, identified by its registry id. Each equip event naming that item adds
 * 1, and the target is the configured count. All three fields are required when decoding.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/** Equip a specific item in a Curios slot. */
public record EquipCurioObjective(
    Identifier item,
    int count,
    String descriptionKey
) implements Objective {
    public static final MapCodec<EquipCurioObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("item").forGetter(EquipCurioObjective::item),
            Codec.INT.fieldOf("count").forGetter(EquipCurioObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(EquipCurioObjective::descriptionKey)
        ).apply(i, EquipCurioObjective::new));

    static { ObjectiveType.register("equip_curio", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchEquipCurio(Identifier itemId, Player player) {
        // The player argument is not read; only the item id decides. Equipping the same item twice
        // therefore yields two deltas of 1.
        return itemId.equals(item) ? 1 : 0;
    }
}
