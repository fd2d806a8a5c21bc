package com.sylenix.notepad;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.notepad.client.NotepadScreenOpener;
import com.sylenix.notepad.entry.NotepadEntry;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The notepad item — carries its list of {@link NotepadEntry} in one
 * {@code sylenix:notepad_entries} data component.
 *
 * <p>{@link #use(Level, Player, InteractionHand)} swings the arm and, on the
 * client, opens the GUI screen wired to the held stack.
 */
public final class NotepadItem extends SylenixItem {

    public NotepadItem(Item.Properties properties) {
        // One per stack, so each notepad carries its own entry list and holders can address it by
        // hand.
        super(properties.stacksTo(1), 0);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.swing(hand);
        // The screen opens only on the client. The server just returns SUCCESS.
        if (level.isClientSide()) {
            ItemStack held = player.getItemInHand(hand);
            NotepadScreenOpener.open(held, hand);
        }
        return InteractionResult.SUCCESS;
    }

    /** Reads the notepad's entry list from its data component; empty if absent. */
    public static List<NotepadEntry> getEntries(ItemStack stack) {
        // The default is an unmodifiable empty list. Callers must copy before changing the result.
        return stack.getOrDefault(SylenixNotepad.NOTEPAD_ENTRIES.get(), List.of());
    }

    /** Writes the notepad's entry list to its data component. */
    public static void setEntries(ItemStack stack, List<NotepadEntry> entries) {
        // List.copyOf stores an unmodifiable snapshot, so later changes to the caller's list do
        // not reach the stack. It also throws on null elements.
        stack.set(SylenixNotepad.NOTEPAD_ENTRIES.get(), List.copyOf(entries));
    }
}
