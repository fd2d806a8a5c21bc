package com.sylenix.platform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Platform jobs 1 and 3: the COMMON config is read at the start and common setup logs the load
 * line. Both happen once, at the start, so each case starts the launcher afresh (a dedicated
 * server) in a folder of its own, whose config/ holds the operator's file.
 */
class ConfigStartTest {

    /** Starts the launcher in dir, feeds it the input lines and returns all it printed. */
    private static String start(Path dir, String... lines) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Launcher", "--server")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (var in = p.getOutputStream()) {
            in.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** A debug generator beside a belt-pulley junction, south of the player, who looks at it. */
    private static final String[] JUNCTION = {"@tp 18400.5 0 18400.5", "/sylenix debug su_generator 18400 1 18402",
            "@setblock 18401 1 18402 sylenix:belt_pulley_junction", "@tick 3", "/sylenix debug rotnet"};

    @Test
    void commonConfigSetsTheBannerAndTheJunctionCap(@TempDir Path dir) throws Exception {
        String defaults = start(dir, JUNCTION);
        assertTrue(defaults.contains("SYLENIX loaded — Phase 0 foundation"), defaults);
        assertTrue(defaults.contains("transmitCap=24"), defaults);

        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/sylenix-common.toml"),
                "logStartupBanner = false\n[transmission]\nbelt_pulley_su_cap = 2\n");
        String set = start(dir, JUNCTION);
        assertFalse(set.contains("SYLENIX loaded"), set);
        assertTrue(set.contains("transmitCap=2 "), set);
    }
}
