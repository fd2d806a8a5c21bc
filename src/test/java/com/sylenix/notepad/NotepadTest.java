package com.sylenix.notepad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.notepad.entry.TextEntry;
import com.sylenix.notepad.locate.LocateMenu;
import com.sylenix.notepad.locate.LocateScreen;
import com.sylenix.notepad.locate.OpenLocatePayload;
import com.sylenix.notepad.recipe.ClientRecipeCache;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Notepad (jobs 27, 28 and the locate menu), run from the start. */
class NotepadTest {

    // The 280x220 frame sits at (180, 70) in the 640x360 window; the toolbar's first row is at y 254.
    private static final String TEXT_BUTTON = "@click 197 260";

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void notepadOpensFetchesRecipesAndSavesANoteOnTheServer() {
        Launcher.run("@close");
        Launcher.run("@hold sylenix:notepad");
        assertTrue(Launcher.run("@useitem").contains("[screen] NotepadScreen"));
        // The screen asked the server for the recipe list, which came back to the client cache.
        assertFalse(ClientRecipeCache.findByOutput(new ItemStack(Items.LEATHER)).isEmpty());

        Minecraft mc = Minecraft.getInstance();
        mc.renderFrame();
        Launcher.run(TEXT_BUTTON);
        Launcher.run("@type buy iron");
        mc.pressKey(257); // Enter saves the note
        mc.pressKey(256); // Esc closes the notepad and sends its entries
        Launcher.run("@tick");
        assertEquals(java.util.List.of(new TextEntry("buy iron")),
                NotepadItem.getEntries(Launcher.player().getMainHandItem()));
    }

    @Test
    void locateGhostSlotRecordsOneItemAndNeverTakesIt() {
        Launcher.run("@close");
        // What the notepad's Locate button sends.
        PacketDistributor.sendToServer(new OpenLocatePayload());
        Launcher.run("@tick");
        assertTrue(Minecraft.getInstance().screen instanceof LocateScreen);
        LocateMenu menu = (LocateMenu) Launcher.player().containerMenu;
        menu.setCarried(new ItemStack(Items.RAW_IRON, 5));
        menu.clicked(0, 0, ClickType.PICKUP, Launcher.player());
        assertEquals(1, menu.getTarget().getCount());
        assertEquals(5, menu.getCarried().getCount());

        // A different item on the cursor neither swaps in nor takes the ghost.
        menu.setCarried(new ItemStack(Items.COAL, 1));
        menu.clicked(0, 0, ClickType.PICKUP, Launcher.player());
        assertTrue(menu.getTarget().is(Items.RAW_IRON));
        assertTrue(menu.getCarried().is(Items.COAL));

        // An empty hand clears the ghost and gets nothing.
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(0, 0, ClickType.PICKUP, Launcher.player());
        assertTrue(menu.getTarget().isEmpty());
        assertTrue(menu.getCarried().isEmpty());
        Launcher.run("@close");
    }
}
