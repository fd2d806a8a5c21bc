/*
 * Exercises ghost projections end to end. A ghost projector block chooses and anchors a blueprint,
 * and placing the matching blocks into the ghost's cells completes it. Debug commands and notepad
 * refs also create and clear projections. State is read both from the server registry for the
 * player and from the client's projection list, and the tests expect the two to agree. Blueprints
 * come from capturePair, which builds a stone and cobblestone pair, captures it by command and
 * clears the real blocks.
 */
package com.sylenix.construction;

import static com.sylenix.construction.BuilderToolsTest.dropNotes;
import static com.sylenix.construction.BuilderToolsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.construction.blueprint.BlueprintRef;
import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.construction.ghost.GhostProjectionRegistry;
import com.sylenix.construction.ghost.client.ClientGhostProjections;
import com.sylenix.construction.network.OpenGhostFromNotepadPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Ghost projector, projections, placement matching, notepad bridge and debug commands (jobs 7-11, 20, 23-25). */
class GhostProjectionTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static List<GhostProjection> clientProjections() {
        List<GhostProjection> out = new ArrayList<>();
        // Copies the client's active projections into a list so tests can index it and take its
        // size.
        ClientGhostProjections.instance().activeProjections().forEach(out::add);
        return out;
    }

    /** A stone + cobblestone pair captured under the given name, left in the player's inventory as a note. */
    private static void capturePair(String name, int x, int z) {
        // Stone at x and cobblestone at x + 1 on y 0 give a two-cell blueprint whose cell 0,0,0
        // wants stone and cell 1,0,0 wants cobblestone; the real blocks are removed afterwards.
        run("@setblock " + x + " 0 " + z + " minecraft:stone", "@setblock " + (x + 1) + " 0 " + z + " minecraft:cobblestone",
                "/sylenix debug blueprint_create " + name + " " + x + " 0 " + z + " " + (x + 1) + " 0 " + z,
                "@setblock " + x + " 0 " + z + " minecraft:air", "@setblock " + (x + 1) + " 0 " + z + " minecraft:air");
    }

    /** Jobs 7-11: choose a blueprint on the projector, move its anchor, build it block by block, stop it. */
    @Test
    void projectorProjectsAChosenBlueprintThatPlacementsComplete() {
        ServerPlayer p = Launcher.player();
        run("@tp 9010.5 1 20.5");
        dropNotes(p);
        run("@close", "/sylenix debug ghost_clear", "@hold minecraft:air");
        capturePair("pair", 9010, 30);
        run("@setblock 9010 0 22 sylenix:ghost_projector");
        assertTrue(run("@use 9010 0 22").contains("[screen] GhostProjectorScreen"));
        // Anchor offset Y+1, Z+2 through the "+" buttons of the Y and Z rows.
        run("@click 399 180", "@click 399 204", "@click 399 204");
        assertTrue(run("@click Choose Blueprint").contains("[screen] BlueprintChooserScreen"));
        Minecraft.getInstance().renderFrame();
        // The click at 257 110 picks the chooser's entry for the captured pair; closing the screen
        // leaves the projector projecting.
        run("@click 257 110", "@close");
        assertTrue(run("@block 9010 0 22").contains("projecting=true"));
        // Projector 9010 0 22 plus offset 0, 1, 2 gives the anchor 9010 1 24.
        assertEquals(List.of(new BlockPos(9010, 1, 24)), clientProjections().stream().map(GhostProjection::anchor).toList());

        // Support blocks at y 0 let the next uses place onto their top faces, at y 1 where the
        // ghost cells are.
        run("@setblock 9010 0 24 minecraft:stone", "@setblock 9011 0 24 minecraft:stone", "@hold minecraft:stone");
        // Stone placed at 9010 1 24, the anchor, fills cell 0,0,0, which the client then shows
        // fading.
        run("@use 9010 0 24 up");
        UUID id = clientProjections().get(0).id();
        assertTrue(ClientGhostProjections.instance().fadingFor(id).containsKey(BlockPos.ZERO), "cell dispelled on the client");
        run("@hold minecraft:cobblestone");
        // Cobblestone at 9011 1 24 fills the last cell, and the projection, labelled from the
        // projector's position, reports complete.
        assertTrue(run("@use 9011 0 24 up").contains("Blueprint sylenix:projector_9010_0_22 complete"));

        // Reopening the projector and stopping it clears both the block's projecting state and the
        // client's projections.
        run("@hold minecraft:air", "@use 9010 0 22", "@click Stop Projecting", "@close");
        assertTrue(run("@block 9010 0 22").contains("projecting=false"));
        assertTrue(clientProjections().isEmpty());
    }

    /** A click past the +32 limit leaves the projection, and its built cells, as they were. */
    @Test
    void anchorOffsetStopsAtItsLimitWithoutReprojecting() {
        run("@tp 18000.5 1 0.5", "/sylenix debug ghost_clear", "@hold minecraft:air");
        capturePair("edge", 18000, 10);
        run("@setblock 18000 0 2 sylenix:ghost_projector", "@use 18000 0 2");
        // Thirty-two clicks on the Y "+" button raise the offset to its +32 limit, putting the
        // anchor at y 32.
        for (int i = 0; i < 32; i++) run("@click 399 180");
        run("@click Choose Blueprint");
        Minecraft.getInstance().renderFrame();
        // The player moves up to reach y 32 and places stone on top of 18000 31 2, filling the
        // anchor cell so the projection has a dispelled cell to keep.
        run("@click 257 110", "@close", "@tp 18000.5 33 0.5", "@setblock 18000 31 2 minecraft:stone", "@hold minecraft:stone");
        run("@use 18000 31 2 up");
        GhostProjection before = GhostProjectionRegistry.server().projectionsFor(Launcher.player().getUUID()).get(0);
        assertEquals(new BlockPos(18000, 32, 2), before.anchor());
        assertFalse(before.dispelledPositions().isEmpty());

        // A 33rd Y click goes past the limit; the registry still holds an equal projection,
        // dispelled cells included, rather than a new one.
        run("@hold minecraft:air", "@tp 18000.5 1 0.5", "@use 18000 0 2", "@click 399 180", "@close");
        assertEquals(List.of(before), GhostProjectionRegistry.server().projectionsFor(Launcher.player().getUUID()));
        run("/sylenix debug ghost_clear");
    }

    /** A wrong block in a ghost cell does not count; a fifth projection evicts the owner's oldest. */
    @Test
    void wrongBlocksDoNotMatchAndTheFifthProjectionEvictsTheOldest() {
        ServerPlayer p = Launcher.player();
        run("@tp 9030.5 1 40.5");
        run("/sylenix debug ghost_clear");
        capturePair("pair2", 9030, 45);
        // The pair is projected with its anchor at 9030 1 40, and cobblestone is placed into that
        // anchor cell, which wants stone.
        run("/sylenix debug ghost_render pair2 9030 1 40", "@setblock 9030 0 40 minecraft:stone", "@hold minecraft:cobblestone");
        run("@use 9030 0 40 up");
        GhostProjection first = GhostProjectionRegistry.server().projectionsFor(p.getUUID()).get(0);
        assertTrue(first.dispelledPositions().isEmpty(), "cobblestone is not the stone the cell wants");

        // Four more projections at y 3 to 6 make five for this owner; the registry keeps four and
        // drops the first, and the client's list shrinks to match.
        for (int i = 0; i < 4; i++) run("/sylenix debug ghost_render pair2 9030 " + (3 + i) + " 40");
        List<GhostProjection> left = GhostProjectionRegistry.server().projectionsFor(p.getUUID());
        assertEquals(4, left.size());
        assertFalse(left.contains(first));
        assertEquals(4, clientProjections().size());
        run("/sylenix debug ghost_clear");
    }

    /** Jobs 23-25: capture by command, project the capture, clear it; unknown names and big boxes are refused. */
    @Test
    void debugCommandsCaptureProjectAndClear() {
        ServerPlayer p = Launcher.player();
        run("@tp 9050.5 1 60.5");
        run("/sylenix debug ghost_clear", "@setblock 9050 0 62 minecraft:stone");
        // Only the lower block of the 1x2x1 box is stone, so the capture reports 1 cell and air is
        // not counted.
        assertTrue(run("/sylenix debug blueprint_create one 9050 0 62 9050 1 62").contains("[reply] Captured 'one' (1x2x1, 1 cells)"));
        // The same command under the dev root projects the capture, labelled sylenix:debug_one.
        assertTrue(run("/sylenix dev debug ghost_render one 9052 0 62").contains("[reply] Projecting 'one' at 9052, 0, 62"));
        assertEquals(Identifier.parse("sylenix:debug_one"), clientProjections().get(0).label());
        assertTrue(run("/sylenix debug ghost_clear").contains("[reply] Cleared all ghost projections"));
        assertTrue(clientProjections().isEmpty());
        assertTrue(GhostProjectionRegistry.server().projectionsFor(p.getUUID()).isEmpty());

        assertTrue(run("/sylenix debug ghost_render none 0 0 0").contains("[error] No blueprint named 'none'"));
        // A box from x 9000 to 9040 is 41 blocks wide and is refused with its size in the message.
        assertTrue(run("/sylenix debug blueprint_create big 9000 0 0 9040 0 0").contains("[error] Invalid volume: 41x1x1"));
    }

    /** Job 20: a notepad pattern ref opens a ghost above the player; an unknown pattern only says so. */
    @Test
    void notepadPatternRefsOpenAGhostAboveThePlayer() {
        run("@tp 9070.5 1 70.5");
        run("/sylenix debug ghost_clear");
        PacketDistributor.sendToServer(new OpenGhostFromNotepadPayload(new BlueprintRef.Pattern(Identifier.parse("sylenix:test_3x3x3"))));
        run("@tick");
        GhostProjection proj = clientProjections().get(0);
        // With the player at 9070.5 1 70.5, the anchor is 9070 2 70, one block above the player's
        // block.
        assertEquals(new BlockPos(9070, 2, 70), proj.anchor());
        assertEquals(9, proj.blueprint().blocks().size(), "the stone floor");

        PacketDistributor.sendToServer(new OpenGhostFromNotepadPayload(new BlueprintRef.Pattern(Identifier.parse("sylenix:nope"))));
        // An unknown pattern only sends a chat message and leaves the existing projection in
        // place.
        assertTrue(run("@tick").contains("[chat] That blueprint can't be found"));
        assertEquals(1, clientProjections().size());
        run("/sylenix debug ghost_clear");
    }
}
