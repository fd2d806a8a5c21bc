/*
 * Tests tier-2 steam blocks end to end through Launcher. Each test issues text commands (place,
 * hold, use, tick, click), joins the text they return, and checks it for markers such as
 * "[screen]", "[chat]" or fragments of a block dump. Some tests instead read block entities
 * straight from the overworld. boot() must run before any command, and the world and player it
 * creates are shared by every test. So each test builds at its own coordinates, and several undo
 * what they change on the player: open menus, worn gear, look angle.
 */
package com.sylenix.tier.t2_steam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.tier.t1_mechanical.block.BrakeBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.OilLanternItem;
import com.sylenix.tier.t2_steam.block.BakeryBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlock;
import com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlockEntity;
import com.sylenix.tier.t2_steam.block.ColumnMode;
import com.sylenix.tier.t2_steam.block.CrucibleBlockEntity;
import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlock;
import com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlockEntity;
import com.sylenix.tier.t2_steam.block.FermenterBlockEntity;
import com.sylenix.tier.t2_steam.block.FlourMillBlockEntity;
import com.sylenix.tier.t2_steam.block.SaltCuringBlockEntity;
import com.sylenix.tier.t2_steam.block.SteamEjectorHeadBlockEntity;
import com.sylenix.tier.t2_steam.block.SteamEngineBlockEntity;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineControllerBlockEntity;
import com.sylenix.tier.t2_steam.item.Tier2FoodItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.Launcher;

/** Tier-2 steam blocks, tried from the start in x 3000..3099. */
class SteamBlocksTest {

    /**
     * Starts the game once for the class; every Launcher command and the server and player lookups
     * below depend on it.
     */
    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Runs the commands in the given order and concatenates their replies, so one assertion can
     * search a whole sequence; with no lines the result is empty.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    /** Menus close beyond 8 blocks, so the player steps up to the block first. */
    private static void standAt(int x, int y, int z) {
        // Adds 0.5 to x and z so the player stands on the block's centre, with y used as given;
        // standAt(3012, 1, 2) teleports to 3012.5 1 2.5, two blocks south of a block at z 0.
        Launcher.run("@tp " + (x + 0.5) + " " + y + " " + (z + 0.5));
    }

    /**
     * Looks up the block entity in the overworld and casts it to the asked type; an empty position
     * gives null, and a block entity of another type makes the cast throw ClassCastException.
     */
    private static <T> T blockEntity(int x, int y, int z, Class<T> type) {
        return type.cast(Launcher.server().overworld().getBlockEntity(new BlockPos(x, y, z)));
    }

    @Test
    void pipesJoinTheirNeighbours() {
        // Two pipes side by side along x; after two ticks the west one links east to its neighbour
        // but not west, where nothing stands.
        String out = run("@setblock 3000 1 0 sylenix:brass_pipe", "@setblock 3001 1 0 sylenix:brass_pipe",
                "@tick 2", "@block 3000 1 0");
        assertTrue(out.contains("east=true") && out.contains("west=false"), out);
    }

    @Test
    void wrenchedDisconnectedFaceCutsBothEnds() {
        run("@setblock 3000 1 3 sylenix:brass_pipe", "@setblock 3001 1 3 sylenix:brass_pipe",
                "@hold sylenix:brass_wrench");
        // bidirectional -> input -> output -> disconnected
        String out = run("@use 3001 1 3 west", "@use 3001 1 3 west", "@use 3001 1 3 west", "@tick 2",
                "@block 3000 1 3", "@block 3001 1 3");
        // Each use reports the face's new mode in chat. Both pipes must show the shared face as
        // false, so disconnecting one side also cuts the neighbour's end.
        assertTrue(out.contains("[chat] West face: "), out);
        assertTrue(out.contains("east=false") && out.contains("west=false"), out);
    }

    @Test
    void stubSteamSourceCommandPlacesAConfiguredSource() {
        // The fourth argument is pressure in tenths of a bar, as the gauge test's 10 reading as
        // 1.0 bar shows; the fifth, 500, must appear in the source's block dump.
        String out = run("/sylenix stub_steam_source 3010 1 0 30 500", "@block 3010 1 0");
        assertTrue(out.contains("[reply] Placed stub steam source"), out);
        assertTrue(out.contains("StubSteamSourceBlockEntity") && out.contains("500"), out);
        // The same command with 300 in the pressure slot, where 30 was accepted, must produce an
        // error reply.
        assertTrue(run("/sylenix stub_steam_source 3010 1 0 300 500").contains("[error]"));
    }

