package com.sylenix.platform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/**
 * Job 9, run from the start: the wrench toggle opens the side-config drawer on a machine screen;
 * a face popup moves an endpoint to that face and the reset button puts it back.
 */
class SideConfigTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void drawerMovesAnEndpointAndResetRestoresIt() {
        Launcher.player().snapTo(1041.5, 1, 42.5);
        Launcher.run("@setblock 1040 1 40 sylenix:cement_mixer");
        Launcher.run("@hold minecraft:air");
        Launcher.run("@use 1040 1 40");
        assertTrue(Launcher.run("@block 1040 1 40").contains("item_in:1"));
        // The 260x206 mixer screen sits at (190, 77): toggle at (454, 81), drawer from x 452.
        Launcher.run("@click 462 89");
        Launcher.run("@click 536 139");            // the cube's centre cell: the north face
        Minecraft.getInstance().renderFrame();    // lays the popup out beside the drawer
        Launcher.run("@click 297 148");            // the popup's first row: item_in
        assertTrue(Launcher.run("@block 1040 1 40").contains("item_in:2"));
        Launcher.run("@click 497 250");           // reset
        assertTrue(Launcher.run("@block 1040 1 40").contains("item_in:1"));
        Launcher.run("@close");
    }

    @Test
    void aSecondClickOnTheOpenFaceClosesItsPopup() {
        Launcher.player().snapTo(1046.5, 1, 42.5);
        Launcher.run("@setblock 1045 1 40 sylenix:cement_mixer");
        Launcher.run("@hold minecraft:air");
        Launcher.run("@use 1045 1 40");
        Launcher.run("@click 462 89");
        Launcher.run("@click 536 139");            // opens the north face's popup
        Launcher.run("@click 536 139");            // and closes it again
        Minecraft.getInstance().renderFrame();
        Launcher.run("@click 297 148");            // where the popup's first row was
        assertTrue(Launcher.run("@block 1045 1 40").contains("item_in:1"));
        Launcher.run("@close");
    }
}
