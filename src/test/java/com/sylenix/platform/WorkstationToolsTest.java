/*
 * Places a cistern and a brass pipe in the booted world and works them with held items. A water
 * bucket must add exactly 1000 mB and come back empty, and the empty bucket must then draw all of
 * it out again. The wrench, used twice on one pipe face, must step the stored pipe_dirs value each
 * time.
 */
package com.sylenix.platform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Jobs 11 and 12, run from the start: whole buckets into and out of a workstation; the pipe wrench. */
class WorkstationToolsTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void aBucketMovesExactlyOneThousandMillibuckets() {
        Launcher.run("@setblock 1050 1 50 sylenix:cistern");
        Launcher.run("@hold minecraft:water_bucket");
        Launcher.run("@use 1050 1 50");
        assertTrue(Launcher.run("@block 1050 1 50").contains("amount:1000"));
        assertTrue(Launcher.run("@inv").contains("1 minecraft:bucket"));
        Launcher.run("@use 1050 1 50");
        // No amount key at all means the tank is empty once the bucket has taken the full 1000
        // back.
        assertTrue(!Launcher.run("@block 1050 1 50").contains("amount:"));
        assertTrue(Launcher.run("@inv").contains("1 minecraft:water_bucket"));
    }

    @Test
    void theWrenchCyclesAPipeFace() {
        Launcher.run("@setblock 1052 1 50 sylenix:brass_pipe");
        Launcher.run("@hold sylenix:brass_wrench");
        Launcher.run("@use 1052 1 50 north");
        String once = Launcher.run("@block 1052 1 50");
        Launcher.run("@use 1052 1 50 north");
        String twice = Launcher.run("@block 1052 1 50");
        assertTrue(once.contains("pipe_dirs:16") && twice.contains("pipe_dirs:32"), once + twice);
    }
}