    @Test
    void stubSteamSourceScreenAppliesThroughItsPayload() {
        standAt(3012, 1, 2);
        // The screen opens with an empty hand. On and Apply are clicked, and the menu is then
        // closed. The dump must show enabled:0, which the assertion message treats as the source
        // no longer being enabled.
        String out = run("@setblock 3012 1 0 sylenix:stub_steam_source", "@hold minecraft:air",
                "@use 3012 1 0", "@click On", "@click Apply", "@close");
        assertTrue(out.contains("[screen] StubSteamSourceScreen"), out);
        assertTrue(run("@block 3012 1 0").contains("enabled:0"), "source still enabled");
    }

    @Test
    void steamEngineTurnsStubSteamIntoShaftPower() {
        // Default FACING north: steam in on the north face, shaft out of the south face.
        // 1.0 bar at 400 K is the low regime.
        run("@setblock 3020 1 0 sylenix:steam_engine", "/sylenix stub_steam_source 3020 1 -1 10 400", "@tick 20");
        // Twenty ticks let the engine take steam from the source north of it; any positive shaft
        // output passes.
        assertTrue(blockEntity(3020, 1, 0, SteamEngineBlockEntity.class).outputSU() > 0);
    }

    @Test
    void boilerFormsOnUseAndTakesAWaterBucket() {
        // 3x3x4 behind a north-facing controller at (3031, 2, 0).
        for (int x = 3030; x <= 3032; x++) {
            for (int z = 0; z <= 2; z++) {
                // centre marks the inner column. Fireboxes fill all nine places at y 1 and steam
                // drums all nine at y 4. Casing rings y 2 and y 3 but leaves the centre empty, and
                // at y 2 also leaves (3031, 2, 0) for the controller.
                boolean centre = x == 3031 && z == 1;
                run("@setblock " + x + " 1 " + z + " sylenix:firebox",
                        "@setblock " + x + " 4 " + z + " sylenix:steam_drum");
                if (!centre && !(x == 3031 && z == 0)) run("@setblock " + x + " 2 " + z + " sylenix:brass_boiler_casing");
                if (!centre) run("@setblock " + x + " 3 " + z + " sylenix:brass_boiler_casing");
            }
        }
        // The west casing of the middle row is a steam-out port with a pipe that nothing draws from.
        run("@setblock 3030 2 1 sylenix:brass_boiler_manifold facing=west", "@setblock 3029 2 1 sylenix:brass_pipe");
        // Two blocks in front of the north-facing controller, within menu range.
        standAt(3031, 2, -2);
        // The first empty-hand use opens the controller screen, which is closed at once. The water
        // bucket is then poured in, and the dump must show 1000 mb.
        String out = run("@setblock 3031 2 0 sylenix:brass_boiler_controller", "@hold minecraft:air",
                "@use 3031 2 0", "@close", "@hold minecraft:water_bucket", "@use 3031 2 0", "@block 3031 2 0");
        assertTrue(out.contains("[screen] BrassBoilerControllerScreen"), out);
        assertTrue(out.contains("water_mb:1000"), out);
        // The emptied bucket must come back into the inventory.
        assertTrue(run("@inv").contains("minecraft:bucket"));
        // The port (water-in by default) passes a bucket on to the boiler; its menu's chip 1 makes it steam-out.
        BrassBoilerControllerBlockEntity boiler = blockEntity(3031, 2, 0, BrassBoilerControllerBlockEntity.class);
        // One bucket through the port raises the boiler from 1000 to 2000 mb; the empty-hand use
        // after it opens the port's own menu.
        run("@hold minecraft:water_bucket", "@use 3030 2 1", "@hold minecraft:air", "@use 3030 2 1");
        assertEquals(2000, boiler.waterMb());
        // Presses chip 1 on the open menu directly on the server side; the call returns true only
        // if the menu handled the button.
        assertTrue(Launcher.player().containerMenu.clickMenuButton(Launcher.player(), 1));
        assertTrue(run("@close", "@block 3030 2 1").contains("role:\"STEAM_OUT\""));
        // Coal in the fuel slot, and the toggle is flipped only when the boiler is off, since
        // toggleOnOff inverts whatever state it has.
        boiler.setFuelSlot(new ItemStack(Items.COAL, 8));
        if (!boiler.isOn()) boiler.toggleOnOff();
        run("@tick 600");
        assertTrue(boiler.pressureMillibar() > 0, "boiler never made steam");
        // Once the pipe is full, no more water goes.
        int water = boiler.waterMb();
        // The water level read before these 200 ticks must be unchanged after them.
        run("@tick 200");
        assertEquals(water, boiler.waterMb());
    }

