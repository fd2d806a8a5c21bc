package com.sylenix.notepad;

import com.sylenix.notepad.entry.NotepadEntry;
import com.sylenix.notepad.entry.TrackedEntry;
import com.sylenix.quest.ObjectiveHolder;
import com.sylenix.quest.objective.Objective;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Per-{@link TrackedEntry} {@link ObjectiveHolder}. One instance per
 * (notepad stack on a hand, entry index) that carries an objective. Lets an entry
 * drive its own progression independently of any quest.
 *
 * <p>Reads/writes the player's held notepad stack directly on every callback so an
 * increment persists onto the component without any per-tick caching.
 */
public record NotepadEntryHolder(
        ServerPlayer player, InteractionHand hand, int entryIndex
) implements ObjectiveHolder {

    @Override
    public Identifier holderId() {
        // The id follows the hand and slot, not the entry itself. Off hand, index 2 gives
        // sylenix:notepad_off_hand_2.
        return Identifier.parse("sylenix:notepad_"
                + hand.name().toLowerCase(Locale.ROOT) + "_" + entryIndex);
    }

    @Override
    public List<Objective> objectives() {
        TrackedEntry tracked = resolveTracked();
        // At most one objective, always at index 0. Empty once the hand no longer holds a notepad
        // with a tracked entry at this index.
        return tracked == null ? List.of() : List.of(tracked.objective());
    }

    @Override
    public int objectiveCount(int i) {
        TrackedEntry tracked = resolveTracked();
        return tracked == null ? 0 : tracked.counter();
    }

    @Override
    public void incrementObjective(int i, int delta) {
        // Only objective 0 exists for an entry.
        if (i != 0) return;
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty() || !(held.getItem() instanceof NotepadItem)) return;
        // Copied because the stored list, or the List.of() default, cannot be modified in place.
        List<NotepadEntry> current = new ArrayList<>(NotepadItem.getEntries(held));
        // The stack may have changed since this holder was built. A shrunken list or a replaced
        // entry makes the update a no-op.
        if (entryIndex < 0 || entryIndex >= current.size()) return;
        NotepadEntry entry = current.get(entryIndex);
        if (!(entry instanceof TrackedEntry tracked)) return;
        TrackedEntry updated = tracked.withDelta(delta);
        // No write when withDelta leaves the counter unchanged, so the component is not reset
        // needlessly.
        if (updated.counter() == tracked.counter()) return;
        current.set(entryIndex, updated);
        NotepadItem.setEntries(held, current);
    }

    /**
     * Null when the hand, stack or slot no longer holds a tracked entry.
     */
    private TrackedEntry resolveTracked() {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty() || !(held.getItem() instanceof NotepadItem)) return null;
        List<NotepadEntry> list = NotepadItem.getEntries(held);
        if (entryIndex < 0 || entryIndex >= list.size()) return null;
        return list.get(entryIndex) instanceof TrackedEntry t ? t : null;
    }
}
