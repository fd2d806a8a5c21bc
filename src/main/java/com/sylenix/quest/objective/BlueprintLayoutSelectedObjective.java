/*
 * Defines a quest objective for selecting a blueprint layout, holding a required count and a
 * description key. CODEC handles both fields and is registered under "blueprint_layout_selected"
 * once the class initializes, and every match call counts as one.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

public record BlueprintLayoutSelectedObjective(int count, String descriptionKey)
		implements Objective {

	/**
	 * An omitted "count" decodes as 1, while a missing "description_key" makes decoding fail.
	 */
	public static final MapCodec<BlueprintLayoutSelectedObjective> CODEC = RecordCodecBuilder
			.mapCodec(i -> i.group(Codec.INT.optionalFieldOf("count", 1).forGetter(
					BlueprintLayoutSelectedObjective::count),
					Codec.STRING.fieldOf("description_key")
							.forGetter(BlueprintLayoutSelectedObjective::descriptionKey))
					.apply(i, BlueprintLayoutSelectedObjective::new));

	static {
		ObjectiveType.register("blueprint_layout_selected", CODEC);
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
	public int matchBlueprintLayoutSelected(Player player) {
		return 1;
	}
}
