package com.sylenix.energy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Energy jobs run from the start: the IV power adapter and its inspect command and overlay key,
 * and the rotational debug generator, its menu payload and the network readout.
 */
class EnergyJobsTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    /** Stands the player at (x, 0, z) looking north, level with blocks at y = 1. */
    private static void lookNorthFrom(double x, double z) {
        Launcher.run("@tp " + x + " 0 " + z);
        Launcher.player().setYRot(180f);
        Launcher.player().setXRot(0f);
    }

    @Test
    void inspectReportsThePowerAdapterStore() {
        lookNorthFrom(2070.5, 61.5);
        String out = run("@setblock 2070 1 60 sylenix:power_adapter", "/sylenix energy inspect");
        assertTrue(out.contains("[reply] Power Adapter @ 2070, 1, 60: tier=LV stored=0 / 10000"), out);
    }

    @Test
    void inspectWithNothingInSightFails() {
        lookNorthFrom(2072.5, 95.5);
        String out = run("@setblock 2072 1 94 minecraft:air", "/sylenix energy inspect");
        assertTrue(out.contains("[error] No block in sight"), out);
    }

    @Test
    void f6TogglesTheInspectOverlay() {
        // Clicks are only read while no screen is open.
        Launcher.run("@close");
        String on = run("@key key.sylenix.energy_inspect");
        String off = run("@key key.sylenix.energy_inspect");
        assertTrue((on + off).contains("[chat] Energy overlay on"), on + off);
        assertTrue((on + off).contains("[chat] Energy overlay off"), on + off);
    }

    @Test
    void debugGeneratorIsPlacedAndConfiguredFromItsScreen() {
        lookNorthFrom(2074.5, 62.5);
        String out = run("/sylenix debug su_generator 2074 1 60", "@hold minecraft:air", "@use 2074 1 60",
                "@click RPM", "@type 0", "@click Apply", "@close",
                "@block 2074 1 60");
        assertTrue(out.contains("[reply] Placed debug SU generator at 2074, 1, 60"), out);
        assertTrue(out.contains("[screen] DebugSuGeneratorScreen"), out);
        // "0" typed after the default 64 gives 640 RPM, sent by the Apply payload.
        assertTrue(out.contains("preferred_rpm:640"), out);
    }

    @Test
    void rotnetReadsTheLookedAtNetworkAndWatchToggles() {
        lookNorthFrom(2077.5, 61.5);
        String out = run("/sylenix debug su_generator 2076 1 60", "@setblock 2077 1 60 sylenix:shaft axis=x",
                "@tick 3", "/sylenix debug rotnet", "/sylenix debug rotnet watch", "/sylenix debug rotnet watch");
        assertTrue(out.contains("[reply] [rotnet] P_cap=4096"), out);
        assertTrue(out.contains("watch ON") && out.contains("watch OFF"), out);
    }
}
