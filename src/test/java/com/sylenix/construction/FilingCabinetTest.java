/*
 * Drives the blueprint filing cabinet through the running game. fileANote captures a one-block
 * blueprint as a note, places and opens a cabinet, and shift-clicks the note in. It returns the
 * cabinet's block entity so the tests can read its slots. The tests then act through screen
 * clicks, or by sending CabinetRowActionPayload straight to the server, and check the stored notes
 * by their blueprint titles. Each test uses its own x column, so cabinets and captures from
 * different tests do not overlap.
 */
package com.sylenix.construction;

import static com.sylenix.construction.BuilderToolsTest.capturedNote;
import static com.sylenix.construction.BuilderToolsTest.dropNotes;
import static com.sylenix.construction.BuilderToolsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.construction.block.BlueprintFilingCabinetBlockEntity;
import com.sylenix.construction.network.CabinetRowActionPayload;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Blueprint filing cabinet (jobs 17-19), run from the start. */
class FilingCabinetTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /** Opens the cabinet at x 0 z and shift-clicks the player's captured note into it. */
    private static BlueprintFilingCabinetBlockEntity fileANote(int x, int z, String name) {
        ServerPlayer p = Launcher.player();
        run("@tp " + (x + 0.5) + " 1 " + (z - 2.5));
        dropNotes(p);
        // The blueprint is captured from the single stone block at z + 3, so the note holds one
        // cell, and the cabinet is placed at z only after the capture.
        run("@close", "@hold minecraft:air", "@setblock " + x + " 0 " + (z + 3) + " minecraft:stone",
                "/sylenix debug blueprint_create " + name + " " + x + " 0 " + (z + 3) + " " + x + " 0 " + (z + 3),
                "@setblock " + x + " 0 " + z + " sylenix:blueprint_filing_cabinet");
        assertTrue(run("@use " + x + " 0 " + z).contains("[screen] BlueprintFilingCabinetScreen"));
        // The note's inventory slot is translated into a menu slot, e.g. inventory slot 20 becomes
        // 55 + 20 = 75 and hotbar slot 4 becomes 91 + 4 = 95.
        int invSlot = p.getInventory().findSlotMatchingItem(capturedNote(p));
        // Menu slots: 64 cabinet slots, then inventory rows 9-35, then the hotbar 0-8.
        p.containerMenu.clicked(invSlot < 9 ? 91 + invSlot : 55 + invSlot, 0, ClickType.QUICK_MOVE, p);
        run("@tick");
        return (BlueprintFilingCabinetBlockEntity) p.level().getBlockEntity(new BlockPos(x, 0, z));
    }

    private static String title(BlueprintFilingCabinetBlockEntity cab, int slot) {
        // Reads the title from the stack's blueprint data component; a blueprint without a title
        // gives an empty string.
        return cab.getItem(slot).get(PlatformDataComponents.BLUEPRINT_DATA.get()).metadata().title().orElse("");
    }

    /** Job 17: a note shift-clicked in is stored; clicking its row takes it out; breaking pops what is left. */
    @Test
    void cabinetStoresTakesOutAndPopsNotes() {
        ServerPlayer p = Launcher.player();
        BlueprintFilingCabinetBlockEntity cab = fileANote(9060, 10, "kept");
        assertEquals("kept", title(cab, 0));
        // The note is gone from the player's inventory, so filing moved it into the cabinet rather
        // than copying it.
        assertTrue(capturedNote(p).isEmpty());
        // A stack that is no note stays in the inventory.
        p.getInventory().setItem(20, new ItemStack(Items.STONE));
        // Menu slot 75 is inventory slot 20 under the mapping in fileANote; the stone stays put,
        // so quick move only takes notes, and slot 20 is emptied again afterwards.
        p.containerMenu.clicked(75, 0, ClickType.QUICK_MOVE, p);
        assertEquals(Items.STONE, p.getInventory().getItem(20).getItem());
        p.getInventory().setItem(20, ItemStack.EMPTY);

        Minecraft.getInstance().renderFrame(257, 120);
        // The click at 257 120 takes the note from the only row onto the cursor and leaves the
        // cabinet empty.
        run("@click 257 120");
        assertEquals("kept", p.containerMenu.getCarried().get(PlatformDataComponents.BLUEPRINT_DATA.get()).metadata().title().get());
        assertTrue(cab.isEmpty());

        // The carried note goes back into slot 5 directly, so breaking the cabinet has something
        // to pop, and the cursor is cleared so the note exists only in the cabinet.
        cab.setItem(5, p.containerMenu.getCarried());
        p.containerMenu.setCarried(ItemStack.EMPTY);
        run("@close", "@break 9060 0 10");
        // Standing on the broken cabinet's spot for 20 ticks lets the player pick up the popped
        // item.
        run("@tp 9060.5 0 10.5");
        run("@tick 20");
        assertFalse(capturedNote(p).isEmpty(), "the popped note was picked up");
    }

    /** Jobs 18, 19: the row icons duplicate, rename and (after confirming) delete a stored blueprint. */
    @Test
    void rowActionsDuplicateRenameAndDelete() {
        BlueprintFilingCabinetBlockEntity cab = fileANote(9065, 10, "shed");
        Minecraft mc = Minecraft.getInstance();
        mc.renderFrame(257, 120);
        // This click must hit the only row's duplicate icon: the copy lands in slot 1, the first
        // empty slot after the original.
        run("@click 380 120");
        assertEquals("shed", title(cab, 1), "duplicated into the first empty slot");

        mc.renderFrame(257, 120);
        // This click on the same row opens the rename screen; after typing and saving, the title
        // only has to end with the typed name.
        assertTrue(run("@click 362 120").contains("[screen] BlueprintRenameScreen"));
        run("@type Barn", "@click Save");
        assertTrue(title(cab, 0).endsWith("Barn"), title(cab, 0));

        // Rows sort by name, so the untouched copy is now the first row.
        mc.renderFrame(257, 120);
        // Confirming the delete empties slot 1, the copy, and keeps the renamed note in slot 0.
        assertTrue(run("@click 398 120").contains("[screen] BlueprintDeleteConfirmScreen"));
        run("@click Delete");
        assertTrue(cab.getItem(1).isEmpty());
        assertFalse(cab.getItem(0).isEmpty());
        run("@close");
    }

    /** Titles are cut to 64 characters; a row action from more than 8 blocks away is ignored. */
    @Test
    void rowActionsClampTitlesAndNeedThePlayerNearby() {
        BlueprintFilingCabinetBlockEntity cab = fileANote(9070, 10, "far");
        run("@close");
        BlockPos pos = cab.getBlockPos();
        // The rename is sent straight to the server with an 80-character title, bypassing the
        // screen, and is stored cut to 64 characters.
        PacketDistributor.sendToServer(new CabinetRowActionPayload(pos, 0, CabinetRowActionPayload.Action.RENAME,
                Optional.of("x".repeat(80)), Optional.empty()));
        run("@tick");
        assertEquals(64, title(cab, 0).length());

        // At z 30.5 the player is about 20 blocks from the cabinet at z 10, beyond the 8-block
        // reach, so the delete leaves slot 0 filled.
        run("@tp 9070.5 1 30.5");
        PacketDistributor.sendToServer(new CabinetRowActionPayload(pos, 0, CabinetRowActionPayload.Action.DELETE,
                Optional.empty(), Optional.empty()));
        run("@tick");
        assertFalse(cab.getItem(0).isEmpty());
    }
}
