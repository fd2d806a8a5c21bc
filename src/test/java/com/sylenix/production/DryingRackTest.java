/*
 * Drives the drying rack through its screen with pixel clicks. One test moves sixteen rotten flesh
 * toward the input and expects only eight to enter, then waits 600 ticks and takes out leather.
 * The other offers sticks, which have no drying recipe, and expects the input slot to stay empty.
 */
package com.sylenix.production;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Drying rack (job 38), run from the start: menu, 8-item input cap, one item dried per cycle. */
class DryingRackTest {

    // The 212x206 screen sits at (214, 77) in the 640x360 window: hotbar slot 0 and the input slot.
    private static final String HOTBAR_0 = "@click 247 270";
    /**
     * These click positions hold only for that screen size and window; any layout change moves
     * them.
     */
    private static final String INPUT = "@click 266 119";

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void rackDriesOneItemPerCycleAndHandsOutTheResult() {
        Launcher.player().snapTo(1021.5, 1, 22.5);
        Launcher.run("@setblock 1020 1 20 sylenix:drying_rack");
        Launcher.run("@hold minecraft:rotten_flesh 16");
        assertTrue(Launcher.run("@use 1020 1 20").contains("DryingRackScreen"));
        // Picking up the stack, clicking the input and then clicking the hotbar again returns the
        // remainder, so nothing is on the cursor when the screen closes.
        Launcher.run(HOTBAR_0);
        Launcher.run(INPUT);
        String rack = Launcher.run("@block 1020 1 20");
        assertTrue(rack.contains("rotten_flesh\",count:8}"), rack);
        Launcher.run(HOTBAR_0);
        Launcher.run("@close");

        // Six hundred ticks must cover at least one drying cycle before the rack is used
        // empty-handed to take the result.
        Launcher.run("@tick 600");
        Launcher.run("@hold minecraft:air");
        Launcher.run("@use 1020 1 20");
        assertTrue(Launcher.run("@inv").contains("minecraft:leather"));
    }

    @Test
    void anItemWithoutARecipeStaysOutOfTheRack() {
        Launcher.player().snapTo(1021.5, 1, 22.5);
        Launcher.run("@setblock 1022 1 20 sylenix:drying_rack");
        Launcher.run("@hold minecraft:stick 4");
        Launcher.run("@use 1022 1 20");
        Launcher.run(HOTBAR_0);
        Launcher.run(INPUT);
        Launcher.run(HOTBAR_0);
        Launcher.run("@close");
        // No slot_0 entry in the block dump means the input stayed empty.
        assertFalse(Launcher.run("@block 1022 1 20").contains("slot_0"));
    }
}
