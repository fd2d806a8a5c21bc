/*
 * Turns one walkthrough markdown file into a tree of phases, sections and steps in a single
 * forward pass over its lines. Each line is tried as an h2 phase heading, then an h3 section
 * heading, then a checkbox step line, and lines matching none are ignored. The current phase,
 * section and step list are held as local state. A heading flushes the pending section (and, for a
 * phase heading, the pending phase) before starting fresh, so sections and phases are kept only
 * once they hold at least one step.
 */
package com.sylenix.dev.tablet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses authored walkthrough markdown (docs/superpowers/walkthroughs/*.md)
 * into a {@link WalkthroughDocument}. Step order is the file's step-line
 * order and sections group steps by their nearest preceding heading.
 *
 * Recognized structure (anything else is skipped):
 *  - `## Phase <tag> — <title>` / `## Phase <tag> <title>`
 *  - `## <id> — <title>` generic h2
 *  - `### <id> — <title>` / `### <id> <title>` / `### <title>` sections
 *  - step lines `- [ ] <id> — <headline>` (optional bold around the
 *    id, `*(track)*` annotation) and bold-span lines
 *    `- [x] **<id> — <rest-of-headline>**`. Checkbox `[x]` → done.
 */
public final class WalkthroughParser {

    private WalkthroughParser() {}

    // Step ids must contain a `/` and a digit.
    private static final String ID =
            "(?=[\\w.\\-/§]*/)(?=[\\w.\\-/§]*\\d)[§\\w][\\w.\\-/§]*";
    /**
     * An em dash or a double hyphen, with one space on each side, splits id from title; a single
     * hyphen does not.
     */
    private static final String SEP = "(?: — | -- )";

    /**
     * Tried before PHASE_NO_DASH, which would also accept "## Phase 2 — Setup" but keep "— Setup"
     * as the title.
     */
    private static final Pattern PHASE_DASH =
            Pattern.compile("^## Phase (\\S+)" + SEP + "(.+?)\\s*$");
    private static final Pattern PHASE_NO_DASH =
            Pattern.compile("^## Phase (\\S+) (.+?)\\s*$");
    /**
     * The lazy first group splits at the first separator, so "## A — B — C" gives id "A" and title
     * "B — C"; an h2 without any separator matches nothing and is skipped.
     */
    private static final Pattern H2_GENERIC =
            Pattern.compile("^## (.+?)" + SEP + "(.+?)\\s*$");
    private static final Pattern SECTION_DASH =
            Pattern.compile("^### (\\S+)" + SEP + "(.+?)\\s*$");
    /**
     * Only a leading token starting with a digit or § is split off: "### 3.2 Wiring" gives id
     * "3.2" and title "Wiring", while "### Wiring notes" falls through to SECTION_TITLE_ONLY.
     */
    private static final Pattern SECTION_ID_TITLE =
            Pattern.compile("^### ([§0-9]\\S*) (.+?)\\s*$");
    private static final Pattern SECTION_TITLE_ONLY =
            Pattern.compile("^### (.+?)\\s*$");
    /**
     * Text after the closing ** is kept as a separate trailing field, e.g. "- [x] **ab/1 — Build
     * it** (slow)" gives id "ab/1", headline "Build it", trailing "(slow)" and done true.
     */
    private static final Pattern STEP_BOLD_SPAN =
            Pattern.compile("^- \\[( |x)\\] \\*\\*(" + ID + ")" + SEP + "(.+?)\\*\\*(.*)$");
    private static final Pattern STEP_BOLD_ID =
            Pattern.compile("^- \\[( |x)\\] \\*\\*(" + ID + ")\\*\\*(?: \\*\\(([^)]+)\\)\\*)?" + SEP + "(.*)$");
    /**
     * The checkbox must hold a space or lowercase x; "[X]" fits none of the three step patterns,
     * so such a line is dropped.
     */
    private static final Pattern STEP_PLAIN =
            Pattern.compile("^- \\[( |x)\\] (" + ID + ")" + SEP + "(.*)$");

    /**
     * Parses one authored markdown file. Throws {@link IOException} on read
     * failure; unparseable lines are skipped, never fatal.
     */
    public static WalkthroughDocument parse(Path file) throws IOException {
        // Decodes as UTF-8; malformed bytes surface as an IOException like any other read failure.
        List<String> lines = Files.readAllLines(file);
        // Modification time in epoch milliseconds, stored on the document alongside its path.
        long mtime = Files.getLastModifiedTime(file).toMillis();

        List<WalkthroughDocument.PhaseEntry> phases = new ArrayList<>();
        String curPhaseId = null;
        String curPhaseTitle = null;
        List<ParsedSection> curSections = new ArrayList<>();
        String curSectionId = null;
        String curSectionTitle = null;
        List<ParsedStep> curSteps = new ArrayList<>();

        for (String raw : lines) {
            String[] phase = matchPhase(raw);
            if (phase != null) {
                // The pending section must be appended to curSections before that list is handed
                // to flushPhase; sections collected before the first phase heading are lost there,
                // since flushPhase ignores a null phase id.
                flushSection(curSections, curSectionId, curSectionTitle, curSteps);
                flushPhase(phases, curPhaseId, curPhaseTitle, curSections);
                curPhaseId = phase[0];
                curPhaseTitle = phase[1];
                curSections = new ArrayList<>();
                curSectionId = null;
                curSectionTitle = null;
                curSteps = new ArrayList<>();
                continue;
            }
            String[] section = matchSection(raw);
            if (section != null) {
                flushSection(curSections, curSectionId, curSectionTitle, curSteps);
                curSectionId = section[0];
                curSectionTitle = section[1];
                curSteps = new ArrayList<>();
                continue;
            }
            // The step records the section id in effect, or else the phase id, which matches the
            // id synthesized just below when no ### heading has been seen yet.
            ParsedStep step = matchStep(raw, curSectionId != null ? curSectionId : curPhaseId);
            if (step != null) {
                if (curSectionId == null) {
                    // step lines before any ### heading: group under the current phase
                    if (curPhaseId == null) continue;      // outside phases too: skip
                    curSectionId = curPhaseId;
                    curSectionTitle = "";
                }
                curSteps.add(step);
            }
        }
        // Closes the last section and phase, which no later heading would flush.
        flushSection(curSections, curSectionId, curSectionTitle, curSteps);
        flushPhase(phases, curPhaseId, curPhaseTitle, curSections);

        return new WalkthroughDocument(file.toString(), mtime, phases);
    }

    private static String[] matchPhase(String raw) {
        Matcher m = PHASE_DASH.matcher(raw);
        if (m.matches()) return new String[]{m.group(1), m.group(2).trim()};
        m = PHASE_NO_DASH.matcher(raw);
        if (m.matches()) return new String[]{m.group(1), m.group(2).trim()};
        m = H2_GENERIC.matcher(raw);
        if (m.matches()) return new String[]{m.group(1).trim(), m.group(2).trim()};
        return null;
    }

    private static String[] matchSection(String raw) {
        Matcher m = SECTION_DASH.matcher(raw);
        if (m.matches()) return new String[]{m.group(1), m.group(2).trim()};
        m = SECTION_ID_TITLE.matcher(raw);
        if (m.matches()) return new String[]{m.group(1), m.group(2).trim()};
        m = SECTION_TITLE_ONLY.matcher(raw);
        if (m.matches()) {
            String title = m.group(1).trim();
            // A title-only heading uses its title as its id too.
            return new String[]{title, title};
        }
        return null;
    }

    private static ParsedStep matchStep(String raw, String sectionId) {
        Matcher m = STEP_BOLD_SPAN.matcher(raw);
        if (m.matches()) {
            return new ParsedStep(sectionId, m.group(2),
                    m.group(3).trim(), m.group(4).trim(), "x".equals(m.group(1)));
        }
        m = STEP_BOLD_ID.matcher(raw);
        if (m.matches()) {
            String annotation = m.group(3);
            String headline = m.group(4).trim();
            // "- [ ] **ab/1** *(client)* — Do X" yields the headline "(client) Do X".
            if (annotation != null) headline = "(" + annotation + ") " + headline;
            return new ParsedStep(sectionId, m.group(2),
                    headline, "", "x".equals(m.group(1)));
        }
        m = STEP_PLAIN.matcher(raw);
        if (m.matches()) {
            return new ParsedStep(sectionId, m.group(2),
                    m.group(3).trim(), "", "x".equals(m.group(1)));
        }
        return null;
    }

    private static void flushSection(List<ParsedSection> sections, String id, String title,
                                     List<ParsedStep> steps) {
        // A heading followed by no step lines leaves no section behind.
        if (id != null && !steps.isEmpty()) {
            sections.add(new ParsedSection(id, title, List.copyOf(steps)));
        }
    }

    private static void flushPhase(List<WalkthroughDocument.PhaseEntry> phases, String id,
                                   String title, List<ParsedSection> sections) {
        // Likewise, a phase whose sections all had no steps is dropped.
        if (id != null && !sections.isEmpty()) {
            phases.add(new WalkthroughDocument.PhaseEntry(id, title, List.copyOf(sections)));
        }
    }
}
