package com.sylenix.codex.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Per-page highlight state for the current open search session. Stores,
 * for one page, the (blockIndex, charStart, charEnd) triples that should
 * be highlighted during render, grouped by block. The current match is
 * flagged so it can be drawn differently.
 */
public final class Highlighter {

    /**
     * @param blockIndex block index this range applies to
     * @param charStart  inclusive char offset in that block's text
     * @param charEnd    exclusive char offset
     * @param isCurrent  true when this range is the focused ("current") match
     */
    public record Range(int blockIndex, int charStart, int charEnd, boolean isCurrent) {}

    /**
     * One shared instance. Every method synchronizes on it, so readers never see a half-built set
     * from setMatches.
     */
    public static final Highlighter ACTIVE = new Highlighter();

    private Identifier pageId;

    private final Map<Integer, List<Range>> rangesByBlock = new HashMap<>();

    private Highlighter() {}

    public synchronized void clear() {
        this.pageId = null;
        this.rangesByBlock.clear();
    }

    /**
     * Replace the active highlight set with the ranges from {@code matches}
     * filtered to {@code page}. The match at index {@code currentIndex}
     * (in the source {@code matches} list, not filtered) gets
     * {@linkplain Range#isCurrent() isCurrent=true}.
     */
    public synchronized void setMatches(Identifier page,
                                        List<Searcher.Match> matches,
                                        int currentIndex) {
        this.rangesByBlock.clear();
        this.pageId = page;
        // currentIndex counts positions in the unfiltered list, so if it points at a match on
        // another page, or is -1, no range is flagged current.
        for (int i = 0; i < matches.size(); i++) {
            Searcher.Match m = matches.get(i);
            if (!m.pageId().equals(page)) continue;
            Range r = new Range(m.blockIndex(), m.charOffset(),
                    m.charOffset() + m.matchLength(), i == currentIndex);
            rangesByBlock.computeIfAbsent(m.blockIndex(), k -> new ArrayList<>()).add(r);
        }
    }

    public synchronized boolean isActiveOn(Identifier page) {
        // Stays false after a setMatches that found nothing on the page, even though pageId is
        // set.
        return page != null && page.equals(this.pageId) && !rangesByBlock.isEmpty();
    }

    /**
     * Ranges that apply to {@code blockIndex}. Empty list when none.
     * Returned list is an unmodifiable copy; safe to iterate without
     * holding the lock.
     */
    public synchronized List<Range> rangesFor(int blockIndex) {
        List<Range> r = rangesByBlock.get(blockIndex);
        // The copy keeps later setMatches or clear calls from changing a list a caller holds.
        return r == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(r));
    }

    /** True when the block contains a {@code isCurrent} range. */
    public synchronized boolean isCurrentMatchBlock(int blockIndex) {
        List<Range> r = rangesByBlock.get(blockIndex);
        if (r == null) return false;
        for (Range range : r) if (range.isCurrent()) return true;
        return false;
    }
}
