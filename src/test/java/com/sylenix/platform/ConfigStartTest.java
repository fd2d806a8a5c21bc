package com.sylenix.platform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Platform jobs 1 and 3: the COMMON config is read at the start and common setup logs the load
 * line. Both happen once, at the start, so each case starts the launcher afresh (a dedicated
 * server) in a folder of its own, whose config/ holds the operator's file.
 */
class ConfigStartTest {

    /** Starts the launcher in dir (java with the options), feeds it the input lines and returns all it printed. */
    private static String start(Path dir, List<String> javaOptions, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(javaOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.Launcher", "--server"));
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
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

    /** A dedicated server opens a menu and uses an item without loading a client class of the host. */
    @Test
    void dedicatedServerLoadsNoClientClass(@TempDir Path dir) throws Exception {
        String out = start(dir, List.of("-Xlog:class+load=info"), "@tp 32500 1 2", "@setblock 32500 1 0 sylenix:saw_mill facing=north",
                "@hold minecraft:air", "@use 32500 1 0", "@hold sylenix:field_journal", "@useitem");
        assertTrue(out.contains("[host] use 32500, 1, 0 up: Success"), out);
        Matcher client = Pattern.compile("class,load\\] (net\\.minecraft\\.client|net\\.neoforged\\.neoforge\\.client|com\\.mojang\\.blaze3d)\\.\\S+")
                .matcher(out);
        assertFalse(client.find(), () -> client.group());
    }

    @Test
    void commonConfigSetsTheBannerAndTheJunctionCap(@TempDir Path dir) throws Exception {
        String defaults = start(dir, List.of(), JUNCTION);
        assertTrue(defaults.contains("SYLENIX loaded — Phase 0 foundation"), defaults);
        assertTrue(defaults.contains("transmitCap=24"), defaults);

        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/sylenix-common.toml"),
                "logStartupBanner = false\n[transmission]\nbelt_pulley_su_cap = 2\n");
        String set = start(dir, List.of(), JUNCTION);
        assertFalse(set.contains("SYLENIX loaded"), set);
        assertTrue(set.contains("transmitCap=2 "), set);
    }
}
