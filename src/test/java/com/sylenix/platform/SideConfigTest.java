package com.sylenix.platform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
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

    @Test
    void aConfigWithEveryEndpointDisabledReloadsDisabled() {
        Launcher.player().snapTo(1051.5, 1, 42.5);
        Launcher.run("@setblock 1050 1 40 sylenix:cement_mixer");
        Launcher.run("@hold minecraft:air");
        Launcher.run("@use 1050 1 40");
        // As a right-click on a face in the drawer: the up face holds both inputs, the down face the output.
        Minecraft mc = Minecraft.getInstance();
        int id = Launcher.player().containerMenu.containerId;
        mc.gameMode.handleInventoryButtonClick(id, SideConfigMenu.encodeDisabled(Direction.UP));
        mc.gameMode.handleInventoryButtonClick(id, SideConfigMenu.encodeDisabled(Direction.DOWN));
        Launcher.run("@close");
        Level level = Launcher.player().level();
        BlockEntity mixer = level.getBlockEntity(new BlockPos(1050, 1, 40));
        CompoundTag saved = mixer.saveCustomOnly(level.registryAccess());
        mixer.loadCustomOnly(saved, level.registryAccess());
        String out = Launcher.run("@block 1050 1 40");
        assertTrue(out.contains("item_in:-1") && out.contains("water_in:-1") && out.contains("item_out:-1"), out);
    }
}
