/*
 * Boots the launcher once and checks the mod's start-up wiring against the running game. It covers
 * the registrations the entry points join, the JEI catalog, the first-login kit and hint, and
 * creative tab contents and order. It also covers tier tooltips, Curios slot tags, a data
 * component surviving the item codec, and the power adapter's energy storage under committed and
 * aborted transactions. All tests share the one booted world and player.
 */
package com.sylenix.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.compat.jei.JeiCatalog;
import com.sylenix.core.registry.SylenixCreativeTabs;
import com.sylenix.correspondence.block.LetterboxRegistry;
import com.sylenix.dev.SylenixDev;
import com.sylenix.metallurgy.SylenixMetallurgy;
import com.sylenix.onboarding.ManifoldMigrationHint;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.platform.energy.IEnergyContainer;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tool.hand.BoundSeep;
import com.sylenix.tool.hand.SylenixHandTools;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Joined;
import standin.Launcher;

/** Root, platform, core and onboarding jobs, run from the start. */
class PlatformStartTest {

    @BeforeAll
    static void boot() {
        // Starts the shared game before any test runs; every test then reads or changes that one
        // world.
        Launcher.boot();
    }

    /** Jobs 1, 4-7, 16-20: what the two entry points join, as the launcher reports it. */
    @Test
    void entryPointsJoinTheAreasRegistrations() {
        // Joined.get returns what the launcher recorded for each registration kind; config and
        // particle entries are matched by substring in their string form.
        assertTrue(Joined.get("config").toString().contains("sylenix"), Joined.get("config").toString());
        // Only these six component ids are required; containsAll ignores any further entries in
        // the registry.
        assertTrue(Joined.get("data_component_type").containsAll(java.util.List.of(
                "sylenix:blueprint_data", "sylenix:bound_seep", "sylenix:gas_cylinder_contents",
                "sylenix:locomotive_frame_size", "sylenix:oil_lantern_kerosene", "sylenix:work_order_arming")));
        // The zone marker's ticket controller must be registered for markers to hold chunk tickets
        // at all.
        assertTrue(Joined.get("ticket controllers").contains("sylenix:zone_marker"));
        assertTrue(Joined.get("global_loot_modifier_serializers").contains("sylenix:add_item"));
        assertTrue(Joined.get("creative_mode_tab").containsAll(
                java.util.List.of("sylenix:sylenix_misc", "sylenix:sylenix_t0_t1", "sylenix:sylenix_t2_t3")));
        assertTrue(Joined.get("key categories").contains("sylenix:main"));
        assertTrue(Joined.get("particle providers").toString().contains("gas_vent"));
        // Standalone models and pack finders are only checked for being non-empty, not for
        // particular entries.
        assertFalse(Joined.get("standalone models").isEmpty());
        assertFalse(Joined.get("pack finders").isEmpty());
        assertTrue(Joined.get("jei categories").contains("sylenix:drying"));
        assertTrue(Joined.get("jei gui handlers").contains("BakeryScreen"));
    }

    /** Job 22: JEI hands its runtime to the catalog, which then lists JEI's items (branding icon hidden). */
    @Test
    void jeiCatalogListsTheRuntimesItems() {
        // Each stack is mapped back to its registry id, so the checks compare ids rather than
        // stack instances.
        var ids = JeiCatalog.getAllItems().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
        assertTrue(ids.contains("sylenix:dowsing_rod"));
        // The tab icon item is kept out of the catalog even though it is registered.
        assertFalse(ids.contains("sylenix:tab_icon"));
    }

