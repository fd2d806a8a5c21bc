/*
 * Matches interactions with one entity type. The target entity's type is turned into its registry
 * id and compared with the configured id, and each match adds 1 toward the configured count.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public record InteractEntityObjective(
    Identifier entity,
    int count,
    String descriptionKey
) implements Objective {
    public static final MapCodec<InteractEntityObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("entity").forGetter(InteractEntityObjective::entity),
            Codec.INT.fieldOf("count").forGetter(InteractEntityObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(InteractEntityObjective::descriptionKey)
        ).apply(i, InteractEntityObjective::new));

    static { ObjectiveType.register("interact_entity", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }
    @Override public int matchInteractEntity(Entity target, Player p) {
        // Matching compares type ids rather than instances, so any entity of that type matches,
        // and so does the same entity again. For example, entity "minecraft:villager" matches
        // every villager.
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
        return id.equals(entity) ? 1 : 0;
    }
}