    @Test
    void pressureVesselPlacesTwoHalvesAndBreaksIntoOneItem() {
        // Using the item on the top face of stone at y 0 places the lower half at y 1 and the
        // upper half at y 2.
        run("@setblock 3040 0 0 minecraft:stone", "@hold sylenix:brass_pressure_vessel");
        String placed = run("@use 3040 0 0 up", "@block 3040 2 0");
        assertTrue(placed.contains("half=upper"), placed);
        // Breaking the upper half must also clear the lower one.
        String broken = run("@hold minecraft:air", "@break 3040 2 0", "@block 3040 1 0");
        assertTrue(broken.contains("Block{minecraft:air}"), broken);
        // Adds up the stack counts of every item entity within 3 blocks of the lower half; the sum
        // must be 1, one item for both halves.
        int items = Launcher.server().overworld().getEntitiesOfClass(ItemEntity.class,
                new AABB(new BlockPos(3040, 1, 0)).inflate(3), e -> true).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(1, items);
    }

    @Test
    void turbineReadsSteamOnItsFrontFace() {
        // Controller at y 1 with rotor housing and casing stacked above it, and a stub source on
        // its north face at z -1.
        run("@setblock 3050 1 0 sylenix:steam_turbine_controller", "@setblock 3050 2 0 sylenix:rotor_housing",
                "@setblock 3050 3 0 sylenix:steam_turbine_casing", "@setblock 3050 1 -1 sylenix:stub_steam_source",
                "@tick 20");
        SteamTurbineControllerBlockEntity turbine = blockEntity(3050, 1, 0, SteamTurbineControllerBlockEntity.class);
        assertTrue(turbine.isAssembled());
        // The source's default pressure must reach the controller as 50 tenths; the bakery test
        // reads the same 50 through its own steam face.
        assertEquals(50, turbine.inletPressureTenths());
        // Hot steam pressure alone: the stub hands over no steam, so the turbine gives nothing.
        run("/sylenix stub_steam_source 3050 1 -1 50 500", "@tick 40");
        assertEquals(0, turbine.outputSU());
    }

    @Test
    void unformedDistillationControllerOpensNothingAndTakesTarBucket() {
        // A lone controller has no shell, so an empty-hand use must open no screen.
        String out = run("@setblock 3060 1 0 sylenix:distillation_column_controller", "@hold minecraft:air",
                "@use 3060 1 0");
        assertFalse(out.contains("[screen]"), out);
        // Even unformed, the controller takes the tar bucket into its fluid store.
        out = run("@hold sylenix:coal_tar_bucket", "@use 3060 1 0", "@block 3060 1 0");
        assertTrue(out.contains("fluid_in_mb:1000"), out);
    }

    @Test
    void crudeColumnSendsItsLowFractionOutOfTheLowPort() {
        // A 3x3 column with steam-in and low-out ports on its front (south) face, facing out.
        DistillationColumns.shell(30040, 2, 5);
        // The manifolds replace the shell's frame in the middle of the south face at y 2 and y 4,
        // above the controller's gap at y 1.
        run("@setblock 30040 2 2 sylenix:distillation_column_manifold facing=south",
                "@setblock 30040 4 2 sylenix:distillation_column_manifold facing=south",
                "@setblock 30040 1 2 sylenix:distillation_column_controller", "@tick 2");
        var column = blockEntity(30040, 1, 2, DistillationColumnControllerBlockEntity.class);
        // setMode must report true for crude oil to be accepted.
        assertTrue(column.setMode(ColumnMode.CRUDE_OIL));
        column.toggleOnOff();
        // Roles are set on the manifold block entities directly instead of through their menus.
        blockEntity(30040, 2, 2, DistillationColumnManifoldBlockEntity.class).setRole(DistillationColumnManifoldBlock.Role.STEAM_IN);
        blockEntity(30040, 4, 2, DistillationColumnManifoldBlockEntity.class).setRole(DistillationColumnManifoldBlock.Role.LOW_OUT);
        standAt(30040, 1, 5);
        // The steam source and the demijohn stand one block south of the ports they face. Crude
        // goes in through the controller. After 400 ticks the demijohn on the low port must hold
        // exactly 400 of heavy residuals.
        String out = run("/sylenix stub_steam_source 30040 2 3 20 500", "@setblock 30040 4 3 sylenix:glass_demijohn",
                "@hold sylenix:crude_oil_bucket", "@use 30040 1 2", "@tick 400", "@block 30040 4 3");
        assertTrue(out.contains("tank:{id:\"sylenix:heavy_residuals\",amount:400}"), out);
    }

