package com.sylenix.codex.content;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Inline item icon reference within paragraph text, with an associated
 * {@code linkPageId}.
 */
public record InlineItemIcon(ItemStack stack, Identifier linkPageId) implements Inline {}
