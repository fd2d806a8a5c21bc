/*
 * Item that opens the developer tablet screen on use: it swings the hand on both sides, opens the
 * screen only on the client, and reports success.
 */
package com.sylenix.dev;

import com.sylenix.dev.tablet.client.InspectorTabletScreenOpener;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Right-click in hand to open the dev screen.
 */
public final class InspectorTabletItem extends Item {

    public InspectorTabletItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.swing(hand);
        // The server side only swings and returns SUCCESS, so the use still counts as handled
        // there.
        if (level.isClientSide()) InspectorTabletScreenOpener.open();
        return InteractionResult.SUCCESS;
    }
}