    /** Jobs 37 and 39: the first login hands out the starter kit and records the manifold hint. */
    @Test
    void firstLoginGivesTheKitAndTheHint() {
        var inv = Launcher.player().getInventory();
        boolean letterbox = false;
        // Every slot is scanned because the kit may land anywhere; the |= keeps a match found in
        // an earlier slot.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            letterbox |= inv.getItem(i).is(LetterboxRegistry.LETTERBOX_ITEM.get());
        }
        assertTrue(letterbox);
        // Comparing with Boolean.TRUE through assertEquals also fails cleanly when the attachment
        // value is null or false.
        assertEquals(Boolean.TRUE, Launcher.player().getData(ManifoldMigrationHint.SHOWN.get()));
    }

    /** Job 19: the three tabs fill without a doubled entry, each after the one before, misc first. */
    @Test
    void creativeTabsListTheirItemsInOrder() {
        var misc = SylenixCreativeTabs.MISC_TAB.get();
        var t01 = SylenixCreativeTabs.T0_T1_TAB.get();
        var t23 = SylenixCreativeTabs.T2_T3_TAB.get();
        // buildContents must run first so getDisplayItems is filled; the exact sizes pin each
        // tab's contents, so adding or moving one item changes them.
        for (var tab : java.util.List.of(misc, t01, t23)) tab.buildContents();
        assertEquals(java.util.List.of(12, 110, 221),
                java.util.List.of(misc.getDisplayItems().size(), t01.getDisplayItems().size(), t23.getDisplayItems().size()));
        assertTrue(misc.contains(new ItemStack(SylenixDev.INSPECTOR_TABLET.get())));
        assertTrue(t01.contains(new ItemStack(EngineersToolkit.BELT_TORCH.get())));
        assertTrue(t23.contains(new ItemStack(Tier2Steam.OIL_LANTERN.get())));
        // tabsBefore fixes the ordering: the tier 0/1 tab follows misc, and the tier 2/3 tab
        // follows the tier 0/1 tab.
        assertTrue(t01.tabsBefore().contains(SylenixCreativeTabs.MISC_TAB.getKey()));
        assertTrue(t23.tabsBefore().contains(SylenixCreativeTabs.T0_T1_TAB.getKey()));
    }

    /** Job 21: a Sylenix item's tooltip ends with its tier; a plain one has no Shift hint, Shift held or not. */
    @Test
    void tooltipsNameTheTier() {
        // The tin ingot's only line is its tier, which shows there is no Shift hint line.
        assertEquals(java.util.List.of("Tier 0"), tooltip(SylenixMetallurgy.TIN_INGOT.get()));
        // Shift is pressed through the key state and released in finally, so a failing assert does
        // not leave it held for later tests.
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            assertEquals(java.util.List.of("Tier 0"), tooltip(SylenixMetallurgy.TIN_INGOT.get()));
        } finally {
            InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
        // contains rather than equals, since the belt torch may show more lines than its tier.
        assertTrue(tooltip(EngineersToolkit.BELT_TORCH.get()).contains("Tier 1"));
    }

    /** Job 23: with Curios the lamps fit its belt slot and both tiers of spectacles its head slot. */
    @Test
    void curiosSlotTagsHoldTheLampsAndSpectacles() {
        // Tag keys are built from id strings, so the test names Curios slots without referring to
        // Curios classes.
        var belt = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, Identifier.parse("curios:belt"));
        var head = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, Identifier.parse("curios:head"));
        assertTrue(new ItemStack(EngineersToolkit.BELT_TORCH.get()).is(belt) && new ItemStack(Tier2Steam.OIL_LANTERN.get()).is(belt));
        assertTrue(new ItemStack(EngineersToolkit.ENGINEERS_SPECTACLES.get()).is(head)
                && new ItemStack(Tier2Steam.T2_BRASS_SPECTACLES.get()).is(head));
    }

    /** Each tooltip line as its text. */
    private static java.util.List<String> tooltip(Item item) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // An empty tooltip context and the default display are enough for the item's own lines;
        // each Component is reduced to its plain text.
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                line -> out.add(line.getString()), TooltipFlag.NORMAL);
        return out;
    }

    /** Data components are persistent: a bound chart keeps its seep through a save. */
    @Test
    void boundSeepSurvivesASave() {
        ItemStack chart = new ItemStack(SylenixHandTools.PROSPECTORS_CHART.get());
        BoundSeep seep = new BoundSeep(new BlockPos(1005, 10, 5), Identifier.parse("minecraft:overworld"), false);
        chart.set(PlatformDataComponents.BOUND_SEEP.get(), seep);
        // A round trip through the item codec to JSON and back; getOrThrow fails the test on any
        // encode or parse error.
        var json = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, chart).getOrThrow();
        ItemStack back = ItemStack.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
        // The assertion needs BoundSeep to compare by value, since the parsed record is a new
        // object.
        assertEquals(seep, back.get(PlatformDataComponents.BOUND_SEEP.get()));
    }

    /** Power adapter storage: LV, 10 000 capacity; host-energy inserts land and roll back on abort. */
    @Test
    void powerAdapterStorageFillsAndRollsBack() {
        Launcher.run("@setblock 1000 1 0 sylenix:power_adapter");
        var level = Launcher.server().overworld();
        BlockPos pos = new BlockPos(1000, 1, 0);
        // The same block is reached through two capabilities, the mod's energy container and the
        // host platform's energy handler, which share one storage.
        IEnergyContainer iv = SylenixCapabilities.IV_ENERGY.getCapability(level, pos, null, null, Direction.UP);
        EnergyHandler host = Capabilities.Energy.BLOCK.getCapability(level, pos, null, null, Direction.NORTH);
        assertEquals("LV", iv.tier().name());
        // The current amount is read first, so the check does not depend on what the adapter
        // starts with.
        long before = iv.stored();
        try (Transaction tx = Transaction.openRoot()) {
            // A committed insert of 500 must be accepted in full.
            assertEquals(500, host.insert(500, tx));
            tx.commit();
        }
        try (Transaction tx = Transaction.openRoot()) {
            // This insert of 300 is never committed, so closing the transaction rolls it back;
            // stored then rises by the 500 alone.
            host.insert(300, tx);
        }
        assertEquals(before + 500, iv.stored());
        try (Transaction tx = Transaction.openRoot()) {
            // Inserting Integer.MAX_VALUE is capped at the free space, for example 9 500 with 10
            // 000 capacity and 500 stored; this transaction is also left uncommitted.
            assertEquals(iv.capacity() - iv.stored(), host.insert(Integer.MAX_VALUE, tx));
        }
    }
}