    /** The flour mill, turned through a shaft, mills wheat into flour. */
    @Test
    void flourMillMillsWheatIntoFlour() {
        // The generator at y 0 drives the vertical shaft at y 1, which turns the mill at y 2. The
        // click at 247, 260 is made while sneaking, and two held wheat must end as two flour after
        // 100 ticks.
        standAt(30054, 1, 5);
        String out = run("@setblock 30054 2 2 sylenix:flour_mill", "@setblock 30054 1 2 sylenix:shaft axis=y",
                "/sylenix debug su_generator 30054 0 2", "@hold minecraft:wheat 2", "@use 30054 2 2",
                "@sneak on", "@click 247 260", "@sneak off", "@close", "@tick 100", "@block 30054 2 2");
        assertTrue(out.contains("output:{id:\"sylenix:flour\",count:2}"), out);
    }

    @Test
    void saltPanHandsOverSaltMadeWithSteam() {
        // FACING north: the steam inlet is the rear (south) face.
        run("@setblock 3070 1 0 sylenix:salt_pan", "@setblock 3070 1 1 sylenix:stub_steam_source", "@tick 620");
        // After 620 ticks of steam from the south, one empty-hand use must put salt into the
        // inventory.
        String out = run("@hold minecraft:air", "@use 3070 1 0", "@inv");
        assertTrue(out.contains("sylenix:salt"), out);
    }

    @Test
    void bakeryReadsSteamOnItsSteamFace() {
        // FACING north: STEAM_IN defaults to the back (south) face.
        run("@setblock 3075 1 0 sylenix:bakery", "@setblock 3075 1 1 sylenix:stub_steam_source", "@tick 20");
        // The data slot holds pressure times ten, so 50 is the 5.0 bar default of the stub source.
        assertEquals(50, blockEntity(3075, 1, 0, BakeryBlockEntity.class).dataAccess.get(BakeryBlockEntity.IDX_STEAM_PRESSURE_X10));
    }

    @Test
    void chalkMarkHangsOnTheClickedFaceOfChalkableStone() {
        // Chalk used on the east face of stone places a wall mark in the air block east of it,
        // facing east.
        String out = run("@setblock 3080 1 0 minecraft:stone", "@hold sylenix:marker_chalk 2",
                "@use 3080 1 0 east", "@block 3081 1 0");
        assertTrue(out.contains("sylenix:chalk_mark") && out.contains("face=wall") && out.contains("facing=east"), out);
        // On a brass block the same use must return Fail and leave the east neighbour as air.
        out = run("@setblock 3080 1 2 sylenix:brass_block", "@use 3080 1 2 east", "@block 3081 1 2");
        assertTrue(out.contains("Fail") && out.contains("Block{minecraft:air}"), out);
    }

    @ParameterizedTest
    @CsvSource({
            "3000, sylenix:calciner, CalcinerScreen",
            "3001, sylenix:chemistry_bench, ChemistryBenchScreen",
            "3002, sylenix:cement_mixer, CementMixerScreen",
            "3003, sylenix:steam_engine, SteamEngineScreen",
            "3004, sylenix:steam_ejector_head, SteamEjectorHeadScreen",
            "3005, sylenix:industrial_crate, IndustrialCrateScreen",
    })
    void machineOpensItsScreen(int x, String block, String screen) {
        // Each row places its block at z 10, two blocks north of the player, and expects that
        // screen's name in the reply.
        standAt(x, 1, 12);
        String out = run("@setblock " + x + " 1 10 " + block, "@hold minecraft:air", "@use " + x + " 1 10", "@close");
        assertTrue(out.contains("[screen] " + screen), out);
    }

    @Test
    void pryBarInHandOpensNoScreen() {
        standAt(3006, 1, 12);
        // The same calciner use that opens its screen in the rows above must open nothing while
        // the pry bar is held.
        String out = run("@setblock 3006 1 10 sylenix:calciner", "@hold sylenix:iron_pry_bar", "@use 3006 1 10");
        assertFalse(out.contains("[screen]"), out);
    }

    @Test
    void ironworksFormsFromItsPatternAndOpens() {
        standAt(3092, 1, 2);
        // Controller, two firebricks and chimney top stacked from y 1 to y 4 form the pattern, so
        // the use opens the screen.
        String out = run("@setblock 3092 1 0 sylenix:ironworks_mk1_controller",
                "@setblock 3092 2 0 sylenix:steel_clad_firebrick", "@setblock 3092 3 0 sylenix:steel_clad_firebrick",
                "@setblock 3092 4 0 sylenix:ironworks_mk1_chimney_top", "@hold minecraft:air", "@use 3092 1 0", "@close");
        assertTrue(out.contains("[screen] IronworksMk1Screen"), out);
    }

