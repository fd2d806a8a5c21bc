/*
 * Checks that each tier-2 steam machine opens its menu when used and keeps it open while its block
 * entity exists, and that the menu's slots and buttons change that block entity's state. Each test
 * moves the shared player next to its blocks, builds through Launcher commands and scans the
 * returned output for a "[screen] Name" line. It then works the player's containerMenu directly
 * and reads the block entity's dataAccess values to see the effect. Launcher boots once for the
 * class, and every test ends with the screen closed so the next one starts with no menu.
 */
package com.sylenix.tier.t2_steam.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.tier.t2_steam.DistillationColumns;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlockEntity;
import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.GrainSiloControllerBlockEntity;
import com.sylenix.tier.t2_steam.item.MarkerStrapItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.Launcher;

/** The tier-2 steam menus, opened from the start by right-clicking their blocks (area x 4000..4099). */
class T2SteamMenusTest {

    @BeforeAll
    static void boot() {
        // Runs once before any test; every test relies on Launcher.server() and Launcher.player()
        // being live.
        Launcher.boot();
    }

    /** Stands the player at x, 1, z so the menus opened nearby stay valid (within 8 blocks). */
    private static ServerPlayer standAt(double x, double z) {
        // The player is shared by all tests, so each test moves it next to its own blocks before
        // opening anything.
        ServerPlayer p = Launcher.player();
        p.setPos(x, 1, z);
        return p;
    }

    @AfterEach
    void closeScreen() {
        // Without this a menu left open by one test would still be player.containerMenu at the
        // start of the next.
        Launcher.run("@close");
    }

    private static String open(int x, int y, int z, String block) {
        // Places the block, empties the hand so the use reaches the block rather than placing or
        // using a held item, and returns the use command's output for the caller to search.
        Launcher.run("@setblock " + x + " " + y + " " + z + " " + block);
        Launcher.run("@hold minecraft:air");
        return Launcher.run("@use " + x + " " + y + " " + z);
    }

    @ParameterizedTest
    @CsvSource({
            "4000, sylenix:bakery, BakeryScreen",
            "4001, sylenix:canning_line, CanningLineScreen",
            "4002, sylenix:crucible, CrucibleScreen",
            "4003, sylenix:fermenter, FermenterScreen",
            "4004, sylenix:flour_mill, FlourMillScreen",
            "4005, sylenix:salt_curing, SaltCuringScreen",
            "4006, sylenix:salt_pan, SaltPanScreen",
            "4007, sylenix:smokehouse, SmokehouseScreen",
            "4008, sylenix:labeled_container, LabeledContainerScreen",
            "4009, sylenix:brass_reciprocating_pump, BrassReciprocatingPumpScreen",
            "4010, sylenix:surface_pumpjack, SurfacePumpjackScreen",
            "4011, sylenix:steam_turbine_controller, SteamTurbineControllerScreen",
            "4012, sylenix:brass_pressure_vessel, BrassPressureVesselScreen",
    })
    void machineBlockOpensItsMenu(int x, String block, String screen) {
        // One spot serves every row: the blocks run x 4000..4012 at z 2, so the farthest, 4000, is
        // 6.5 blocks off in x and 4012 is 5.5 off.
        standAt(4006.5, 0.5);
        String out = open(x, 1, 2, block);
        // The output is passed as the failure message, so a wrong or missing screen shows what the
        // use actually printed.
        assertTrue(out.contains("[screen] " + screen), out);
        // Still open a tick later: the menu stays valid while its block entity is there.
        assertFalse(Launcher.run("@tick").contains("[screen] closed"));
    }

