/*
 * Describes a quest objective met by being near one block type, decoded through CODEC and
 * registered under "proximity" by its static initializer. Because registration runs only when the
 * class initializes, the class must be loaded before data naming "proximity" is decoded.
 * matchProximity compares the registry id of a reported nearby block with the configured id and
 * returns 1 or 0, and a target of one means a single match completes it.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public record ProximityObjective(Identifier block, int radius, String descriptionKey) implements Objective {
    /**
     * radius defaults to 8 when omitted, and matchProximity does not read it.
     */
    public static final MapCodec<ProximityObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("block").forGetter(ProximityObjective::block),
            Codec.INT.optionalFieldOf("radius", 8).forGetter(ProximityObjective::radius),
            Codec.STRING.fieldOf("description_key").forGetter(ProximityObjective::descriptionKey)
    ).apply(i, ProximityObjective::new));

    static { ObjectiveType.register("proximity", CODEC); }

    @Override public int targetCount() { return 1; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchProximity(Block nearbyBlock, Player p) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(nearbyBlock);
        return id.equals(this.block) ? 1 : 0;
    }
}