    @Test
    void pumpjackOnASeepPumpsCrudeOutOfItsBack() {
        // FACING north: shaft on the east/west flanks, crude out of the south face.
        String out = run("@setblock 3095 0 20 sylenix:oil_seep", "@setblock 3095 1 20 sylenix:surface_pumpjack",
                "@setblock 3095 1 21 sylenix:glass_demijohn", "@setblock 3096 1 20 sylenix:shaft axis=x",
                "@setblock 3097 1 20 sylenix:debug_su_generator", "@tick 60", "@block 3095 1 21");
        assertTrue(out.contains("sylenix:crude_oil"), out);
    }

    @Test
    void saltCuringRackShowsItsStage() {
        // Meat goes in slot 0 and two salt in slot 1; after 2100 ticks the block state's stage
        // must read 1.
        run("@setblock 3085 1 20 sylenix:salt_curing");
        SaltCuringBlockEntity rack = blockEntity(3085, 1, 20, SaltCuringBlockEntity.class);
        rack.setItem(0, new ItemStack(Items.BEEF));
        rack.setItem(1, new ItemStack(Tier2FoodItems.SALT.get(), 2));
        assertTrue(run("@tick 2100", "@block 3085 1 20").contains("stage=1"));
    }

    @Test
    void saltCuringRackRestsAgainWhenItsMeatIsTakenOut() {
        run("@setblock 3086 1 40 sylenix:salt_curing");
        SaltCuringBlockEntity rack = blockEntity(3086, 1, 40, SaltCuringBlockEntity.class);
        rack.setItem(SaltCuringBlockEntity.SLOT_MEAT, new ItemStack(Items.BEEF));
        rack.setItem(SaltCuringBlockEntity.SLOT_SALT, new ItemStack(Tier2FoodItems.SALT.get(), 2));
        // The rack first advances as in the test above, then loses its meat; one tick later the
        // stage must be back at 0.
        run("@tick 2100");
        rack.setItem(SaltCuringBlockEntity.SLOT_MEAT, ItemStack.EMPTY);
        assertTrue(run("@tick", "@block 3086 1 40").contains("stage=0"));
    }

    /** A stall warning (here: no water) goes once the recipe's inputs are taken out. */
    @Test
    void stallWarningClearsWhenTheInputsAreTakenOut() {
        // Neither machine has water nearby, so with its recipe inputs filled each must report the
        // water status after three ticks.
        run("@setblock 3077 1 40 sylenix:bakery", "@setblock 3078 1 40 sylenix:fermenter");
        BakeryBlockEntity bakery = blockEntity(3077, 1, 40, BakeryBlockEntity.class);
        FermenterBlockEntity fermenter = blockEntity(3078, 1, 40, FermenterBlockEntity.class);
        bakery.setItem(BakeryBlockEntity.SLOT_FLOUR, new ItemStack(Tier2FoodItems.FLOUR.get()));
        bakery.setItem(BakeryBlockEntity.SLOT_YEAST, new ItemStack(Tier2FoodItems.YEAST.get()));
        fermenter.setItem(FermenterBlockEntity.SLOT_SUGAR, new ItemStack(Items.SUGAR));
        fermenter.setItem(FermenterBlockEntity.SLOT_YEAST, new ItemStack(Tier2FoodItems.YEAST.get()));
        run("@tick 3");
        assertEquals(BakeryBlockEntity.STATUS_REQUIRES_WATER, bakery.dataAccess.get(BakeryBlockEntity.IDX_STATUS));
        assertEquals(FermenterBlockEntity.STATUS_REQUIRES_WATER, fermenter.dataAccess.get(FermenterBlockEntity.IDX_STATUS));
        // Taking out the flour and the sugar alone, with yeast left in, must clear both warnings
        // to OK.
        bakery.setItem(BakeryBlockEntity.SLOT_FLOUR, ItemStack.EMPTY);
        fermenter.setItem(FermenterBlockEntity.SLOT_SUGAR, ItemStack.EMPTY);
        run("@tick 3");
        assertEquals(BakeryBlockEntity.STATUS_OK, bakery.dataAccess.get(BakeryBlockEntity.IDX_STATUS));
        assertEquals(FermenterBlockEntity.STATUS_OK, fermenter.dataAccess.get(FermenterBlockEntity.IDX_STATUS));
    }

