package com.sylenix.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.compat.jei.JeiCatalog;
import com.sylenix.correspondence.block.LetterboxRegistry;
import com.sylenix.onboarding.ManifoldMigrationHint;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.platform.energy.IEnergyContainer;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.tool.hand.BoundSeep;
import com.sylenix.tool.hand.SylenixHandTools;

import com.mojang.serialization.JsonOps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Joined;
import standin.Launcher;

/** Root, platform, core and onboarding jobs, run from the start. */
class PlatformStartTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /** Jobs 1, 4-7, 16-20: what the two entry points join, as the launcher reports it. */
    @Test
    void entryPointsJoinTheAreasRegistrations() {
        assertTrue(Joined.get("config").toString().contains("sylenix"), Joined.get("config").toString());
        assertTrue(Joined.get("data_component_type").containsAll(java.util.List.of(
                "sylenix:blueprint_data", "sylenix:bound_seep", "sylenix:gas_cylinder_contents",
                "sylenix:locomotive_frame_size", "sylenix:oil_lantern_kerosene", "sylenix:work_order_arming")));
        assertTrue(Joined.get("ticket controllers").contains("sylenix:zone_marker"));
        assertTrue(Joined.get("global_loot_modifier_serializers").contains("sylenix:add_item"));
        assertTrue(Joined.get("creative_mode_tab").containsAll(
                java.util.List.of("sylenix:sylenix_misc", "sylenix:sylenix_t0_t1", "sylenix:sylenix_t2_t3")));
        assertTrue(Joined.get("key categories").contains("sylenix:main"));
        assertTrue(Joined.get("particle providers").toString().contains("gas_vent"));
        assertFalse(Joined.get("standalone models").isEmpty());
        assertFalse(Joined.get("pack finders").isEmpty());
        assertTrue(Joined.get("jei categories").contains("sylenix:drying"));
        assertTrue(Joined.get("jei gui handlers").contains("BakeryScreen"));
    }

    /** Job 22: JEI hands its runtime to the catalog, which then lists JEI's items (branding icon hidden). */
    @Test
    void jeiCatalogListsTheRuntimesItems() {
        var ids = JeiCatalog.getAllItems().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
        assertTrue(ids.contains("sylenix:dowsing_rod"));
        assertFalse(ids.contains("sylenix:tab_icon"));
    }

    /** Jobs 37 and 39: the first login hands out the starter kit and records the manifold hint. */
    @Test
    void firstLoginGivesTheKitAndTheHint() {
        var inv = Launcher.player().getInventory();
        boolean letterbox = false;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            letterbox |= inv.getItem(i).is(LetterboxRegistry.LETTERBOX_ITEM.get());
        }
        assertTrue(letterbox);
        assertEquals(Boolean.TRUE, Launcher.player().getData(ManifoldMigrationHint.SHOWN.get()));
    }

    /** Data components are persistent: a bound chart keeps its seep through a save. */
    @Test
    void boundSeepSurvivesASave() {
        ItemStack chart = new ItemStack(SylenixHandTools.PROSPECTORS_CHART.get());
        BoundSeep seep = new BoundSeep(new BlockPos(1005, 10, 5), Identifier.parse("minecraft:overworld"), false);
        chart.set(PlatformDataComponents.BOUND_SEEP.get(), seep);
        var json = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, chart).getOrThrow();
        ItemStack back = ItemStack.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(seep, back.get(PlatformDataComponents.BOUND_SEEP.get()));
    }

    /** Power adapter storage: LV, 10 000 capacity; host-energy inserts land and roll back on abort. */
    @Test
    void powerAdapterStorageFillsAndRollsBack() {
        Launcher.run("@setblock 1000 1 0 sylenix:power_adapter");
        var level = Launcher.server().overworld();
        BlockPos pos = new BlockPos(1000, 1, 0);
        IEnergyContainer iv = SylenixCapabilities.IV_ENERGY.getCapability(level, pos, null, null, Direction.UP);
        EnergyHandler host = Capabilities.Energy.BLOCK.getCapability(level, pos, null, null, Direction.NORTH);
        assertEquals("LV", iv.tier().name());
        long before = iv.stored();
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(500, host.insert(500, tx));
            tx.commit();
        }
        try (Transaction tx = Transaction.openRoot()) {
            host.insert(300, tx);
        }
        assertEquals(before + 500, iv.stored());
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(iv.capacity() - iv.stored(), host.insert(Integer.MAX_VALUE, tx));
        }
    }
}
