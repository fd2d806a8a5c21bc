/*
 * Keeps a player's in-flight letters in an insertion-ordered list saved under "letters"; a missing
 * key decodes to an empty queue. Lookups scan the whole list, and add accepts duplicates.
 */
package com.sylenix.correspondence.attachment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Per-player queue of in-flight NPC letters.
 * <p>
 * Parallel to {@link OutboundMailState}: one queue per player, one codec block.
 */
public final class InboundMailState {
    public static final MapCodec<InboundMailState> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            InboundLetter.CODEC.listOf().optionalFieldOf("letters", List.of()).forGetter(s -> List.copyOf(s.letters)))
            .apply(i, InboundMailState::fromCodec));

    /**
     * The decoded list is copied into the mutable field, so later add and remove calls never touch
     * the decoded list.
     */
    private static InboundMailState fromCodec(List<InboundLetter> letters) {
        InboundMailState s = new InboundMailState();
        s.letters.addAll(letters);
        return s;
    }

    private final List<InboundLetter> letters = new ArrayList<>();

    public List<InboundLetter> letters() {
        // Returns a snapshot, so callers can iterate it while calling add or remove.
        return List.copyOf(letters);
    }

    public boolean isEmpty() {
        return letters.isEmpty();
    }

    public boolean contains(Identifier letterId) {
        for (InboundLetter l : letters) {
            if (l.letterId().equals(letterId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Latest deliveryGameTime among in-flight letters enqueued at {@code enqueueTick}, or
     * {@link Long#MIN_VALUE} if none.
     */
    public long latestDeliveryTimeForEnqueueTick(long enqueueTick) {
        // Any match replaces the Long.MIN_VALUE start. For letters enqueued at 100 delivering at
        // 250 and 300, and one enqueued at 120 delivering at 400, a query for 100 gives 300.
        long max = Long.MIN_VALUE;
        for (InboundLetter l : letters) {
            if (l.enqueueGameTime() == enqueueTick && l.deliveryGameTime() > max) {
                max = l.deliveryGameTime();
            }
        }
        return max;
    }

    public void add(InboundLetter letter) {
        letters.add(letter);
    }

    public void remove(InboundLetter letter) {
        // Matches by record equality and drops only the first equal entry; an absent letter leaves
        // the list unchanged.
        letters.remove(letter);
    }

    public int size() {
        return letters.size();
    }
}