    /** Wheat swapped for raw iron mid-craft starts the iron's own recipe instead of finishing as flour. */
    @Test
    void flourMillStartsOverWhenItsInputIsSwapped() {
        run("@setblock 3010 2 40 sylenix:flour_mill", "@setblock 3010 1 40 sylenix:shaft axis=y",
                "/sylenix debug su_generator 3010 0 40");
        FlourMillBlockEntity mill = blockEntity(3010, 2, 40, FlourMillBlockEntity.class);
        mill.setItem(FlourMillBlockEntity.SLOT_INPUT, new ItemStack(Items.WHEAT));
        // Four ticks start milling the wheat before the input is swapped.
        run("@tick 4");
        mill.setItem(FlourMillBlockEntity.SLOT_INPUT, new ItemStack(Items.RAW_IRON));
        String out = run("@tick 100", "@block 3010 2 40");
        // Two crushed iron ore from one raw iron means the iron recipe ran; any flour would show
        // the old craft finishing.
        assertTrue(out.contains("output:{id:\"sylenix:crushed_iron_ore\",count:2}"), out);
    }

    /** A batch put in soon after the last one ends runs on the heat left over, without a full reheat. */
    @Test
    void crucibleKeepsItsHeatForTheNextBatch() {
        standAt(3014, 1, 44);
        run("@setblock 3014 2 40 sylenix:crucible", "@setblock 3014 1 40 sylenix:shaft axis=y",
                "/sylenix debug su_generator 3014 0 40");
        CrucibleBlockEntity crucible = blockEntity(3014, 2, 40, CrucibleBlockEntity.class);
        crucible.setItem(CrucibleBlockEntity.SLOT_INPUT_A, new ItemStack(Items.COPPER_INGOT, 3));
        crucible.setItem(CrucibleBlockEntity.SLOT_INPUT_B, new ItemStack(Tier2Steam.ZINC_INGOT.get()));
        // Ticks one at a time, at most 1000, until the first output appears, so the check does not
        // depend on how long the first heat-up takes.
        for (int i = 0; i < 1000 && crucible.getItem(CrucibleBlockEntity.SLOT_OUTPUT).isEmpty(); i++) run("@tick");
        // The second batch goes in five ticks after the first finishes, while heat is still left.
        run("@tick 5");
        crucible.setItem(CrucibleBlockEntity.SLOT_INPUT_A, new ItemStack(Items.COPPER_INGOT, 3));
        crucible.setItem(CrucibleBlockEntity.SLOT_INPUT_B, new ItemStack(Tier2Steam.ZINC_INGOT.get()));
        run("@tick 150");
        // The output already held the first batch; it must reach 8 within the second batch's 150
        // ticks, short of a full reheat.
        assertEquals(8, crucible.getItem(CrucibleBlockEntity.SLOT_OUTPUT).getCount());
    }

    @Test
    void brassWrenchWearsWithUse() {
        run("@setblock 3000 1 42 sylenix:brass_pipe", "@setblock 3001 1 42 sylenix:brass_pipe",
                "@hold sylenix:brass_wrench", "@use 3001 1 42 west");
        // One wrench use on a pipe face must cost exactly one point of durability.
        assertEquals(1, Launcher.player().getMainHandItem().getDamageValue());
    }

    @Test
    void ejectorHeadTakesCapsulesAndRunsOnSteamAtItsRear() {
        // Facing north, the head's rear is south, where the stub source stands at z 1. Each of the
        // four uses loads one capsule, so the pool must read 4.
        String out = run("@setblock 10500 1 0 sylenix:steam_ejector_head facing=north",
                "/sylenix stub_steam_source 10500 1 1 10 400", "@hold sylenix:brass_capsule 4",
                "@use 10500 1 0", "@use 10500 1 0", "@use 10500 1 0", "@use 10500 1 0", "@tick 20", "@block 10500 1 0");
        assertTrue(out.contains("capsule_pool:4"), out);
        assertTrue(blockEntity(10500, 1, 0, SteamEjectorHeadBlockEntity.class).isPoweredHead());
    }

    @Test
    void boilerConstructionResearchIsKnown() {
        // Lock, unlock, lock again; only the unlock has to be confirmed, which shows the id is a
        // known research.
        String out = run("/sylenix research lock sylenix:boiler_construction",
                "/sylenix research unlock sylenix:boiler_construction", "/sylenix research lock sylenix:boiler_construction");
        assertTrue(out.contains("Unlocked sylenix:boiler_construction"), out);
    }

