/*
 * Static factories for the item batches the dev tablet hands out, grouped by tier and theme. Each
 * call builds a new mutable list of new stacks, so callers may change or consume them freely. Mod
 * items come from registered holders resolved with get() at call time, so these methods only work
 * after item registration has completed. Raw materials come in stacks of 64, tools and instruments
 * as single items.
 */
package com.sylenix.dev.action.actions;

import com.sylenix.metallurgy.SylenixMetallurgy;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Curated bulk-give item sets for the dev tablet.
 */
public final class BulkGiveSets {

    private BulkGiveSets() {}

    /**
     * Mixes vanilla copper and iron with the metallurgy module's tin and bronze.
     */
    public static List<ItemStack> t0Ingots() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(Items.COPPER_INGOT, 64));
        out.add(new ItemStack(Items.IRON_INGOT, 64));
        out.add(new ItemStack(SylenixMetallurgy.TIN_INGOT.get(), 64));
        out.add(new ItemStack(SylenixMetallurgy.BRONZE_INGOT.get(), 64));
        return out;
    }

    public static List<ItemStack> t1Ingots() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(Tier1Mechanical.STEEL_INGOT.get(), 64));
        out.add(new ItemStack(Tier1Mechanical.WROUGHT_IRON_INGOT.get(), 64));
        // Steel plates come from the tier-2 module, so that module's items must also be registered
        // for this set.
        out.add(new ItemStack(Tier2Steam.STEEL_PLATE.get(), 64));
        return out;
    }

    /**
     * Four tier-2 ingots plus brass plates, all at 64.
     */
    public static List<ItemStack> t2Ingots() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(Tier2Steam.ZINC_INGOT.get(), 64));
        out.add(new ItemStack(Tier2Steam.NICKEL_INGOT.get(), 64));
        out.add(new ItemStack(Tier2Steam.SILVER_INGOT.get(), 64));
        out.add(new ItemStack(Tier2Steam.BRASS_INGOT.get(), 64));
        out.add(new ItemStack(Tier2Steam.BRASS_PLATE.get(), 64));
        return out;
    }

    public static List<ItemStack> t1Toolkit() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(EngineersToolkit.IRON_PRY_BAR.get()));
        out.add(new ItemStack(EngineersToolkit.ENGINEERS_SPECTACLES.get()));
        out.add(new ItemStack(EngineersToolkit.IRON_STAMP.get()));
        // Chalk is given 8 at a time here, against 32 in the lighting sets.
        out.add(new ItemStack(Tier2Steam.MARKER_CHALK.get(), 8));
        return out;
    }

    /**
     * Each instrument is a single stack of one item.
     */
    public static List<ItemStack> t2Instrumentation() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(Tier2Steam.PRESSURE_GAUGE.get()));
        out.add(new ItemStack(Tier2Steam.THERMOMETER.get()));
        return out;
    }

    /**
     * Single light sources, plus 32 each of marker and glow chalk.
     */
    public static List<ItemStack> t1Lighting() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(EngineersToolkit.BELT_TORCH.get()));
        out.add(new ItemStack(Tier2Steam.MARKER_STRAP.get()));
        out.add(new ItemStack(Tier2Steam.MARKER_CHALK.get(), 32));
        out.add(new ItemStack(Tier2Steam.GLOW_CHALK.get(), 32));
        return out;
    }

    /**
     * Adds UV chalk and 8 wicks on top of the tier-1 lighting markers.
     */
    public static List<ItemStack> t2Lighting() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(Tier2Steam.OIL_LANTERN.get()));
        out.add(new ItemStack(Tier2Steam.WICK.get(), 8));
        out.add(new ItemStack(Tier2Steam.MARKER_STRAP.get()));
        out.add(new ItemStack(Tier2Steam.MARKER_CHALK.get(), 32));
        out.add(new ItemStack(Tier2Steam.GLOW_CHALK.get(), 32));
        out.add(new ItemStack(Tier2Steam.UV_CHALK.get(), 32));
        return out;
    }

    /**
     * Both machines are given as their block items, one each, with 64 raw sulfur to feed them.
     */
    public static List<ItemStack> chemistryIntroSet() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(Tier2Steam.CHEMISTRY_BENCH_ITEM.get()));
        out.add(new ItemStack(Tier2Steam.CALCINER_ITEM.get()));
        out.add(new ItemStack(Tier2Steam.RAW_SULFUR.get(), 64));
        return out;
    }
}
