/*
 * Defines a quest objective for killing a given mob type inside a given structure a set number of
 * times. Both are named by registry id. CODEC requires all four fields and is registered under
 * "clear_structure" when the class initializes. A kill matches only if both ids agree.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public record ClearStructureObjective(Identifier structure,
	Identifier mob, int count,
	String descriptionKey) implements Objective {

	public static final MapCodec<ClearStructureObjective> CODEC = RecordCodecBuilder
			.mapCodec(i -> i.group(Identifier.CODEC.fieldOf("structure").forGetter(ClearStructureObjective::structure),
					Identifier.CODEC.fieldOf("mob").forGetter(ClearStructureObjective::mob),
					Codec.INT.fieldOf("count").forGetter(ClearStructureObjective::count),
					Codec.STRING.fieldOf("description_key").forGetter(ClearStructureObjective::descriptionKey))
					.apply(i, ClearStructureObjective::new));

	static {
		ObjectiveType.register("clear_structure", CODEC);
	}

	@Override
	public int targetCount() {
		return count;
	}

	@Override
	public MapCodec<? extends Objective> codec() {
		return CODEC;
	}

	@Override
	public int matchClearStructure(Identifier structureId, Identifier mobType, Player killer) {
		// Either a structure mismatch or a mob mismatch gives 0. structureId and mobType must be
		// non-null because equals is called on them, not on the stored ids.
		if (!structureId.equals(structure)) {
			return 0;
		}
		if (!mobType.equals(mob)) {
			return 0;
		}
		return 1;
	}
}
