package com.sylenix.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Rubber tapping: treetap, living-tree gate and resin collector, run from the start. */
class RubberTreeTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static void trunk(int x, int z, boolean leaves) {
        Launcher.run("@setblock " + x + " 0 " + z + " minecraft:dirt");
        Launcher.run("@setblock " + x + " 1 " + z + " sylenix:rubber_log");
        Launcher.run("@setblock " + x + " 2 " + z + " sylenix:rubber_log");
        Launcher.run("@setblock " + x + " 3 " + z + (leaves ? " sylenix:rubber_leaves" : " minecraft:air"));
    }

    /** Jobs 28, 35, 36: a treetap installs a spile; a collector facing it gathers resin every 1200 ticks. */
    @Test
    void treetapInstallsASpileAndTheCollectorGathersResin() {
        trunk(1010, 10, true);
        Launcher.run("@hold sylenix:treetap");
        Launcher.run("@use 1010 1 10 north");
        assertTrue(Launcher.run("@block 1010 1 10").contains("tapped_north=true"));
        assertTrue(!Launcher.run("@inv").contains("sylenix:treetap"), "the spile is used up");

        Launcher.run("@setblock 1010 1 9 sylenix:resin_collector");
        Launcher.run("@tick 1200");
        assertTrue(Launcher.run("@block 1010 1 9").contains("fill_level=1"));
        Launcher.run("@hold minecraft:air");
        Launcher.run("@use 1010 1 9");
        assertTrue(Launcher.run("@inv").contains("1 sylenix:sticky_resin"));
    }

    /** A trunk without rubber leaves is not a living tree: the tap is refused and kept. */
    @Test
    void aTrunkWithoutLeavesRefusesTheTap() {
        trunk(1012, 10, false);
        Launcher.run("@hold sylenix:treetap");
        String out = Launcher.run("@use 1012 1 10 north");
        assertTrue(out.contains("[chat] Taps only go into a living tree."), out);
        assertTrue(Launcher.run("@block 1012 1 10").contains("tapped_north=false"));
        assertTrue(Launcher.run("@inv").contains("1 sylenix:treetap"));
    }

    /** Bone meal grows the rubber sapling into its configured tree: a living trunk the treetap takes. */
    @Test
    void boneMealGrowsTheRubberSapling() {
        Launcher.run("@setblock 9440 0 0 minecraft:dirt");
        Launcher.run("@setblock 9440 1 0 sylenix:rubber_sapling");
        Launcher.run("@hold minecraft:bone_meal 32");
        for (int i = 0; i < 24; i++) Launcher.run("@use 9440 1 0");
        assertTrue(Launcher.run("@block 9440 5 0").contains("sylenix:rubber_log"));
        Launcher.run("@hold sylenix:treetap");
        Launcher.run("@use 9440 1 0 north");
        assertTrue(Launcher.run("@block 9440 1 0").contains("tapped_north=true"));
    }
}
