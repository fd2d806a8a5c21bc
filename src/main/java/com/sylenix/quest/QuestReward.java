/*
 * Holds a quest's reward as data, decoded by CODEC, where each omitted field falls back to no
 * items, zero research points, no trigger or no next quest. Each RewardItem names a registry item
 * and a count; resolveItems turns the list into stacks for callers and keeps only non-empty ones.
 */
package com.sylenix.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * What a completed quest grants: items, research points, an optional research trigger and an
 * optional next quest to activate. Items resolve through the item registry.
 */
public record QuestReward(
		List<RewardItem> items,
		int researchPoints,
		boolean researchTrigger,
		Optional<Identifier> nextQuest) {

	public record RewardItem(Identifier item, int count) {
		/**
		 * A missing count decodes as 1, so an entry with only an item gives one item.
		 */
		public static final Codec<RewardItem> CODEC = RecordCodecBuilder.create(i -> i.group(
				Identifier.CODEC.fieldOf("item").forGetter(RewardItem::item),
				Codec.INT.optionalFieldOf("count", 1).forGetter(RewardItem::count)
		).apply(i, RewardItem::new));

		public ItemStack resolve() {
			Item it = BuiltInRegistries.ITEM.getValue(item);
			// Both null and air come back as EMPTY, which resolveItems then drops.
			if (it == null || it == Items.AIR) return ItemStack.EMPTY;
			// The count is not checked here: a count of 0 or less gives an empty stack, which
			// resolveItems also drops.
			return new ItemStack(it, count);
		}
	}

	public static final Codec<QuestReward> CODEC = RecordCodecBuilder.create(i -> i.group(
			RewardItem.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(QuestReward::items),
			Codec.INT.optionalFieldOf("research_points", 0).forGetter(QuestReward::researchPoints),
			Codec.BOOL.optionalFieldOf("research_trigger", false).forGetter(QuestReward::researchTrigger),
			Identifier.CODEC.optionalFieldOf("next_quest").forGetter(QuestReward::nextQuest)
	).apply(i, QuestReward::new));

	/**
	 * Equals what CODEC decodes from an object with no fields.
	 */
	public static final QuestReward EMPTY = new QuestReward(List.of(), 0, false, Optional.empty());

	/** Resolve the granted items into stacks, dropping any that resolve to nothing. */
	public List<ItemStack> resolveItems() {
		// Sized for the case where every entry resolves to a stack.
		List<ItemStack> out = new ArrayList<>(items.size());
		for (RewardItem r : items) {
			ItemStack stack = r.resolve();
			if (!stack.isEmpty()) out.add(stack);
		}
		return out;
	}
}
