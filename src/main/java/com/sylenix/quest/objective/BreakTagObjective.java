/*
 * Defines a quest objective for breaking any block in a block tag a set number of times. CODEC
 * reads the tag through the block registry's tag-key codec, along with a required count and a
 * description key, and registers itself under "break_tag" once the class initializes.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record BreakTagObjective(TagKey<Block> tag, int count, String descriptionKey)
		implements Objective {

	public static final MapCodec<BreakTagObjective> CODEC = RecordCodecBuilder
			.mapCodec(
					i -> i.group(TagKey.codec(Registries.BLOCK).fieldOf("tag").forGetter(BreakTagObjective::tag),
							Codec.INT.fieldOf("count").forGetter(BreakTagObjective::count),
							Codec.STRING.fieldOf("description_key")
									.forGetter(BreakTagObjective::descriptionKey))
							.apply(i, BreakTagObjective::new));

	static {
		ObjectiveType.register("break_tag", CODEC);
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
	public int matchBreak(Block minedBlock, BlockState state, Player player, ItemStack tool) {
		// The tag is tested on the broken state, not on minedBlock's id. A tag such as
		// minecraft:logs therefore matches every block in it, returning 1 per break.
		return state.is(tag) ? 1 : 0;
	}
}
