package com.sylenix.codex.content;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Block-level item icon reference, the block counterpart of {@link InlineItemIcon}.
 */
public record ItemIconBlock(ItemStack stack, Identifier linkPageId) implements CodexBlock {}
