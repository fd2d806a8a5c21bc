// Stand-in for the host's net.minecraft.world.item.ToolMaterial, written from this project's calls.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** A tool tier: blocks it can't harvest, durability, speed, damage bonus, enchantability, repair items. */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed,
        float attackDamageBonus, int enchantmentValue, TagKey<Item> repairItems) {
}
