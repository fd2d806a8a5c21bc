/*
 * Runs the walkthrough console commands through Launcher.run, which returns the text the command
 * printed with tags such as [reply] and [error], and checks those lines. One test instead calls
 * WalkthroughParser directly on a Markdown file written to a temporary directory. The game boots
 * once for the class. Each command test teleports the player to the same spot first, so a run does
 * not depend on where an earlier test left the player. The run-all test deletes the report named
 * in its reply so nothing is left on disk.
 */
package com.sylenix.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.dev.tablet.WalkthroughDocument;
import com.sylenix.dev.tablet.WalkthroughParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Walkthrough scenarios and their commands (jobs 44-51), run from the start. */
class WalkthroughScenarioTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
        Launcher.run("@tp 9090.5 1 90.5");
    }

    /** Jobs 44-46, 48-51: the shipped scenarios load, list by phase and each executor passes its own. */
    @Test
    void eachShippedScenarioPasses() {
        // Repeats the boot teleport so this test starts from the same place whatever ran before
        // it.
        Launcher.run("@tp 9090.5 1 90.5");
        // The count of 4 matches the four ids run one by one below.
        assertTrue(Launcher.run("/sylenix walkthrough list phase0").contains("[reply] Loaded walkthrough scenarios: 4 (filter=phase0)"));
        // The full scenario id is the phase filter, a slash and the short id.
        for (String id : List.of("drying_rack_leather", "archimedes_screw_fluid", "drying_rack_save_reload", "multiblock_test_forms")) {
            String out = Launcher.run("/sylenix walkthrough run phase0/" + id);
            // The whole output is the failure message, so a failing scenario's lines show in the
            // report.
            assertTrue(out.contains("[reply] PASS  phase0/" + id), out);
        }
    }

    /** Job 47: run-all reports the tally and writes the report file. */
    @Test
    void runAllWritesAReport() throws Exception {
        Launcher.run("@tp 9090.5 1 90.5");
        String out = Launcher.run("/sylenix walkthrough run-all phase0");
        // The group captures the path after the arrow; \S+ stops at whitespace, so this only
        // matches a report path without spaces that ends in .md.
        Matcher m = Pattern.compile("4 / 4 PASS; report → (\\S+\\.md)").matcher(out);
        assertTrue(m.find(), out);
        Path report = Path.of(m.group(1));
        assertTrue(Files.readString(report).contains("- Total: 4, PASS: 4, FAIL: 0"));
        // The report is deleted first, because deleteIfExists on the folder below only succeeds on
        // an empty folder and throws otherwise.
        Files.delete(report);
        Files.deleteIfExists(report.getParent());
    }

    /** Unknown ids and empty phase filters are refused. */
    @Test
    void unknownScenariosAreRefused() {
        assertTrue(Launcher.run("/sylenix walkthrough run phase0/nope").contains("[error] No scenario with id: phase0/nope"));
        // run-all refuses an empty phase, while list with the same filter below just reports zero.
        assertTrue(Launcher.run("/sylenix walkthrough run-all phase9").contains("[error] No scenarios to run (filter=phase9)"));
        assertTrue(Launcher.run("/sylenix walkthrough list phase9").contains("scenarios: 0"));
    }

    /** Steps need an id with a '/' and a digit; sections and phases without steps are dropped; [x] marks a step done. */
    @Test
    void parserKeepsOnlyRealSteps(@TempDir Path dir) throws Exception {
        Path doc = dir.resolve("w.md");
        // Phase 1's only step has no slash or digit, so its section and the whole phase drop; in
        // phase 2, section 2.2's b/x has a slash but no digit, so only section 2.1 stays.
        Files.writeString(doc, String.join("\n",
                "## Phase 1 — Empty", "### 1.1 — Nothing", "- [ ] nope — no slash or digit",
                "## Phase 2 — Real", "### 2.1 — Tools", "- [ ] a/1 — first", "- [x] **a/2 — second**",
                "### 2.2 — Empty", "- [ ] b/x — no digit"));
        WalkthroughDocument parsed = WalkthroughParser.parse(doc);
        assertEquals(1, parsed.phases().size());
        WalkthroughDocument.PhaseEntry phase = parsed.phases().get(0);
        // The phase id is the number after "Phase", not the title after the dash.
        assertEquals("2", phase.phaseId());
        assertEquals(1, phase.sections().size());
        // The expected a/2 shows that the ** around the second step line are not part of its id.
        assertEquals(List.of("a/1", "a/2"), phase.allSteps().stream().map(s -> s.stepId()).toList());
        assertFalse(phase.allSteps().get(0).srcChecked());
        // "[x]" marks a step checked and "[ ]" leaves it unchecked.
        assertTrue(phase.allSteps().get(1).srcChecked());
    }
}
