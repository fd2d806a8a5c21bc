/*
 * Defines a quest objective for tagging blocks with chalk, optionally restricted to one block id
 * and one dye color, with a required count and a description key. CODEC reads colors by name
 * through DYE_COLOR_CODEC and is registered under "chalkable_tagged" once the class initializes.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;

public record ChalkableTaggedObjective(Optional<Identifier> block,
	Optional<DyeColor> color,
	int count,
	String descriptionKey) implements Objective {

	/**
	 * Decodes a color from its name, falling back to WHITE for names DyeColor does not know, and
	 * encodes it with getName. So "red" reads as RED, while an unrecognised name silently becomes
	 * WHITE.
	 */
	private static final Codec<DyeColor> DYE_COLOR_CODEC = Codec.STRING
			.xmap(name -> DyeColor.byName(name, DyeColor.WHITE), DyeColor::getName);

	public static final MapCodec<ChalkableTaggedObjective> CODEC = RecordCodecBuilder
			.mapCodec(i -> i.group(
							Identifier.CODEC.optionalFieldOf("block").forGetter(ChalkableTaggedObjective::block),
							DYE_COLOR_CODEC.optionalFieldOf("color").forGetter(ChalkableTaggedObjective::color),
							Codec.INT.fieldOf("count").forGetter(ChalkableTaggedObjective::count),
							Codec.STRING.fieldOf("description_key")
									.forGetter(ChalkableTaggedObjective::descriptionKey))
					.apply(i, ChalkableTaggedObjective::new));

	static {
		ObjectiveType.register("chalkable_tagged", CODEC);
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
	public int matchChalkableTagged(Identifier blockId, DyeColor appliedColor, Player player) {
		if (block.isPresent() && !block.get().equals(blockId)) {
			return 0;
		}
		// Each absent filter matches anything. DyeColor values are enum constants, so identity
		// comparison is exact: with color red, a white mark returns 0.
		if (color.isPresent() && color.get() != appliedColor) {
			return 0;
		}
		return 1;
	}
}
