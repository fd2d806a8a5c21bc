package com.sylenix.multiblock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The multiblock framework through its test block, tried from the start in x 5060..5079. */
class MultiblockTest {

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
    void testBlockFormsOnlyOverAStoneFloor() {
        run("@setblock 5061 1 30 sylenix:multiblock_test", "@hold minecraft:air");
        String out = run("@use 5061 1 30");
        assertTrue(out.contains("does not match"), out);
        for (int x = 5060; x <= 5062; x++) {
            for (int z = 29; z <= 31; z++) run("@setblock " + x + " 0 " + z + " minecraft:stone");
        }
        out = run("@use 5061 1 30", "@use 5061 1 30");
        assertTrue(out.contains("Test multiblock formed") && out.contains("ASSEMBLED"), out);
    }
}
