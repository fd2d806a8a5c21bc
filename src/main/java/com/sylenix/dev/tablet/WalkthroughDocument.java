package com.sylenix.dev.tablet;

import java.util.List;

/**
 * Top-level wrapper for the parsed walkthrough document — source path,
 * last-modified stamp and an ordered list of phase entries.
 */
public record WalkthroughDocument(
        String sourcePath,
        long lastModified,
        List<PhaseEntry> phases
) {

    /**
     * One phase entry — its id, title and the parsed sections.
     */
    public record PhaseEntry(
            String phaseId,                  // canonical id — "1", "13.5", "W3", etc.
            String title,                    // phase title
            List<ParsedSection> sections     // sections that contributed to this phase
    ) {
        /** Single-line label for tabs and breadcrumbs. */
        public String headerLabel() {
            // "Phase 13.5 — Mob Emergence Macro-Pass" (for numeric phases)
            // "W3 — Crop Survival Rebalance" (for non-numeric ids)
            String prefix = phaseId.matches("[0-9][\\w.\\-/]*") ? "Phase " : "";
            return prefix + phaseId + " — " + title;
        }

        public List<ParsedStep> allSteps() {
            return sections.stream().flatMap(s -> s.steps().stream()).toList();
        }
    }

    /** Returns the phase with the given id, or null if not found. */
    public PhaseEntry phaseById(String phaseId) {
        for (PhaseEntry p : phases) if (p.phaseId().equals(phaseId)) return p;
        return null;
    }
}
