/*
 * Defines a quest objective for block-stamped events, optionally narrowed to a single block id,
 * with a required count returned by targetCount and a description key. CODEC reads and writes
 * these fields and is registered under "block_stamped" once the class is initialized.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public record BlockStampedObjective(Optional<Identifier> block,
	int count,
	String descriptionKey) implements Objective {

	/**
	 * Here "count" has no default, so it must be present. An absent "block" decodes to an empty
	 * Optional.
	 */
	public static final MapCodec<BlockStampedObjective> CODEC = RecordCodecBuilder
			.mapCodec(
					i -> i.group(Identifier.CODEC.optionalFieldOf("block").forGetter(BlockStampedObjective::block),
							Codec.INT.fieldOf("count").forGetter(BlockStampedObjective::count),
							Codec.STRING.fieldOf("description_key")
									.forGetter(BlockStampedObjective::descriptionKey))
							.apply(i, BlockStampedObjective::new));

	static {
		ObjectiveType.register("block_stamped", CODEC);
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
	public int matchBlockStamped(Identifier blockId, Player player) {
		// An empty block filter accepts any blockId, while a present one must equal it. With block
		// minecraft:stone, a stamp on minecraft:dirt returns 0 and one on stone returns 1.
		if (block.isPresent() && !block.get().equals(blockId)) {
			return 0;
		}
		return 1;
	}
}
