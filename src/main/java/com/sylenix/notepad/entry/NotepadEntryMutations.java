package com.sylenix.notepad.entry;

import com.sylenix.construction.blueprint.BlueprintRef;

import java.util.ArrayList;
import java.util.List;

public final class NotepadEntryMutations {
    private NotepadEntryMutations() {}

    /** Return a copy of {@code entries} with `entries.get(index)` replaced by a
     *  MultiblockBlueprintEntry carrying {@code ref}, preserving the entry's
     *  progress + target. If index is out of range or the entry at that index
     *  is not an MB blueprint entry, returns the input unchanged. */
    public static List<NotepadEntry> withRefAt(List<NotepadEntry> entries, int index, BlueprintRef ref) {
        // On any no-op the same list instance comes back, so a caller can tell by identity that
        // nothing changed.
        if (index < 0 || index >= entries.size()) return entries;
        NotepadEntry existing = entries.get(index);
        if (!(existing instanceof MultiblockBlueprintEntry mb)) return entries;
        // The input list is never modified; a changed result is returned as an unmodifiable copy.
        List<NotepadEntry> copy = new ArrayList<>(entries);
        copy.set(index, new MultiblockBlueprintEntry(ref, mb.progress(), mb.target()));
        return List.copyOf(copy);
    }
}
