package com.sylenix.quest.client;

import com.sylenix.notepad.NotepadItem;

import net.minecraft.world.entity.player.Player;

/**
 * Predicate: is the given player holding the Notepad in either hand?
 * Used to suppress the quest HUD while the Notepad is in hand.
 */
public final class NotepadInHandCheck {

    private NotepadInHandCheck() {}

    /**
     * True if either main or off hand is the Notepad; false for a null player.
     */
    public static boolean isHolding(Player player) {
        if (player == null) return false;
        // Tests only the item type, so any Notepad stack counts whatever its count or data.
        return player.getMainHandItem().getItem()   instanceof NotepadItem
            || player.getOffhandItem().getItem()    instanceof NotepadItem;
    }
}
