package com.sylenix.economy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The Mint, tried from the start in x 8050..8059. */
class MintTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    @Test
    void strikeTurnsOneGoldIngotIntoEightSovereigns() {
        Launcher.player().setPos(8050.5, 1, 2.5);
        run("@close", "@setblock 8050 1 0 sylenix:mint", "@hold minecraft:gold_ingot 1");
        assertTrue(run("@use 8050 1 0").contains("[screen] MintScreen"));
        // Hot-bar slot 0 is at 247,255 and the gold slot at 292,129 on the 640x360 screen.
        String out = run("@click 247 255", "@click 292 129", "@click sylenix.menu.mint.strike", "@tick 28",
                "@block 8050 1 0");
        assertTrue(out.contains("gold_in:{id:\"minecraft:gold_ingot\"}") && !out.contains("coin_out"), out);
        out = run("@tick 1", "@block 8050 1 0", "@close");
        assertTrue(out.contains("coin_out:{id:\"sylenix:sovereign\",count:8}"), out);
        assertTrue(!out.contains("gold_in"), out);
    }
}
