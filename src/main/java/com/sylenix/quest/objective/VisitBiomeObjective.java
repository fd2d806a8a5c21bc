/*
 * Objective met by visiting biomes from a list, registered under "visit_biome" when the class
 * initializes. The target equals the number of listed biomes, and each visit to any listed biome
 * returns 1.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;

public record VisitBiomeObjective(List<Identifier> biomes, String descriptionKey) implements Objective {
    public static final MapCodec<VisitBiomeObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.listOf().fieldOf("biomes").forGetter(VisitBiomeObjective::biomes),
            Codec.STRING.fieldOf("description_key").forGetter(VisitBiomeObjective::descriptionKey)
    ).apply(i, VisitBiomeObjective::new));

    static { ObjectiveType.register("visit_biome", CODEC); }

    /**
     * Duplicate entries each add to the target, and an empty list gives a target of 0.
     */
    @Override public int targetCount() { return biomes.size(); }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchVisitBiome(Holder<Biome> biome, Player p) {
        Optional<ResourceKey<Biome>> key = biome.unwrapKey();
        // A holder without a registry key, such as a direct unregistered biome value, cannot be
        // matched by id and yields 0.
        if (key.isEmpty()) return 0;
        Identifier id = key.get().identifier();
        // A biome listed twice still returns only 1 per visit.
        return biomes.contains(id) ? 1 : 0;
    }
}
