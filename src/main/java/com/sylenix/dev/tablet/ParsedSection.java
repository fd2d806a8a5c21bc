package com.sylenix.dev.tablet;

import java.util.List;

/**
 * Section-level scaffolding (e.g. {@code B13},
 * {@code "Cosmetic Density Sub-Pass"}) holding its steps in order.
 */
public record ParsedSection(
        String sectionId,
        String title,
        List<ParsedStep> steps
) {
    /** Single-line label: {@code "B13 — Cosmetic Density"} or just {@code "B13"} when title is empty or duplicates id. */
    public String headerLabel() {
        if (title.isEmpty() || sectionId.equals(title)) return sectionId;
        return sectionId + " — " + title;
    }
}
