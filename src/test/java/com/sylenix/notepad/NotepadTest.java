package com.sylenix.notepad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.codex.attachment.CodexAttachments;
import com.sylenix.construction.blueprint.BlueprintRef;
import com.sylenix.notepad.entry.BuildEntry;
import com.sylenix.notepad.entry.InventoryLocateEntry;
import com.sylenix.notepad.entry.MultiblockBlueprintEntry;
import com.sylenix.notepad.entry.NotepadEntry;
import com.sylenix.notepad.entry.TextEntry;
import com.sylenix.notepad.entry.TrackedEntry;
import com.sylenix.notepad.locate.LocateMenu;
import com.sylenix.notepad.locate.LocateScreen;
import com.sylenix.notepad.locate.OpenLocatePayload;
import com.sylenix.notepad.recipe.ClientRecipeCache;
import com.sylenix.notepad.scan.BuildEntryScanner;
import com.sylenix.quest.objective.BreakObjective;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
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

    /** Holds a notepad carrying the given entries (the client's copy follows on the next tick). */
    private static void holdNotepad(NotepadEntry... entries) {
        Launcher.run("@close");
        Launcher.run("@hold sylenix:notepad");
        NotepadItem.setEntries(Launcher.player().getMainHandItem(), List.of(entries));
        Launcher.run("@tick");
    }

    private static NotepadEntry entry() {
        return NotepadItem.getEntries(Launcher.player().getMainHandItem()).get(0);
    }

    /** The texts the HUD draws this frame. */
    private static String hud() {
        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(640, 360);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gfx, DeltaTracker.ZERO));
        return gfx.texts().toString();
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

    /** With results listed, a click on an inventory slot lying over the result rows goes to the slot. */
    @Test
    void locateInventorySlotOverTheResultsTakesTheClick() {
        Launcher.run("@close");
        Launcher.run("@tp 16400.5 1 0.5");
        for (int x : new int[] {16402, 16404}) {
            Launcher.run("@setblock " + x + " 1 0 minecraft:chest");
            ((Container) Launcher.player().level().getBlockEntity(new BlockPos(x, 1, 0))).setItem(0, new ItemStack(Items.RAW_IRON, 3));
        }
        LocateMenu menu = openLocateForRawIron();
        Launcher.run("@click 8");
        Launcher.run("@click Scan");
        Launcher.run("@tick 5");
        Launcher.player().getInventory().setItem(9, new ItemStack(Items.COAL, 2));
        // The 200x220 frame sits at (220, 70): inventory slot 9 at (228, 194) lies over the second result row (192..204).
        Launcher.run("@click 236 202");
        ItemStack carried = menu.getCarried();
        menu.setCarried(ItemStack.EMPTY);
        Launcher.player().getInventory().setItem(9, ItemStack.EMPTY);
        Launcher.run("@close");
        assertTrue(carried.is(Items.COAL), carried.toString());
    }

    /** Opens the Locate screen as the notepad's button does and sets raw iron as its target. */
    private static LocateMenu openLocateForRawIron() {
        PacketDistributor.sendToServer(new OpenLocatePayload());
        Launcher.run("@tick");
        LocateMenu menu = (LocateMenu) Launcher.player().containerMenu;
        menu.setCarried(new ItemStack(Items.RAW_IRON));
        menu.clicked(0, 0, ClickType.PICKUP, Launcher.player());
        menu.setCarried(ItemStack.EMPTY);
        return menu;
    }

    @Test
    void trackedEntryCountsBreaksAndKeepsThemWhenTheScreenCloses() {
        holdNotepad(new TrackedEntry(new BreakObjective(Identifier.parse("minecraft:stone"), 3, "Break stone"), 0));
        Launcher.run("@setblock 16000 1 0 minecraft:stone");
        Launcher.run("@break 16000 1 0");
        assertEquals(1, entry().progress());
        // A stone broken while the notepad screen is open still counts once it closes.
        Launcher.run("@useitem");
        Launcher.run("@setblock 16000 1 0 minecraft:stone");
        Launcher.run("@break 16000 1 0");
        Launcher.run("@close");
        assertEquals(2, entry().progress());
        Launcher.run("@hold minecraft:air");
    }

    @Test
    void buildEntryCountsIngredientsCarriedAndOutputsCrafted() {
        Launcher.run("/sylenix research unlock sylenix:tanning");
        holdNotepad(BuildEntry.forRecipe(Identifier.parse("sylenix:tanned_leather"), Identifier.parse("minecraft:leather"),
                1, BuildEntryScanner.freshSlots(List.of(Ingredient.of(Items.ROTTEN_FLESH)), 2)));
        Launcher.player().getInventory().setItem(8, new ItemStack(Items.ROTTEN_FLESH, 2));
        Launcher.run("@tick 20");
        assertEquals(2, ((BuildEntry) entry()).slots().get(0).counter());
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(Launcher.player(), new ItemStack(Items.LEATHER), new SimpleContainer(9)));
        assertEquals(1, ((BuildEntry) entry()).outputProgress());
        Launcher.player().getInventory().setItem(8, ItemStack.EMPTY);
        Launcher.run("@hold minecraft:air");
    }

    @Test
    void hudToggleHidesTheNotepadPanelAndStaysOffAfterARelog() {
        holdNotepad(new TextEntry("fetch clay"), MultiblockBlueprintEntry.of(new BlueprintRef.Pattern(Identifier.parse("sylenix:bloomery"))),
                MultiblockBlueprintEntry.of(new BlueprintRef.Pattern(Identifier.parse("sylenix:coke_kiln"))),
                new InventoryLocateEntry("", Identifier.parse("sylenix:coke")));
        // Each entry under the title the notepad screen gives it.
        assertEquals("[Notepad (main hand), fetch clay, Build: sylenix:bloomery, Build: sylenix:coke_kiln, Locate: Coke]", hud());
        Launcher.run("@key key.sylenix.toggle_hud");
        assertFalse(hud().contains("Notepad (main hand)"));
        assertFalse(CodexAttachments.get(Launcher.player()).hudEnabled());
        // The saved setting holds after a relog, before any codex screen opens.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Launcher.player()));
        Launcher.run("@close");
        assertFalse(hud().contains("Notepad (main hand)"));
        Launcher.run("@key key.sylenix.toggle_hud");
        assertTrue(hud().contains("Notepad (main hand)"));
        Launcher.run("@hold minecraft:air");
    }

    @Test
    void locateCancelStopsTheScan() {
        Launcher.run("@close");
        LocateMenu menu = openLocateForRawIron();
        Launcher.run("@click 128"); // the widest radius scans for about a thousand ticks
        Launcher.run("@click Scan");
        assertTrue(Launcher.run("@tick 40").contains("Scanning: "));
        Launcher.run("@click Cancel");
        assertFalse(Launcher.run("@tick 40").contains("Scanning: "));
    }
}
