/*
 * Builds tier-1 mechanical machines and rotation networks in the loaded world through scripted
 * Launcher lines: placing blocks, using, clicking menus, ticking, then printing block data. Each
 * test asserts on fragments of that text, such as cached_rpm, item slots or block properties.
 * Every test builds at its own coordinates so no test's blocks join another's network. The
 * player's position, held item, sneak state and milestone counters carry over between tests, so
 * tests that need a reachable block or an open menu first move the player with standAt. The debug
 * su_generator command places a power source, and tests that read a shaft next to it expect 64
 * RPM.
 */
package com.sylenix.tier.t1_mechanical;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.MilestoneId;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Joined;
import standin.Launcher;

/**
 * Tier 1 machines run from the start: each test builds its machine in its own row of the area
 * (x 2000..2099, z 20..), stands the player next to it so menus stay open, and reads the block
 * entity back with @block.
 */
class T1MachinesTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /** Runs the lines in order and returns everything they printed. */
    private static String run(String... lines) {
        // Each line runs to completion before the next, so a later @block sees everything placed
        // and ticked before it.
        StringBuilder out = new StringBuilder();
        // The output of each line is appended in order, so one contains check can cover text from
        // any of the lines.
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    /** Puts the player at (x, 1, z) so the machines of a row are within reach. */
    private static void standAt(double x, double z) {
        // Builds a teleport line at y 1; a call with 2004.5 and 22.5 gives "@tp 2004.5 1 22.5".
        Launcher.run("@tp " + x + " 1 " + z);
    }

    @Test
    void crankDrivesMillstoneThroughShaft() {
        // Crank, shaft and millstone stand in a column; the 4 raw iron go into the millstone, and
        // the hand is emptied before using the crank so that the use turns it instead of placing
        // something.
        String out = run("@setblock 2000 1 20 sylenix:hand_crank facing=up",
                "@setblock 2000 2 20 sylenix:shaft axis=y",
                "@setblock 2000 3 20 sylenix:millstone",
                "@hold minecraft:raw_iron 4", "@use 2000 3 20", "@hold minecraft:air",
                "@use 2000 1 20", "@tick 60", "@block 2000 3 20");
        // After 60 ticks of turning, the 4 raw iron must have given 2 crushed iron ore.
        assertTrue(out.contains("output:{id:\"sylenix:crushed_iron_ore\",count:2}"), out);
        // The shaft took the crank's 8 RPM while it turned.
        assertTrue(run("@use 2000 1 20", "@tick 3", "@block 2000 2 20").contains("cached_rpm:8"));
        // A held block is placed against the crank instead of cranking it.
        assertTrue(run("@hold sylenix:shaft", "@use 2000 1 20 west", "@block 1999 1 20").contains("sylenix:shaft}[axis=x]"));
    }

    @Test
    void onlyTheAllowedFacesLink() {
        // A generator on one side and a shaft on the other, both on faces the block keeps closed.
        run("@setblock 10050 1 20 sylenix:gearbox facing=north", "@setblock 10050 1 22 sylenix:windmill_mast",
                "@setblock 10050 1 24 sylenix:clutch axis=z");
        // z takes the values 20, 22 and 24, so each of the gearbox, mast and clutch gets a
        // generator on its east side and a shaft on its west.
        for (int z = 20; z <= 24; z += 2) {
            run("/sylenix debug su_generator 10051 1 " + z, "@setblock 10049 1 " + z + " sylenix:shaft axis=x");
        }
        // A bevel gear facing down (second face north) keeps up and south closed although they lie on its axes.
        run("@setblock 10050 1 26 sylenix:bevel_gear facing=down,rotation=0", "/sylenix debug su_generator 10050 2 26",
                "@setblock 10050 1 27 sylenix:shaft axis=z");
        // Each of the four shafts is read after 5 ticks; none may carry a cached_rpm, which shows
        // that no closed face passed rotation on.
        String out = run("@tick 5", "@block 10049 1 20", "@block 10049 1 22", "@block 10049 1 24", "@block 10050 1 27");
        assertFalse(out.contains("cached_rpm"), out);
        // Its open face (down) does link.
        assertTrue(run("@setblock 10050 0 26 sylenix:shaft axis=y", "/sylenix debug su_generator 10050 -1 26", "@tick 5",
                "@block 10050 0 26")
                .contains("cached_rpm:64"));
    }

    @Test
    void placedShaftsFollowTheClickedFaceAndABreakStopsTheFarOne() {
        // Puts the player in reach of all three clicks and of the later break.
        standAt(10061.5, 22.5);
        // Each shaft is placed on the east face of the block before it (stone at 10059, then
        // shafts at 10060 and 10061), so the three land at 10060, 10061 and 10062 with axis x, and
        // the generator at 10063 touches the last one.
        String out = run("@setblock 10059 1 20 minecraft:stone", "@hold sylenix:shaft 3", "@use 10059 1 20 east",
                "@use 10060 1 20 east", "@use 10061 1 20 east", "/sylenix debug su_generator 10063 1 20", "@tick 5",
                "@block 10060 1 20");
        assertTrue(out.contains("10060, 1, 20 Block{sylenix:shaft}[axis=x]") && out.contains("cached_rpm:64"), out);
        // Breaking the middle shaft cuts 10060 off from the generator, so its RPM must be gone
        // after 5 ticks.
        out = run("@break 10061 1 20", "@tick 5", "@block 10060 1 20");
        assertFalse(out.contains("cached_rpm"), out);
    }

    @Test
    void pryBarCyclesTheBevelGear() {
        // Using the pry bar while sneaking moves the bevel gear from rotation 0 to 2; sneak is
        // turned off again so later uses are not sneaking.
        String out = run("@setblock 10065 1 20 sylenix:bevel_gear facing=down,rotation=0", "@hold sylenix:iron_pry_bar",
                "@sneak on", "@use 10065 1 20", "@sneak off", "@block 10065 1 20");
        assertTrue(out.contains("bevel_gear}[facing=down,rotation=2]"), out);
    }

    @Test
    void cokeKilnBurnsACharcoalBlock() {
        standAt(10070.5, 23.5);
        // Controller, manifold and vent stack into the kiln; the two clicks put the held charcoal
        // block into the menu by screen position, and closing the menu ends the transfer.
        String out = run("@setblock 10070 1 20 sylenix:coke_kiln_controller",
                "@setblock 10070 2 20 sylenix:coke_kiln_manifold", "@setblock 10070 3 20 sylenix:coke_kiln_vent",
                "@hold minecraft:air", "@use 10070 1 20", "@hold sylenix:block_of_charcoal", "@click 247 270",
                "@click 276 143", "@close", "@block 10070 1 20");
        // A burn total of 9000 shows that the charcoal block was accepted and burning began.
        assertTrue(out.contains("burn_total:9000"), out);
    }

    @Test
    void millingLoaderSkipsARecipeWithAnUnknownItem() {
        // Test data: cobblestone -> sylenix:no_such_dust.
        String out = run("@setblock 10074 1 20 sylenix:millstone", "@hold minecraft:cobblestone",
                "@use 10074 1 20", "@block 10074 1 20");
        assertFalse(out.contains("contents:"), out);
    }

    @Test
    void jeiShowsTheTier1CategoriesAndTheirMachines() {
        // Joined.get returns the lines gathered for a JEI key; each check needs only the listed
        // entries to be present.
        assertTrue(Joined.get("jei categories").containsAll(List.of("sylenix:milling", "sylenix:sawmilling_rip",
                "sylenix:edge_runner", "sylenix:hammering_plate", "sylenix:coking", "sylenix:bloomery_smelting",
                "sylenix:cementation")));
        assertTrue(Joined.get("jei catalysts").containsAll(List.of("sylenix:milling <- 1 sylenix:millstone",
                "sylenix:sawmilling_rip <- 1 sylenix:rip_blade", "sylenix:coking <- 1 sylenix:coke_kiln_controller")));
        // The first milling recipe is listed under its category with index 0.
        assertTrue(Joined.get("jei recipes").contains("sylenix:milling#0"));
    }

    @Test
    void millstoneRefusesAnItemWithoutRecipe() {
        // Using the millstone with sticks, which have no milling recipe, must leave it empty.
        String out = run("@setblock 2002 1 20 sylenix:millstone", "@hold minecraft:stick 4",
                "@use 2002 1 20", "@block 2002 1 20");
        assertFalse(out.contains("contents:"), out);
    }

    @Test
    void gearboxMenuTogglesMode() {
        standAt(2004.5, 22.5);
        // One click on the Speed-Up button, then closing, stores mode=torqueup on the gearbox's
        // block state.
        String out = run("@setblock 2004 1 20 sylenix:gearbox", "@hold minecraft:air", "@use 2004 1 20",
                "@click Speed-Up", "@close", "@block 2004 1 20");
        assertTrue(out.contains("[screen] GearboxScreen"), out);
        assertTrue(out.contains("mode=torqueup"), out);
    }

    @Test
    void waterWheelTurnsOnlyInFlowingWater() {
        // A still source block above the wheel gives it no turn, so the shaft beside it stays
        // without RPM.
        String still = run("@setblock 2006 1 20 sylenix:small_water_wheel axis=x",
                "@setblock 2006 2 20 minecraft:water", "@setblock 2007 1 20 sylenix:shaft axis=x",
                "@tick 3", "@block 2007 1 20");
        assertFalse(still.contains("cached_rpm"), still);
        // Water levels 1 and 2 make the water flow, and the shaft next to the wheel then runs at 8
        // RPM.
        String flowing = run("@setblock 2006 2 20 minecraft:water level=1",
                "@setblock 2006 2 21 minecraft:water level=2", "@tick 3", "@block 2007 1 20");
        assertTrue(flowing.contains("cached_rpm:8"), flowing);
    }

    @Test
    void windmillOnThreeMastsDrivesShaft() {
        // Three masts lift the windmill to y 63; the shaft under the masts only has to show some
        // RPM, not a fixed value.
        String out = run("@setblock 2010 60 20 sylenix:windmill_mast", "@setblock 2010 61 20 sylenix:windmill_mast",
                "@setblock 2010 62 20 sylenix:windmill_mast", "@setblock 2010 63 20 sylenix:small_windmill",
                "@setblock 2010 59 20 sylenix:shaft axis=y", "@tick 20", "@block 2010 59 20");
        assertTrue(out.contains("cached_rpm:"), out);
    }

    @Test
    void clutchMenuDisengages() {
        standAt(2012.5, 22.5);
        // One click on Engaged turns the clutch off, saved as engaged=false.
        String out = run("@setblock 2012 1 20 sylenix:clutch", "@hold minecraft:air", "@use 2012 1 20",
                "@click Engaged", "@close", "@block 2012 1 20");
        assertTrue(out.contains("engaged=false"), out);
    }

    @Test
    void speedControllerButtonRaisesTarget() {
        standAt(2014.5, 22.5);
        // One +10 click leads to a target of 70, so a newly placed controller starts at 60.
        String out = run("@setblock 2014 1 20 sylenix:speed_controller", "@hold minecraft:air",
                "@use 2014 1 20", "@click +10", "@close", "@block 2014 1 20");
        assertTrue(out.contains("target_rpm:70"), out);
    }

    /** Broken with the pry bar and placed again, the controller keeps its target (item components). */
    @Test
    void speedControllerKeepsItsTargetThroughThePryBar() {
        standAt(9401.5, 0.5);
        // Stone under the controller gives a face to place it back on; the pry bar breaks the
        // raised controller, and the 12 ticks with an empty hand let the dropped controller come
        // back to the player.
        run("@setblock 9400 0 0 minecraft:stone", "@setblock 9400 1 0 sylenix:speed_controller",
                "@hold minecraft:air", "@use 9400 1 0", "@click +10", "@close", "@hold sylenix:iron_pry_bar",
                "@use 9400 1 0", "@hold minecraft:air", "@tick 12");
        // Using the stone's top face places the controller again; its target must still read 70,
        // carried on the item.
        String out = run("@use 9400 0 0 up", "@block 9400 1 0");
        assertTrue(out.contains("target_rpm:70"), out);
    }

    /** Worn spectacles see the shaft the player looks at (the client's hit result) and hint at its chalk. */
    @Test
    void spectaclesSeeTheBlockLookedAt() {
        Launcher.player().setYRot(0.0F); // looking south, along +z
        // The player is moved to a clear spot, given the spectacles and has them worn in the head
        // curio slot.
        run("@close", "@tp 9410.5 1 0.5", "@hold sylenix:engineers_spectacles", "@curio head");
        // The shaft goes two blocks ahead at eye level, so the client's hit result lands on it
        // within 2 ticks; being unmarked, it draws the chalk hint.
        String out = run("@setblock 9410 2 2 sylenix:shaft", "@tick 2");
        // Repeating the curio line and emptying the hand gives the player back for later tests.
        run("@curio head", "@hold minecraft:air");
        assertTrue(out.contains("This network has no colour. Mark it with chalk."), out);
    }

    @Test
    void brakeDrainOverloadsTheCrankNetwork() {
        // Puts the player in reach of the brake's menu.
        standAt(2017.5, 22.5);
        // saw mill (4 SU) + brake drain (32 SU) on one 32 SU crank: bogging, within the stall margin.
        String set = run("@setblock 2016 1 20 sylenix:saw_mill facing=north",
                "@setblock 2017 1 20 sylenix:hand_crank facing=west",
                "@setblock 2018 1 20 sylenix:brake axis=x", "@hold minecraft:air", "@use 2018 1 20",
                "@click 391 172", "@close", "@block 2018 1 20");
        // The click set the brake to drain 32 SU, stored as a long.
        assertTrue(set.contains("drain_su:32L"), set);
        // Cranking now serves 36 SU of demand from 32 SU, and the chat reports the network bogged
        // to 7 of its 8 RPM.
        String out = run("@use 2017 1 20", "@tick 3");
        assertTrue(out.contains("[chat] Overstressed: 7 of 8 RPM"), out);
    }

    @Test
    void bellowsLetTheBloomerySmelt() {
        standAt(2020.5, 23.5);
        // Controller, brick and chimney make the column; the bellows east of it takes power from
        // the generator beneath it. Eight charcoal and one raw iron go into two menu slots by
        // screen position, and 900 ticks give the smelt time to finish.
        String out = run("@setblock 2020 1 20 sylenix:bloomery_controller",
                "@setblock 2020 2 20 sylenix:kiln_brick", "@setblock 2020 3 20 sylenix:bloomery_chimney",
                "@setblock 2021 1 20 sylenix:bellows", "/sylenix debug su_generator 2021 0 20",
                "@hold minecraft:air", "@use 2020 1 20",
                "@hold minecraft:charcoal 8", "@click 247 270", "@click 266 143",
                "@hold minecraft:raw_iron 1", "@click 247 270", "@click 240 119", "@close",
                "@tick 900", "@block 2020 1 20");
        assertTrue(out.contains("[screen] BloomeryScreen"), out);
        assertTrue(out.contains("output_slot:{id:\"sylenix:wrought_iron_ingot\"}"), out);
    }

    @Test
    void bloomeryWithoutItsChimneyDoesNotForm() {
        // With no chimney on top the controller stays unassembled, and using it opens no screen.
        String out = run("@setblock 2023 1 20 sylenix:bloomery_controller",
                "@setblock 2023 2 20 sylenix:kiln_brick", "@hold minecraft:air", "@use 2023 1 20",
                "@block 2023 1 20");
        assertTrue(out.contains("assembled=false"), out);
        assertFalse(out.contains("[screen]"), out);
    }

    @Test
    void archimedesScrewLiftsWaterAbove() {
        // The generator west of the screw drives it; after 60 ticks the water under it must appear
        // in the block above.
        String out = run("/sylenix debug su_generator 2025 1 20",
                "@setblock 2026 1 20 sylenix:archimedes_screw facing=north",
                "@setblock 2026 0 20 minecraft:water", "@tick 60", "@block 2026 2 20");
        assertTrue(out.contains("Block{minecraft:water}"), out);
    }

    @Test
    void sawMillCutsLogsOnlyWithABlade() {
        standAt(2029.5, 22.5);
        // A powered saw mill with a log but no blade cuts nothing and posts a chat hint asking for
        // a blade.
        String noBlade = run("/sylenix debug su_generator 2028 1 20",
                "@setblock 2029 1 20 sylenix:saw_mill facing=north", "@hold minecraft:air",
                "@use 2029 1 20", "@hold minecraft:oak_log 1", "@click 247 270", "@click 260 119",
                "@tick 60", "@block 2029 1 20");
        assertFalse(noBlade.contains("output_plank"), noBlade);
        assertTrue(noBlade.contains("Put a saw blade in the saw mill."), noBlade);
        // The crosscut blade goes into its own slot; at the generator's 64 RPM the log gives 4
        // planks plus the 2-plank bonus.
        String out = run("@hold sylenix:crosscut_blade", "@click 247 270", "@click 260 143", "@close",
                "@tick 60", "@block 2029 1 20");
        // 4 planks + 2 for cutting at 32 RPM or more.
        assertTrue(out.contains("output_plank:{id:\"minecraft:oak_planks\",count:6}"), out);
        assertTrue(out.contains("output_sawdust:{id:\"sylenix:sawdust\"}"), out);
    }

    /** The speed bonus stops at a full stack: ten logs give 60 planks, the eleventh only 4. */
    @Test
    void sawMillBonusStopsAtAFullStack() {
        standAt(2061.5, 22.5);
        // Eleven logs at 6 planks each would make 66; the output stops at 64 because the bonus
        // ends when the stack is full.
        String out = run("/sylenix debug su_generator 2060 1 20",
                "@setblock 2061 1 20 sylenix:saw_mill facing=north", "@hold minecraft:air", "@use 2061 1 20",
                "@hold sylenix:crosscut_blade", "@click 247 270", "@click 260 143",
                "@hold minecraft:oak_log 11", "@click 247 270", "@click 260 119", "@close",
                "@tick 900", "@block 2061 1 20");
        assertTrue(out.contains("output_plank:{id:\"minecraft:oak_planks\",count:64}"), out);
    }

    @Test
    void edgeRunnerFormsAndGrinds() {
        // Eye level with the bed, looking at it for the network readout.
        Launcher.run("@tp 2032.5 0 22.5");
        // Yaw 180 and pitch 0 face north, level at the bed two blocks away, so the rotnet readout
        // is about the bed's network.
        Launcher.player().setYRot(180f);
        Launcher.player().setXRot(0f);
        // The first use forms the bed and opens its screen; two wheat then become two seeds over
        // 60 ticks.
        String out = run("/sylenix debug su_generator 2032 0 20",
                "@setblock 2032 1 20 sylenix:edge_runner_bed", "@setblock 2032 2 20 sylenix:edge_runner_wheel",
                "@hold minecraft:air", "@use 2032 1 20", "@close", "/sylenix debug rotnet",
                "@hold minecraft:wheat 2", "@use 2032 1 20", "@tick 60", "@block 2032 1 20");
        assertTrue(out.contains("[screen] EdgeRunnerScreen"), out);
        // The formed bed's demand reaches the network at once.
        assertTrue(out.contains("demand=") && !out.contains("demand=0 "), out);
        // Checks the grind: two wheat give two wheat seeds.
        assertTrue(out.contains("output:{id:\"minecraft:wheat_seeds\",count:2}"), out);
    }

    @Test
    void tripHammerCyclesModeAndPlates() {
        standAt(2035.5, 22.5);
        // The generator sits above the cam shaft; the pivot beam takes the anvil's east facing,
        // and one click on Crush stores mode=plate, so the two ingots become an iron plate.
        String out = run("/sylenix debug su_generator 2035 3 20",
                "@setblock 2035 0 20 sylenix:trip_hammer_anvil facing=east",
                "@setblock 2035 1 20 sylenix:trip_hammer_pivot_beam",
                "@setblock 2035 2 20 sylenix:trip_hammer_cam_shaft",
                "@hold minecraft:air", "@use 2035 1 20", "@click Crush", "@close",
                "@block 2035 1 20", "@hold minecraft:iron_ingot 2", "@use 2035 0 20", "@tick 60",
                "@block 2035 0 20");
        assertTrue(out.contains("trip_hammer_pivot_beam}[facing=east]"), out);
        assertTrue(out.contains("mode=plate"), out);
        assertTrue(out.contains("output:{id:\"sylenix:iron_plate\"}"), out);
    }

    @Test
    void cokeKilnCokesAndTheBucketDrainsItsTar() {
        standAt(2038.5, 23.5);
        // Eight coal fuel, ten coal input and ten sticks go into three slots; over 900 ticks they
        // give 10 coke and 1000 mB of tar.
        String out = run("@setblock 2038 1 20 sylenix:coke_kiln_controller",
                "@setblock 2038 2 20 sylenix:coke_kiln_manifold", "@setblock 2038 3 20 sylenix:coke_kiln_vent",
                "@hold minecraft:air", "@use 2038 1 20",
                "@hold minecraft:coal 8", "@click 247 270", "@click 276 143",
                "@hold minecraft:coal 10", "@click 247 270", "@click 240 119",
                "@hold minecraft:stick 10", "@click 247 270", "@click 256 143", "@close",
                "@tick 900", "@block 2038 1 20");
        assertTrue(out.contains("output_slot:{id:\"sylenix:coke\",count:10}"), out);
        assertTrue(out.contains("coal_tar_mb:1000"), out);
        // Using the controller with an empty bucket takes out the whole tank, leaving 0 mB.
        String drained = run("@hold minecraft:bucket", "@use 2038 1 20", "@close", "@block 2038 1 20");
        assertTrue(drained.contains("coal_tar_mb:0}"), drained);
    }

    @Test
    void cementationMk3FurnaceMakesABatchOfEight() {
        standAt(2042.5, 23.5);
        // Two side chambers, three rear chambers and a cap around the controller match the mk3
        // pattern; 8 wrought iron ingots then become 8 steel ingots, and the side chamber shows
        // lit.
        String out = run("@setblock 2041 1 20 sylenix:cementation_side_chamber",
                "@setblock 2042 1 20 sylenix:cementation_furnace_controller",
                "@setblock 2043 1 20 sylenix:cementation_side_chamber",
                "@setblock 2041 1 21 sylenix:cementation_rear_chamber",
                "@setblock 2042 1 21 sylenix:cementation_rear_chamber",
                "@setblock 2043 1 21 sylenix:cementation_rear_chamber",
                "@setblock 2042 2 20 sylenix:cementation_furnace_cap",
                "@hold minecraft:air", "@use 2042 1 20",
                "@hold minecraft:charcoal 16", "@click 247 270", "@click 276 143",
                "@hold sylenix:wrought_iron_ingot 8", "@click 247 270", "@click 240 119",
                "@hold minecraft:charcoal 8", "@click 247 270", "@click 256 143", "@close",
                "@tick 900", "@block 2042 1 20", "@block 2041 1 20");
        assertTrue(out.contains("matched_pattern:\"sylenix:cementation_furnace_mk3\""), out);
        assertTrue(out.contains("output_slot:{id:\"sylenix:steel_ingot\",count:8}"), out);
        assertTrue(out.contains("cementation_side_chamber}[lit=true]"), out);
    }

    @Test
    void cisternTakesAWaterBucket() {
        // One water bucket used on the cistern must put water in its tank.
        String out = run("@setblock 2046 1 20 sylenix:cistern", "@hold minecraft:water_bucket",
                "@use 2046 1 20", "@block 2046 1 20");
        assertTrue(out.contains("tank:{id:\"minecraft:water\""), out);
    }

    @Test
    void engineersToolsChalkStampScanAndPry() {
        standAt(2050.5, 22.5);
        // Red chalk marks the shaft, the clipboard opens its screen, the stamp used on the wheel
        // commissions the formed bed, and the pry bar takes the shaft away, leaving air.
        String out = run("@setblock 2050 1 20 sylenix:shaft axis=x",
                "@hold sylenix:red_chalk", "@use 2050 1 20", "@block 2050 1 20",
                "@hold sylenix:engineers_clipboard", "@use 2050 1 20", "@close",
                "/sylenix debug su_generator 2052 0 20",
                "@setblock 2052 1 20 sylenix:edge_runner_bed", "@setblock 2052 2 20 sylenix:edge_runner_wheel",
                "@hold minecraft:air", "@use 2052 1 20", "@close",
                "@hold sylenix:iron_stamp", "@use 2052 2 20", "@block 2052 1 20",
                "@hold sylenix:iron_pry_bar", "@use 2050 1 20", "@block 2050 1 20");
        assertTrue(out.contains("chalk_color:\"red\""), out);
        assertTrue(out.contains("[screen] ClipboardScreen"), out);
        assertTrue(out.contains("Commissioned: "), out);
        assertTrue(out.contains("commissioned:1b"), out);
        assertTrue(out.contains("2050, 1, 20 Block{minecraft:air}"), out);
    }

    @Test
    void speedControllerHeldAtTargetCountsTheDrivenSide() {
        // 64 RPM source on the controller's input (west) end, target 60 on its output.
        run("/sylenix debug su_generator 10000 1 20", "@setblock 10001 1 20 sylenix:shaft axis=x",
                "@setblock 10002 1 20 sylenix:speed_controller axis=x", "@setblock 10003 1 20 sylenix:shaft axis=x");
        standAt(10002.5, 22.5);
        run("@tick 120");
        // The counter belongs to the player's quest attachment and only adds up, so the mirrored
        // check below compares against this value, not against zero.
        long held = QuestAttachments.milestoneCounters(Launcher.player())
                .get(MilestoneId.SPEED_CONTROLLER_HELD_AT_TARGET_TICKS);
        // At least 60 of the 120 ticks must count as held at target.
        assertTrue(held >= 60, "held " + held);
        // Mirrored, the source on its east end: it drives the west line. A sample of the east line
        // (64 RPM) resets the count and a skipped west line leaves it, so it must rise from held.
        run("/sylenix debug su_generator 10004 1 60", "@setblock 10003 1 60 sylenix:shaft axis=x",
                "@setblock 10002 1 60 sylenix:speed_controller axis=x", "@setblock 10001 1 60 sylenix:shaft axis=x");
        standAt(10002.5, 62.5);
        run("@tick 120");
        long mirrored = QuestAttachments.milestoneCounters(Launcher.player())
                .get(MilestoneId.SPEED_CONTROLLER_HELD_AT_TARGET_TICKS);
        // Counting must go on with the layout mirrored, rising by at least 60 more.
        assertTrue(mirrored >= held + 60, "held " + held + ", mirrored " + mirrored);
    }

    @Test
    void speedControllerHeldBehindAGearboxIgnoresTheLinesWithoutAController() {
        // Source -> gearbox (128 RPM) -> controller (target 60); 4 blocks off, a saw mill on its own
        // source. Neither the gearbox's input line nor the saw mill's has a controller: no sample.
        run("/sylenix debug su_generator 34100 1 20", "@setblock 34101 1 20 sylenix:shaft axis=x",
                "@setblock 34102 1 20 sylenix:gearbox facing=east", "@setblock 34103 1 20 sylenix:shaft axis=x",
                "@setblock 34104 1 20 sylenix:speed_controller axis=x", "@setblock 34105 1 20 sylenix:shaft axis=x",
                "@setblock 34100 1 24 sylenix:saw_mill facing=north", "/sylenix debug su_generator 34101 1 24");
        // The player stands within range of the controller so its samples are counted.
        standAt(34102.5, 22.5);
        // The 128 RPM from the gearbox is brought down to the 60 target after the controller.
        assertTrue(run("@tick 120", "@block 34105 1 20").contains("cached_rpm:60"));
        assertTrue(QuestAttachments.milestoneCounters(Launcher.player())
                .get(MilestoneId.SPEED_CONTROLLER_HELD_AT_TARGET_TICKS) >= 60);
    }

    @Test
    void opposedProducersWarnOfConflict() {
        standAt(2055.5, 22.5);
        // Generators stand on both sides of one shaft; the clicks and Apply in the east one's menu
        // set it against the west one.
        String out = run("/sylenix debug su_generator 2054 1 20", "/sylenix debug su_generator 2056 1 20",
                "@setblock 2055 1 20 sylenix:shaft axis=x", "@hold minecraft:air", "@use 2056 1 20",
                "@click Positive", "@click Zero",
                "@click Apply", "@close", "@tick 120", "@block 2055 1 20");
        // Opposed sources give a chat warning with a position, and the shaft between them carries
        // no RPM.
        assertTrue(out.contains("[chat] Power sources disagree at "), out);
        assertFalse(out.contains("cached_rpm"), out);
    }
}
