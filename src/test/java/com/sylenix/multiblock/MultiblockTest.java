/*
 * Drives the multiblock framework end to end through Launcher text commands. Each test places
 * blocks with @setblock, acts as the player with @use, @click or chat commands, and checks the
 * text those runs return. All tests share one booted game and one player, so each test builds in
 * its own x range and closes screens itself. Assertions pass the collected output as the failure
 * message, so a failed match shows what was printed.
 */
package com.sylenix.multiblock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Joined;
import standin.Launcher;

/** The multiblock framework, tried from the start in x 5060..5079. */
class MultiblockTest {

    @BeforeAll
    static void boot() {
        // Runs once for the whole class, because every later Launcher call needs this game and its
        // player to exist.
        Launcher.boot();
    }

    /**
     * Runs each line in order and joins their outputs, so a single contains check can cover
     * messages from several steps.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    @Test
    void testBlockFormsOnlyOverAStoneFloor() {
        // With air in hand, @use acts on the block instead of placing an item. With no stone floor
        // yet, the first use is expected to report a mismatch.
        run("@setblock 5061 1 30 sylenix:multiblock_test", "@hold minecraft:air");
        String out = run("@use 5061 1 30");
        assertTrue(out.contains("does not match"), out);
        // Fills the 3x3 floor at y 0 (x 5060..5062, z 29..31), which lies directly under the
        // controller at (5061, 1, 30).
        for (int x = 5060; x <= 5062; x++) {
            for (int z = 29; z <= 31; z++) run("@setblock " + x + " 0 " + z + " minecraft:stone");
        }
        // Runs two uses in one call. Both the formed message and the ASSEMBLED state must appear
        // somewhere in the joined output of the pair.
        out = run("@use 5061 1 30", "@use 5061 1 30");
        assertTrue(out.contains("Test multiblock formed") && out.contains("ASSEMBLED"), out);
    }

    @Test
    void wrenchDisassemblyDropsTheWholeStructure() {
        // Stacks controller, manifold and vent in one column at (5070, 1..3, 30). It then uses the
        // controller empty-handed and closes the screen, so no menu is open when the wrench is
        // used.
        run("@setblock 5070 1 30 sylenix:coke_kiln_controller", "@setblock 5070 2 30 sylenix:coke_kiln_manifold",
                "@setblock 5070 3 30 sylenix:coke_kiln_vent", "@hold minecraft:air", "@use 5070 1 30", "@close");
        // A sneaking player's wrench skips the controller's own menu and goes straight to the item.
        ServerPlayer player = Launcher.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Tier2Steam.BRASS_WRENCH.get()));
        BlockPos pos = new BlockPos(5070, 1, 30);
        // Calls useOn directly with a hit on the north face at the block's centre, so the item's
        // own use path runs without any mouse input.
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false)));
        // After the wrench, the disassembly screen must be open. The Disassemble click must then
        // leave both the bottom block at y 1 and the top block at y 3 as air.
        String out = run("@screen", "@click Disassemble",
                "@block 5070 1 30", "@block 5070 3 30");
        assertTrue(out.contains("screen MultiblockDisassemblyScreen"), out);
        assertTrue(out.contains("5070, 1, 30 Block{minecraft:air}") && out.contains("5070, 3, 30 Block{minecraft:air}"), out);
    }

    @Test
    void multiblockCommandActsOnTheControllerInSight() {
        for (int x = 15000; x <= 15002; x++) {
            for (int z = 29; z <= 31; z++) run("@setblock " + x + " 0 " + z + " minecraft:stone");
        }
        // Stands the player at (15001.5, 0, 27.5). Yaw 0 faces +z, and pitch 0 keeps the eye level
        // at about y 1.6, so the sight line meets the controller at (15001, 1, 30).
        run("@setblock 15001 1 30 sylenix:multiblock_test", "@tp 15001.5 0 27.5");
        Launcher.player().setYRot(0);
        Launcher.player().setXRot(0);
        // Runs six steps in order: validate unformed, form, status, validate again, remove the
        // floor corner at (15000, 0, 29), then validate once more. The expected member count of 10
        // is the 9 floor stones plus the controller.
        String out = run("/sylenix multiblock validate", "/sylenix multiblock form", "/sylenix multiblock status",
                "/sylenix multiblock validate", "@setblock 15000 0 29 minecraft:air", "/sylenix multiblock validate");
        assertTrue(out.contains("Not assembled") && out.contains("Formed. 10 members") && out.contains("state=ASSEMBLED")
                && out.contains("Still assembled") && out.contains("Disassembled"), out);
    }

    @Test
    void buildCategoryListsEachPatternsController() {
        // Reads the JEI catalyst list as one joined string and expects the coke kiln controller
        // listed, with count 1, for the multiblock_build category.
        assertTrue(Joined.get("jei catalysts").contains("sylenix:multiblock_build <- 1 sylenix:coke_kiln_controller"));
    }

    @Test
    void boilerManifoldMenuSetsItsRole() {
        // A 3x3x4 brass boiler behind a north-facing controller at (15041, 2, 0), a manifold beside it.
        for (int x = 15040; x <= 15042; x++) {
            for (int z = 0; z <= 2; z++) {
                // Layers 1 and 4 are full 3x3 slabs: a firebox layer below and a steam drum layer
                // on top.
                run("@setblock " + x + " 1 " + z + " sylenix:firebox", "@setblock " + x + " 4 " + z + " sylenix:steam_drum");
                // Layer 3 gets casing on every column except the centre (15041, 3, 1), which stays
                // hollow.
                if (x != 15041 || z != 1) run("@setblock " + x + " 3 " + z + " sylenix:brass_boiler_casing");
                // Layer 2 gets casing only on the x 15040 and 15042 sides. In the middle column, z
                // 1 stays empty, z 2 gets casing and z 0 gets the controller in the next run.
                if (x != 15041) run("@setblock " + x + " 2 " + z + " sylenix:brass_boiler_casing");
            }
        }
        // Replaces the side casing at (15040, 2, 0) with the manifold and stands the player at z
        // -2, in front of the north face. The controller is used and closed before the manifold's
        // own screen is opened.
        run("@setblock 15041 2 2 sylenix:brass_boiler_casing", "@setblock 15040 2 0 sylenix:brass_boiler_manifold",
                "@setblock 15041 2 0 sylenix:brass_boiler_controller", "@tp 15041 2 -2", "@hold minecraft:air",
                "@use 15041 2 0", "@close");
        String out = run("@use 15040 2 0");
        assertTrue(out.contains("[screen] BrassBoilerManifoldScreen"), out);
        // Presses button 1 on the server-side menu directly. After closing, the block's printed
        // data must show STEAM_OUT as the manifold's role.
        Launcher.player().containerMenu.clickMenuButton(Launcher.player(), 1);
        out = run("@close", "@block 15040 2 0");
        assertTrue(out.contains("role:\"STEAM_OUT\""), out);
    }
}