    @Test
    void oresAndStorageBlocksArePlacedAndBroken() {
        standAt(10520, 1, 12);
        // Zinc ore goes on the stone's top at y 1 and the brass block on top of the ore at y 2.
        // Both are then broken, top first, and y 1 must end as air.
        String out = run("@setblock 10520 0 10 minecraft:stone", "@hold sylenix:zinc_ore", "@use 10520 0 10 up",
                "@hold sylenix:brass_block", "@use 10520 1 10 up", "@block 10520 1 10", "@block 10520 2 10",
                "@hold minecraft:air", "@break 10520 2 10", "@break 10520 1 10", "@block 10520 1 10");
        assertTrue(out.contains("10520, 1, 10 Block{sylenix:zinc_ore}") && out.contains("Block{sylenix:brass_block}"), out);
        assertTrue(out.contains("10520, 1, 10 Block{minecraft:air}"), out);
    }

    @Test
    void breadLoafIsEatenAndSteelArmourWorn() {
        // Eating one of two loaves must leave one in the inventory.
        String out = run("@hold sylenix:bread_loaf 2", "@useitem", "@inv");
        assertTrue(out.contains("1 sylenix:bread_loaf"), out);
        run("@hold sylenix:tempered_steel_chestplate", "@useitem");
        assertTrue(Launcher.player().getItemBySlot(EquipmentSlot.CHEST).is(Tier2Steam.TEMPERED_STEEL_CHESTPLATE.get()));
        // Takes the chestplate off again, since the player is shared by all tests.
        Launcher.player().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }

    @Test
    void wetConcreteFallsAndCures() {
        // Placed at y 3 with air below, the concrete must have fallen onto the stone to y 1 within
        // ten ticks, still uncured.
        String out = run("@setblock 10524 0 10 minecraft:stone", "@setblock 10524 3 10 sylenix:wet_concrete", "@tick 10",
                "@block 10524 1 10");
        assertTrue(out.contains("Block{sylenix:wet_concrete}[cure_progress=0]"), out);
        // Four random ticks, as the host gives them, cure it.
        var level = Launcher.server().overworld();
        BlockPos pos = new BlockPos(10524, 1, 10);
        // Calls the block's random tick four times directly rather than waiting for the level to
        // pick it.
        for (int i = 0; i < 4; i++) level.getBlockState(pos).randomTick(level, pos, level.getRandom());
        assertTrue(run("@block 10524 1 10").contains("Block{sylenix:industrial_concrete}"));
    }

    @Test
    void gaugeAndThermometerReadAPipe() {
        // Pipe at x 10527 fed from the west by a source at 10 tenths, so the gauge must read 1.0
        // bar of steam.
        String out = run("@setblock 10527 1 10 sylenix:brass_pipe", "/sylenix stub_steam_source 10526 1 10 10 400",
                "@tick 40", "@hold sylenix:pressure_gauge", "@use 10527 1 10", "@hold sylenix:thermometer",
                "@use 10527 1 10", "@use 10527 1 12");
        assertTrue(out.contains("[chat] 1.0 bar, ")
                && out.contains(" K (sylenix:steam)"), out);
        assertTrue(out.contains("[chat] No reading here."), out);
    }

    @Test
    void demijohnHoldsFourBucketsAndRefusesLavaOnWater() {
        // Stone above: a bucket the demijohn refuses has nowhere to empty.
        run("@setblock 10530 1 10 sylenix:glass_demijohn", "@setblock 10530 2 10 minecraft:stone");
        // Five buckets are offered; only four fit, 4000 in all, so one water bucket stays in the
        // inventory.
        for (int i = 0; i < 5; i++) run("@hold minecraft:water_bucket", "@use 10530 1 10");
        // With stone above, the refused lava bucket cannot place its lava, and the use returns
        // Pass.
        String out = run("@block 10530 1 10", "@inv", "@hold minecraft:lava_bucket", "@use 10530 1 10");
        assertTrue(out.contains("amount:4000") && out.contains("1 minecraft:water_bucket"), out);
        assertTrue(out.contains("use 10530, 1, 10 up: Pass"), out);
    }

    @Test
    void legacyPortBecomesTheManifoldOfItsBand() {
        // Two above an unformed column's controller (no trays) is the mid band.
        String out = run("@setblock 10533 1 10 sylenix:distillation_column_controller",
                "@setblock 10533 3 10 sylenix:distillation_column_port facing=west", "@tick 5", "@block 10533 3 10");
        assertTrue(out.contains("distillation_column_manifold}[facing=west]") && out.contains("role:\"MID_OUT\""), out);
    }

