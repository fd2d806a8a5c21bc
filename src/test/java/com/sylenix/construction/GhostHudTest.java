/*
 * Checks the client HUD that reports on ghost projections, the Z-layer filter driven by mouse
 * scrolling, clearing projections when a server level unloads, and projecting from notepad
 * blueprint refs. hud draws every registered GUI layer into an off-screen 640x360 target and
 * returns the drawn text, and bill narrows that text to the requirements rows. Most tests first
 * call projectTower, which captures a small structure, removes the real blocks and projects the
 * capture in front of the player. Each test ends with ghost_clear, so the next test starts without
 * projections. hud is public and is also read by the tablet tests.
 */
package com.sylenix.construction;

import static com.sylenix.construction.BuilderToolsTest.capturedNote;
import static com.sylenix.construction.BuilderToolsTest.dropNotes;
import static com.sylenix.construction.BuilderToolsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.blueprint.BlueprintRef;
import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.construction.ghost.GhostProjectionRegistry;
import com.sylenix.construction.ghost.client.BlueprintZLayerFilter;
import com.sylenix.construction.ghost.client.ClientGhostProjections;
import com.sylenix.construction.network.OpenGhostFromNotepadPayload;
import com.sylenix.platform.data.PlatformDataComponents;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Requirements and crosshair HUDs, Z-layer filter, level unload and blueprint refs (jobs 12-14, 16, 22), run from the start. */
public class GhostHudTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /** The text the HUD layers draw in one frame. */
    public static List<String> hud() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(640, 360);
        // All layers are drawn once with a zero delta, so the text depends only on the current
        // game state.
        RegisterGuiLayersEvent.renderAll(g, DeltaTracker.ZERO);
        return g.texts();
    }

    /** The rows of the requirements HUD, below its header. */
    private static List<String> bill() {
        List<String> hud = hud();
        int at = hud.indexOf("Blueprint materials");
        // Rows are taken after the header and kept only if they hold the " / " between held and
        // needed counts; if the header is absent the result is empty, which the tests read as no
        // bill shown.
        return at < 0 ? List.of() : hud.subList(at + 1, hud.size()).stream().filter(s -> s.contains(" / ")).toList();
    }

    /** Two stone with a cobblestone on the first, captured and projected 3.5 blocks in front of the player. */
    private static void projectTower() {
        // Three blocks are set, captured as 'tower' over x 18100..18101, y 0..1, z 9, then set
        // back to air so no real block fills the ghost; the capture is then projected with its
        // anchor at 18100 1 4.
        run("@tp 18100.5 1 0.5", "@close", "/sylenix debug ghost_clear", "@setblock 18100 0 9 minecraft:stone",
                "@setblock 18101 0 9 minecraft:stone", "@setblock 18100 1 9 minecraft:cobblestone",
                "/sylenix debug blueprint_create tower 18100 0 9 18101 1 9", "@setblock 18100 0 9 minecraft:air",
                "@setblock 18101 0 9 minecraft:air", "@setblock 18100 1 9 minecraft:air",
                "/sylenix debug ghost_render tower 18100 1 4");
        // Yaw and pitch 0 point the player's view level along +z toward the anchor, which the
        // crosshair test relies on.
        Launcher.player().setYRot(0);
        Launcher.player().setXRot(0);
    }

    private static String scroll(double dy) {
        // Output is drained first, so the returned text is only what this scroll event printed.
        standin.Out.take();
        NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, dy));
        return standin.Out.take();
    }

    /** Job 12: the bill of a projection nearby, heaviest row first with what the inventory holds; none from afar. */
    @Test
    void requirementsHudBillsTheProjectionNearby() {
        projectTower();
        run("@hold minecraft:stone 5");
        List<String> bill = bill();
        assertEquals(2, bill.size(), String.valueOf(bill));
        // Stone needs 2 and the player holds 5, so its row is first and reads 5 / 2; cobblestone
        // needs 1, and its held count is not pinned.
        assertEquals("block.minecraft.stone: 5 / 2", bill.get(0));
        assertTrue(bill.get(1).startsWith("block.minecraft.cobblestone: ") && bill.get(1).endsWith(" / 1"), bill.get(1));
        // From z 60.5 the projection no longer counts as nearby, and the bill is gone.
        run("@tp 18100.5 1 60.5");
        assertTrue(bill().isEmpty());
        run("/sylenix debug ghost_clear", "@hold minecraft:air");
    }

    /** Job 13: the ghost cell under the crosshair is named with the count the inventory holds; looking away hides it. */
    @Test
    void crosshairHudNamesTheCellLookedAt() {
        projectTower();
        run("@hold minecraft:cobblestone 3");
        List<String> hud = hud();
        assertTrue(hud.contains("block.minecraft.cobblestone") && hud.contains("In inventory: 3"), String.valueOf(hud));
        run("@hold minecraft:air");
        // With an empty hand the same cell reports that none is held.
        assertTrue(hud().contains("None in inventory"));
        // Looking straight up moves the crosshair off the ghost; a tick passes before the HUD is
        // read again.
        Launcher.player().setXRot(-90);
        run("@tick");
        assertFalse(hud().contains("block.minecraft.cobblestone"));
        Launcher.player().setXRot(0);
        run("/sylenix debug ghost_clear");
    }

    /** Job 14: holding the layer key, the wheel moves the layer and Shift+wheel the mode; the bill keeps that layer only. */
    @Test
    void zLayerFilterKeepsOneLayer() {
        projectTower();
        Minecraft mc = Minecraft.getInstance();
        BlueprintZLayerFilter.CYCLE_LAYER.setDown(true);
        try {
            // Scrolling with only the layer key held steps the layer and leaves the mode at all.
            assertTrue(scroll(1).contains("[chat] Layers: all, layer 1"));
            mc.player.setShiftKeyDown(true);
            // With Shift also down, the scroll changes the mode instead, here to single on layer
            // 1.
            assertTrue(scroll(1).contains("[chat] Layers: single, layer 1"));
            mc.player.setShiftKeyDown(false);
            // Shift is released before the bill is read; in single mode on layer 1, only
            // cobblestone, the one block at y 1 of the capture, remains.
            List<String> bill = bill();
            assertEquals(1, bill.size(), String.valueOf(bill));
            assertTrue(bill.get(0).startsWith("block.minecraft.cobblestone: "));
        } finally {
            // Both scrolls are undone in reverse order, Shift+wheel down for the mode and then
            // plain wheel down for the layer, and the key is released, so even a failed assertion
            // leaves the filter in ALL mode for later tests.
            mc.player.setShiftKeyDown(true);
            scroll(-1);
            mc.player.setShiftKeyDown(false);
            scroll(-1);
            BlueprintZLayerFilter.CYCLE_LAYER.setDown(false);
        }
        assertEquals(BlueprintZLayerFilter.Mode.ALL, BlueprintZLayerFilter.currentMode());
        // Without the key held the scroll prints nothing, so the filter leaves the wheel alone.
        assertTrue(scroll(1).isEmpty(), "without the key the wheel is the game's");
        run("/sylenix debug ghost_clear");
    }

    /** Job 16: any server level that unloads clears the server's projections. */
    @Test
    void aLevelUnloadClearsTheProjections() {
        projectTower();
        assertFalse(GhostProjectionRegistry.server().projectionsFor(Launcher.player().getUUID()).isEmpty());
        // The unloaded level is a new Nether level, not the one the projection is in, yet the
        // player's projections are still cleared.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(new ServerLevel(Launcher.server(), Level.NETHER)));
        assertTrue(GhostProjectionRegistry.server().projectionsFor(Launcher.player().getUUID()).isEmpty());
        run("/sylenix debug ghost_clear");
    }

    /** Job 22: a pattern ref with a wall choice and a cell override, and a note-hash ref, as notepad entries store them. */
    @Test
    void patternAndNoteRefsProjectTheirBlocks() {
        run("@tp 18200.5 1 0.5", "/sylenix debug ghost_clear");
        // The pattern ref chooses glass for the W group and overrides the cell at pattern 1, 2, 2
        // with a manifold.
        PacketDistributor.sendToServer(new OpenGhostFromNotepadPayload(ref("{\"kind\":\"pattern\",\"multiblock\":\"sylenix:distillation_column_5\","
                + "\"group_choices\":{\"W\":\"sylenix:distillation_column_glass\"},"
                + "\"cell_overrides\":[{\"pos\":[1,2,2],\"block\":\"sylenix:distillation_column_manifold\"}]}")));
        run("@tick");
        // The front column above the controller (pattern x 1, z 2).
        Map<Integer, String> byLayer = ClientGhostProjections.instance().activeProjections().iterator().next().blueprint().blocks().stream()
                .filter(e -> e.pos().getX() == 1 && e.pos().getZ() == 2)
                .collect(Collectors.toMap(e -> e.pos().getY(), e -> BuiltInRegistries.BLOCK.getKey(e.state().getBlock()).getPath()));
        // Layers 1 and 3 take the group choice while layer 2 takes the override, so the override
        // wins only at its own cell.
        assertEquals("distillation_column_glass", byLayer.get(1));
        assertEquals("distillation_column_manifold", byLayer.get(2));
        assertEquals("distillation_column_glass", byLayer.get(3));

        run("/sylenix debug ghost_clear");
        dropNotes(Launcher.player());
        run("@setblock 18200 0 5 minecraft:stone", "/sylenix debug blueprint_create hashed 18200 0 5 18200 0 5");
        // The captured note supplies the content hash, so the ref names this exact blueprint.
        BlueprintData note = capturedNote(Launcher.player()).get(PlatformDataComponents.BLUEPRINT_DATA.get());
        PacketDistributor.sendToServer(new OpenGhostFromNotepadPayload(ref("{\"kind\":\"note_hash\",\"hash\":" + note.contentHash() + ",\"name\":\"hashed\"}")));
        run("@tick");
        GhostProjection proj = ClientGhostProjections.instance().activeProjections().iterator().next();
        assertEquals(note.blocks(), proj.blueprint().blocks());
        // With the player at 18200.5 1 0.5, the anchor is the block one above the player's block.
        assertEquals(new BlockPos(18200, 2, 0), proj.anchor());
        run("/sylenix debug ghost_clear");
        dropNotes(Launcher.player());
    }

    private static BlueprintRef ref(String json) {
        // Decodes the JSON through BlueprintRef's codec; getOrThrow fails the test if the codec
        // rejects it.
        return BlueprintRef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }
}
