/*
 * Defines a quest objective for viewing blueprint materials, holding a required count and a
 * description key. CODEC handles both fields and is registered under "blueprint_materials_viewed"
 * once the class initializes, and every match call counts as one.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

public record BlueprintMaterialsViewedObjective(int count, String descriptionKey)
		implements Objective {

	/**
	 * An omitted "count" decodes as 1, while a missing "description_key" makes decoding fail.
	 */
	public static final MapCodec<BlueprintMaterialsViewedObjective> CODEC = RecordCodecBuilder
			.mapCodec(i -> i.group(Codec.INT.optionalFieldOf("count", 1).forGetter(
					BlueprintMaterialsViewedObjective::count),
					Codec.STRING.fieldOf("description_key")
							.forGetter(BlueprintMaterialsViewedObjective::descriptionKey))
					.apply(i, BlueprintMaterialsViewedObjective::new));

	static {
		ObjectiveType.register("blueprint_materials_viewed", CODEC);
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
	public int matchBlueprintMaterialsViewed(Player player) {
		return 1;
	}
}