    @Test
    void oilLanternDrawsKeroseneFromADemijohn() {
        // One kerosene bucket puts 1000 in; lighting the lantern from it must leave 500.
        run("@setblock 10536 1 10 sylenix:glass_demijohn", "@hold sylenix:kerosene_bucket", "@use 10536 1 10",
                "@hold sylenix:oil_lantern", "@use 10536 1 10");
        assertTrue(OilLanternItem.isLit(Launcher.player().getMainHandItem()));
        assertTrue(run("@block 10536 1 10").contains("amount:500"));
    }

    @Test
    void ctrlRTogglesTheRings() {
        // Closes any menu left open so the key presses reach the game.
        Launcher.run("@close");
        // Two presses must hide and then show the rings, in that order.
        String out = run("@key key.sylenix.ring_toggle", "@key key.sylenix.ring_toggle");
        assertTrue(out.contains("[chat] Spectacles rings hidden") && out.contains("[chat] Spectacles rings shown"), out);
    }

    @Test
    void junctionCarriesAndTheHeavyDutyOneSnapsOverItsCap() {
        // Generator north of the junction at z 9, shaft on its east output along x; the shaft must
        // cache 64 rpm.
        String out = run("@setblock 10540 1 10 sylenix:belt_pulley_junction facing=north,output_axis=x",
                "/sylenix debug su_generator 10540 1 9", "@setblock 10541 1 10 sylenix:shaft axis=x", "@tick 5",
                "@block 10541 1 10");
        assertTrue(out.contains("cached_rpm:64"), out);
        // Two 32 SU brake drains on its output faces: 64 SU over the heavy-duty cap of 48.
        run("@setblock 10545 1 10 sylenix:heavy_duty_belt_pulley_junction facing=north,output_axis=x",
                "@setblock 10544 1 10 sylenix:brake axis=x", "@setblock 10546 1 10 sylenix:brake axis=x");
        // Each brake drains 32 SU, 64 together on the heavy-duty junction's two outputs, so after
        // 60 ticks it must be in the broken state.
        blockEntity(10544, 1, 10, BrakeBlockEntity.class).setDrainSU(32);
        blockEntity(10546, 1, 10, BrakeBlockEntity.class).setDrainSU(32);
        out = run("/sylenix debug su_generator 10545 1 9", "@tick 60", "@block 10545 1 10");
        assertTrue(out.contains("state=broken"), out);
    }

    @Test
    void brassSpectaclesShowTheJunctionPanel() {
        // A yaw of 0 faces south, so the junction placed two blocks ahead at z 12 and one block up
        // is in view.
        Launcher.player().setYRot(0.0F); // looking south, along +z
        run("@close", "@tp 10550.5 1 10.5", "@hold sylenix:t2_brass_spectacles", "@curio head");
        String out = run("@setblock 10550 2 12 sylenix:belt_pulley_junction", "@tick 2");
        // Takes the spectacles off the head slot and empties the hand for later tests.
        run("@curio head", "@hold minecraft:air");
        assertTrue(out.contains("This network has no colour. Mark it with chalk."), out);
    }

    /** Brass spectacles worn on the head show the load speed of the turning machine looked at. */
    @Test
    void brassSpectaclesShowTheLoadSpeedOfATurningSawMill() {
        // The crank east of the saw mill faces west into it and is used once to turn it. The
        // player then wears the spectacles and looks at the mill's centre.
        run("@close", "@tp 10560.5 1 10.5", "@setblock 10562 1 10 sylenix:saw_mill facing=north",
                "@setblock 10563 1 10 sylenix:hand_crank facing=west", "@hold minecraft:air", "@use 10563 1 10",
                "@hold sylenix:t2_brass_spectacles", "@curio head", "@look 10562.5 1.5 10.5");
        String hud = run("@tick 3", "@hud");
        run("@curio head", "@hold minecraft:air");
        // Resets the pitch that the look command changed, since later tests share the player.
        Launcher.player().setXRot(0.0F);
        assertTrue(hud.contains("[hud] Load speed: 100% of rated"), hud);
    }

    @Test
    void pryBarBreaksBrassPipesInstantly() {
        run("@setblock 3000 1 30 sylenix:brass_pipe", "@hold sylenix:iron_pry_bar");
        BlockPos pos = new BlockPos(3000, 1, 30);
        // With the pry bar held, the destroy speed on a brass pipe must be Float.MAX_VALUE, which
        // breaks it at once.
        assertEquals(Float.MAX_VALUE, Launcher.player().getDestroySpeed(
                Launcher.server().overworld().getBlockState(pos), pos));
    }
}
