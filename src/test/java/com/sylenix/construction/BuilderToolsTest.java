/*
 * Drives the builder's sketchbook and the measuring tape through Launcher script commands. It
 * checks the chat lines, the screens opened and the item components left behind. Each test works
 * in its own stretch far along x, so block placements from different tests do not overlap.
 * Sketchbook tests first clear every blueprint note from the inventory, then add one blank note or
 * none, so capturedNote can only find a note that this test filled.
 */
package com.sylenix.construction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.platform.data.PlatformDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Blueprint note, builder's sketchbook and measuring tape (jobs 1, 2, 4, 5, 6), run from the start. */
class BuilderToolsTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Runs each line in order and joins the outputs, so one assertion can search everything the
     * lines printed.
     */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    /** Takes every blueprint note out of the player's inventory, so the test knows which notes it holds. */
    static void dropNotes(ServerPlayer p) {
        // Every slot is checked, so no note left over from an earlier test can be mistaken for a
        // new capture.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(SylenixConstruction.BLUEPRINT_NOTE.get())) {
                p.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Returns the first stack whose blueprint data holds at least one block. A blank note does not
     * count, and EMPTY means nothing was captured.
     */
    static ItemStack capturedNote(ServerPlayer p) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            BlueprintData d = s.get(PlatformDataComponents.BLUEPRINT_DATA.get());
            if (d != null && !d.blocks().isEmpty()) return s;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Only the output of turning sneak on and of the use is returned, and sneaking is switched off
     * again for later steps.
     */
    static String sneakUse(String use) {
        String out = run("@sneak on", use);
        run("@sneak off");
        return out;
    }

    /** Jobs 1, 2, 4, 5: two sneak-clicks open the capture screen; confirm fills a blank note, which shows its materials. */
    @Test
    void sketchbookCapturesTheBoxIntoABlankNote() {
        ServerPlayer p = Launcher.player();
        run("@tp 9000.5 1 0.5");
        dropNotes(p);
        run("@close", "@setblock 9001 0 1 minecraft:stone", "@setblock 9002 1 1 minecraft:cobblestone",
                "@setblock 9003 1 2 minecraft:stone", "@hold sylenix:builders_sketchbook");
        // This is the single blank note the capture should fill.
        p.getInventory().add(new ItemStack(SylenixConstruction.BLUEPRINT_NOTE.get()));

        // A sneak-use on the first corner stores corner A on the held sketchbook instead of
        // opening a screen.
        assertTrue(sneakUse("@use 9001 0 1").contains("[chat] Corner A marked at 9001, 0, 1"));
        assertNotNull(p.getMainHandItem().get(PlatformDataComponents.SKETCHBOOK_CORNER_A.get()));
        assertTrue(sneakUse("@use 9003 1 2").contains("[screen] SketchbookCaptureScreen"));
        String out = run("@type Hut", "@click Capture");
        // Three blocks were placed inside the box, so the chat line reads Hut (3 blocks).
        assertTrue(out.contains("Hut (3 blocks)"), out);
        assertNull(p.getMainHandItem().get(PlatformDataComponents.SKETCHBOOK_CORNER_A.get()), "corner A cleared");

        ItemStack note = capturedNote(p);
        // Size counts both corners: x from 9001 to 9003 is 3, y from 0 to 1 is 2, and z from 1 to
        // 2 is 2.
        assertEquals(new BlockPos(3, 2, 2), note.get(PlatformDataComponents.BLUEPRINT_DATA.get()).size());
        p.setItemInHand(InteractionHand.MAIN_HAND, note.copy());
        run("@tick");
        assertTrue(run("@useitem").contains("[screen] BlueprintMaterialsScreen"));
        run("@close");
    }

    /** Job 6: point A latches, later clicks report the span and volume, sneak-click clears A. */
    @Test
    void measuringTapeReportsTheSpanFromALatchedPoint() {
        run("@tp 9005.5 1 5.5", "@close", "@setblock 9005 0 1 minecraft:stone", "@setblock 9008 2 10 minecraft:stone",
                "@hold sylenix:measuring_tape");
        assertTrue(run("@use 9005 0 1").contains("[chat] Point A marked at 9005, 0, 1"));
        // Both ends count: 9005 to 9008 is 4, 0 to 2 is 3, and 1 to 10 is 10, and 4 × 3 × 10 is
        // 120.
        assertTrue(run("@use 9008 2 10").contains("4 × 3 × 10 (120 blocks)"));
        // Measuring from A back to A gives 1 × 1 × 1, which shows the earlier measurement left A
        // set.
        assertTrue(run("@use 9005 0 1").contains("1 × 1 × 1 (1 blocks)"), "A stays latched");
        assertTrue(sneakUse("@use 9005 0 1").contains("[chat] Point A cleared"));
        // A was already cleared, so a second sneak-use has nothing to clear.
        assertFalse(sneakUse("@use 9005 0 1").contains("[chat] Point A cleared"), "nothing left to clear");
    }

    /** A box over 32 per axis is refused and keeps corner A; a capture with no blank note stores nothing. */
    @Test
    void sketchbookRefusesAnOversizedBoxAndACaptureWithoutABlankNote() {
        ServerPlayer p = Launcher.player();
        run("@tp 9010.5 1 0.5");
        dropNotes(p);
        run("@close", "@setblock 9010 0 1 minecraft:stone", "@setblock 9043 0 1 minecraft:stone",
                "@setblock 9011 0 2 minecraft:stone", "@hold sylenix:builders_sketchbook");
        sneakUse("@use 9010 0 1");
        // 9010 to 9043 spans 34 blocks on x, which is over the limit of 32.
        assertTrue(sneakUse("@use 9043 0 1").contains("34 × 1 × 1 is larger than 32 per side"));
        // The refused box leaves corner A in place for the next attempt.
        assertNotNull(p.getMainHandItem().get(PlatformDataComponents.SKETCHBOOK_CORNER_A.get()));

        // Corner A is still at 9010 0 1, so this corner makes a 2 × 1 × 2 box within the limit.
        assertTrue(sneakUse("@use 9011 0 2").contains("[screen] SketchbookCaptureScreen"));
        String out = run("@click Capture");
        assertTrue(out.contains("[chat] You need a blank Blueprint Note to capture onto"), out);
        // No blank note was held, so no stack gained captured blocks.
        assertTrue(capturedNote(p).isEmpty());
        // Corner A is removed directly so the sketchbook does not carry a latched corner into
        // later tests.
        p.getMainHandItem().remove(PlatformDataComponents.SKETCHBOOK_CORNER_A.get());
        run("@close");
    }
}
