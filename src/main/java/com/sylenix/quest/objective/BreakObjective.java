/*
 * Defines a quest objective for breaking one specific block, named by its registry id, a set
 * number of times. matchBreak compares the mined block's registry key with that id.
 * retroactiveProgress reads the player's existing mined-block statistic for the same block, so
 * progress can reflect breaks that are already recorded. CODEC is registered under "break" when
 * the class initializes.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record BreakObjective(Identifier block, int count, String descriptionKey)
	implements Objective {

	public static final MapCodec<BreakObjective> CODEC = RecordCodecBuilder
		.mapCodec(
			i -> i.group(Identifier.CODEC.fieldOf("block").forGetter(BreakObjective::block),
				Codec.INT.fieldOf("count").forGetter(BreakObjective::count),
				Codec.STRING.fieldOf("description_key").forGetter(BreakObjective::descriptionKey))
				.apply(i, BreakObjective::new));

	static {
		ObjectiveType.register("break", CODEC);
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
		// Only the registry key is compared. State, player and tool are ignored, so each matching
		// break yields exactly 1.
		Identifier id = BuiltInRegistries.BLOCK.getKey(minedBlock);
		return id.equals(block) ? 1 : 0;
	}

	@Override
	public int retroactiveProgress(ServerPlayer player) {
		// Resolves the configured id to a Block so its BLOCK_MINED statistic can be looked up. A
		// null result gives 0 instead of reaching the stats call.
		Block target = BuiltInRegistries.BLOCK.getValue(block);
		if (target == null) {
			return 0;
		}
		return player.getStats().getValue(Stats.BLOCK_MINED.get(target));
	}
}
