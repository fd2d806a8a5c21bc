/*
 * Keeps, on the client, the target and matches of the last scan result received, plus when that
 * result arrived. Each volatile field is replaced whole, so other threads see new values. The
 * three fields are not updated as one unit, though.
 */
package com.sylenix.notepad.locate;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Client-side mirror of the most recent scan result.
 */
public final class ClientLocateState {
    private ClientLocateState() {}

    private static volatile ItemStack lastTarget = ItemStack.EMPTY;
    private static volatile List<LocateResult> lastResults = List.of();
    /** System.nanoTime() of the last accept; 0 when cleared. */
    private static volatile long resultStamp = 0L;

    public static void acceptResults(ItemStack target, List<LocateResult> results) {
        lastTarget = target == null ? ItemStack.EMPTY : target;
        // A null target becomes the empty stack and a null list becomes an empty list. The results
        // are copied, so later changes to the sender's list do not show here.
        lastResults = results == null ? List.of() : List.copyOf(results);
        // The stamp is set after the data it marks. A reader can compare stamps to spot a newer
        // result, and 0 marks the cleared state.
        resultStamp = System.nanoTime();
    }

    public static ItemStack lastTarget() { return lastTarget; }
    public static List<LocateResult> lastResults() { return lastResults; }
    public static long resultStamp() { return resultStamp; }

    public static void clear() {
        lastTarget = ItemStack.EMPTY;
        lastResults = List.of();
        resultStamp = 0L;
    }
}
