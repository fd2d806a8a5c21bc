/*
 * Defines a quest objective for breaking one specific block while holding an item from a given
 * item tag. CODEC reads the block id, the tool tag, the count and the description key, and
 * registers itself under "break_with_tool" on class initialization. matchBreak applies its checks
 * from cheapest to most specific.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record BreakWithToolObjective(
	Identifier block,
	TagKey<Item> toolTag,
	int count,
	String descriptionKey) implements Objective {

	public static final MapCodec<BreakWithToolObjective> CODEC = RecordCodecBuilder
		.mapCodec(i -> i.group(
				Identifier.CODEC.fieldOf("block").forGetter(BreakWithToolObjective::block),
				TagKey.codec(Registries.ITEM).fieldOf("tool_tag").forGetter(BreakWithToolObjective::toolTag),
				Codec.INT.fieldOf("count").forGetter(BreakWithToolObjective::count),
				Codec.STRING.fieldOf("description_key").forGetter(BreakWithToolObjective::descriptionKey))
			.apply(i, BreakWithToolObjective::new));

	static {
		ObjectiveType.register("break_with_tool", CODEC);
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
	public int matchBreak(Block minedBlock, BlockState state, Player player,
			ItemStack tool) {
		// A null or empty tool, as when breaking by hand, never matches. This check must come
		// before tool.is is called on the stack.
		if (tool == null || tool.isEmpty()) {
			return 0;
		}

		// The block id must match before the tool tag is considered. With block minecraft:stone
		// and tool_tag minecraft:pickaxes, only stone broken with a pickaxe-tagged item returns 1.
		Identifier id = BuiltInRegistries.BLOCK.getKey(minedBlock);
		if (!id.equals(block)) {
			return 0;
		}

		return tool.is(toolTag) ? 1 : 0;
	}
}
