/*
 * Single-stack item that opens the Codex when used. use swings the hand on both sides but calls
 * the screen opener only on the client, and it returns SUCCESS either way.
 */
package com.sylenix.codex;

import com.sylenix.codex.client.CodexScreenOpener;
import com.sylenix.core.item.SylenixItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Field Journal / Codex item.
 */
public final class CodexItem extends SylenixItem {

	public CodexItem(Item.Properties properties) {
		super(properties.stacksTo(1), 0);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		player.swing(hand);
		if (level.isClientSide()) {
			CodexScreenOpener.open();
		}
		return InteractionResult.SUCCESS;
	}
}
