package com.sylenix.dev.tablet;

/**
 * One walkthrough step with its headline and prose body. The {@code stepId}
 * identifies the step (e.g. {@code 13.1}, {@code 13.2b}); {@code sectionId}
 * names the section it belongs to.
 */
public record ParsedStep(
        String sectionId,
        String stepId,
        String headline,
        String body,
        boolean srcChecked
) {
    /** Headline truncated to {@code maxChars} with an ellipsis, for compact list rows. */
    public String compactHeadline(int maxChars) {
        if (headline.length() <= maxChars) return headline;
        return headline.substring(0, Math.max(1, maxChars - 1)).trim() + "…";
    }
}
