/*
 * Describes a goal of finding one structure. The codec decodes it from data under the id
 * "discover_structure". A discovery event whose structure id equals the configured one yields 1,
 * and the target is fixed at 1.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public record DiscoverStructureObjective(
    Identifier structure,
    String descriptionKey
) implements Objective {
    public static final MapCodec<DiscoverStructureObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("structure").forGetter(DiscoverStructureObjective::structure),
            Codec.STRING.fieldOf("description_key").forGetter(DiscoverStructureObjective::descriptionKey)
        ).apply(i, DiscoverStructureObjective::new));

    static { ObjectiveType.register("discover_structure", CODEC); }

    @Override public int targetCount() { return 1; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }
    @Override public int matchDiscoverStructure(Identifier structureId, Player p) {
        return structureId.equals(structure) ? 1 : 0;
    }
}
