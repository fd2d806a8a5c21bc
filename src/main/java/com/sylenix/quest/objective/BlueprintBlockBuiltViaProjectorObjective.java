/*
 * Defines a quest objective for blocks built through a projector, holding a required count and a
 * description key. CODEC handles the fields and is registered under
 * "blueprint_block_built_via_projector" when the class initializes, so the name exists only after
 * something loads this record.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public record BlueprintBlockBuiltViaProjectorObjective(int count, String descriptionKey)
		implements Objective {

	/**
	 * When "count" is omitted it decodes as 1, so a single placement completes the objective.
	 * "description_key" must be present.
	 */
	public static final MapCodec<BlueprintBlockBuiltViaProjectorObjective> CODEC
			= RecordCodecBuilder.mapCodec(
			i -> i.group(Codec.INT.optionalFieldOf("count", 1).forGetter(
					BlueprintBlockBuiltViaProjectorObjective::count), Codec.STRING.fieldOf(
					"description_key")
					.forGetter(BlueprintBlockBuiltViaProjectorObjective::descriptionKey))
					.apply(i, BlueprintBlockBuiltViaProjectorObjective::new));

	static {
		ObjectiveType.register("blueprint_block_built_via_projector", CODEC);
	}

	@Override
	public int targetCount() {
		return count;
	}

	@Override
	public MapCodec<? extends Objective> codec() {
		return CODEC;
	}

	/**
	 * Returns 1 on every call without inspecting placedPos, state or player, so each reported
	 * placement counts once.
	 */
	@Override
	public int matchBlueprintBlockBuiltViaProjector(BlockPos placedPos, BlockState state,
		Player player) {
		return 1;
	}
}