    @Test
    void markerStrapOpensAndStoresChalkOnTheStrap() {
        ServerPlayer p = standAt(4020.5, 0.5);
        Launcher.run("@hold sylenix:marker_strap");
        // The strap's menu opens from the held item alone, with no block involved.
        String out = Launcher.run("@useitem");
        assertTrue(out.contains("[screen] MarkerStrapScreen"), out);
        ItemStack strap = p.getMainHandItem();
        AbstractContainerMenu menu = p.containerMenu;
        // Chalk fits the slot and lands on the strap; other items don't.
        assertFalse(menu.slots.get(0).mayPlace(new ItemStack(Items.STONE)));
        ItemStack chalk = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("sylenix:marker_chalk")), 5);
        p.getInventory().setItem(10, chalk);
        // Slot 2 being index 10 means slot 1 is index 9: the player's main inventory follows
        // straight after the single chalk slot.
        menu.quickMoveStack(p, 2); // menu slot 2 = inventory index 10
        // The count is read off the held strap stack itself, so the chalk is kept on the item, not
        // in the menu.
        assertEquals(5, MarkerStrapItem.getLoadedChalk(strap).getCount());
        // Moving the strap out of the hand closes the menu.
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        assertTrue(Launcher.run("@tick").contains("[screen] closed"));
    }

    @Test
    void pumpButtonTogglesThePump() {
        standAt(4030.5, 0.5);
        open(4030, 1, 2, "sylenix:brass_reciprocating_pump");
        var pump = (BrassReciprocatingPumpBlockEntity) Launcher.server().overworld()
                .getBlockEntity(new BlockPos(4030, 1, 2));
        // The pump's starting on/off value isn't set by the test, so it is read first and the
        // label chosen to match it.
        int before = pump.dataAccess.get(BrassReciprocatingPumpBlockEntity.IDX_ON_OFF);
        // The button is found by its visible text, which is "On" when the value is nonzero and
        // "Off" when it is zero.
        String label = before != 0 ? "On" : "Off";
        String out = Launcher.run("@click " + label);
        assertFalse(out.contains("no such widget"), out);
        // With values 0 or 1, 1 - before flips the state: 0 becomes 1 and 1 becomes 0.
        assertEquals(1 - before, pump.dataAccess.get(BrassReciprocatingPumpBlockEntity.IDX_ON_OFF));
    }

    @Test
    void grainSiloOpensWhenFormedAndShiftClickPoursGrainIn() {
        ServerPlayer p = standAt(4040.5, 0.5);
        // The silo stands as a column: controller at y 1 (placed by open), segment at y 2 and top
        // at y 3.
        Launcher.run("@setblock 4040 2 2 sylenix:grain_silo_segment");
        Launcher.run("@setblock 4040 3 2 sylenix:grain_silo_top");
        String out = open(4040, 1, 2, "sylenix:grain_silo_controller");
        assertTrue(out.contains("[screen] GrainSiloScreen"), out);
        AbstractContainerMenu menu = p.containerMenu;
        p.getInventory().setItem(9, new ItemStack(Items.WHEAT, 20));
        p.getInventory().setItem(10, new ItemStack(Items.STONE, 3));
        // In this menu, slot 0 reads from inventory index 9 and slot 1 from index 10, as the items
        // placed above show.
        menu.quickMoveStack(p, 0);          // wheat (silo_storable) → silo
        menu.quickMoveStack(p, 1);          // stone is refused by the silo → hotbar
        var silo = (GrainSiloControllerBlockEntity) Launcher.server().overworld()
                .getBlockEntity(new BlockPos(4040, 1, 2));
        // All 20 wheat land together at the front of the top contents, so they take exactly one
        // used stack, as the last assertion checks.
        assertEquals(20, silo.topContents(5).get(0).getCount());
        assertTrue(p.getInventory().getItem(9).isEmpty());
        assertTrue(p.getInventory().getItem(10).isEmpty());
        assertEquals(1, silo.dataAccess.get(GrainSiloControllerBlockEntity.IDX_USED_STACKS));
    }

    @Test
    void distillationColumnOpensWhenFormedAndButtonsSetModeAndDrain() {
        ServerPlayer p = standAt(30044.5, 4.5);
        // Builds the column shell around the controller position; the last argument is 5 here and
        // 7 in the seven-high test.
        DistillationColumns.shell(30044, 2, 5);
        String out = open(30044, 1, 2, "sylenix:distillation_column_controller");
        assertTrue(out.contains("[screen] DistillationColumnScreen"), out);
        AbstractContainerMenu menu = p.containerMenu;
        var column = (DistillationColumnControllerBlockEntity) Launcher.server().overworld()
                .getBlockEntity(new BlockPos(30044, 1, 2));
        // clickMenuButton returns true when the menu handles the id; BUTTON_MODE_BASE + 2 selects
        // mode 2, which IDX_COLUMN_MODE then reports.
        assertTrue(menu.clickMenuButton(p, DistillationColumnControllerBlockEntity.BUTTON_MODE_BASE + 2));
        assertEquals(2, column.dataAccess.get(DistillationColumnControllerBlockEntity.IDX_COLUMN_MODE));
        assertTrue(menu.clickMenuButton(p, DistillationColumnControllerBlockEntity.BUTTON_DRAIN));
        // An id the menu doesn't handle returns false and changes nothing.
        assertFalse(menu.clickMenuButton(p, 7));    // no such button
    }

    @Test
    void sevenHighColumnAndThreeSegmentSiloForm() {
        standAt(30048.5, 4.5);
        DistillationColumns.shell(30048, 2, 7);
        String out = open(30048, 1, 2, "sylenix:distillation_column_controller");
        assertTrue(out.contains("[screen] DistillationColumnScreen"), out);
        // The first menu is closed before the player moves far away from it to the silo.
        Launcher.run("@close");
        standAt(11000.5, 0.5);
        // Three segments at y 2..4 with the top at y 5 make a taller silo than the single-segment
        // one above.
        for (int y = 2; y <= 4; y++) Launcher.run("@setblock 11002 " + y + " 2 sylenix:grain_silo_segment");
        Launcher.run("@setblock 11002 5 2 sylenix:grain_silo_top");
        out = open(11002, 1, 2, "sylenix:grain_silo_controller");
        assertTrue(out.contains("[screen] GrainSiloScreen"), out);
    }

    @Test
    void boilerOpensWhenFormedTakesFuelByShiftClickAndToggles() {
        ServerPlayer p = standAt(4060.5, 0.5);
        // Controller at (4060, 2, 2) facing north: fireboxes below, casing around, drums on top;
        // the centre column behind the controller is hollow.
        for (int z = 2; z <= 4; z++) {
            // Builds a 3 x 3 footprint, x 4059..4061 by z 2..4, in four layers: fireboxes at y 1,
            // casing at y 2 and 3, drums at y 4.
            for (int x = 4059; x <= 4061; x++) {
                Launcher.run("@setblock " + x + " 1 " + z + " sylenix:firebox");
                Launcher.run("@setblock " + x + " 4 " + z + " sylenix:steam_drum");
                boolean hollow = x == 4060 && z == 3;
                // The controller's own spot is left for open() to place.
                if (!(x == 4060 && z == 2)) {
                    Launcher.run("@setblock " + x + " 2 " + z + (hollow ? " minecraft:air" : " sylenix:brass_boiler_casing"));
                }
                Launcher.run("@setblock " + x + " 3 " + z + (hollow ? " minecraft:air" : " sylenix:brass_boiler_casing"));
            }
        }
        String out = open(4060, 2, 2, "sylenix:brass_boiler_controller");
        assertTrue(out.contains("[screen] BrassBoilerControllerScreen"), out);
        AbstractContainerMenu menu = p.containerMenu;
        p.getInventory().setItem(9, new ItemStack(Items.COAL, 8));
        // The fuel slot comes first, so the player inventory starts at menu slot 1.
        menu.quickMoveStack(p, 1);          // menu slot 1 = inventory index 9 → fuel slot 0
        assertEquals(8, menu.slots.get(0).getItem().getCount());
        var boiler = (BrassBoilerControllerBlockEntity) Launcher.server().overworld()
                .getBlockEntity(new BlockPos(4060, 2, 2));
        int on = boiler.dataAccess.get(BrassBoilerControllerBlockEntity.IDX_ON_OFF);
        // Button 0 is the on/off toggle; the before value is read first because the boiler's
        // starting state isn't fixed here.
        assertTrue(menu.clickMenuButton(p, 0));
        assertEquals(1 - on, boiler.dataAccess.get(BrassBoilerControllerBlockEntity.IDX_ON_OFF));
    }
}
