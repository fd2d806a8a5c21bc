package com.sylenix.tool.hand;

import com.sylenix.platform.registry.PlatformRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;

/** Aggregate entry for hand-use tools — treetap, dowsing rod, chart, hammer, mortar, wire plate. */
public final class SylenixHandTools {
    private SylenixHandTools() {}

    /**
     * The registry names are the saved item ids. Renaming one orphans existing stacks.
     */
    public static final DeferredItem<TreetapItem> TREETAP =
            PlatformRegistries.ITEMS.registerItem("treetap",
                    props -> new TreetapItem(props.stacksTo(1)));

    public static final DeferredItem<DowsingRodItem> DOWSING_ROD =
            PlatformRegistries.ITEMS.registerItem("dowsing_rod",
                    props -> new DowsingRodItem(props.stacksTo(1)));

    public static final DeferredItem<ProspectorsChartItem> PROSPECTORS_CHART =
            PlatformRegistries.ITEMS.registerItem("prospectors_chart",
                    props -> new ProspectorsChartItem(props.stacksTo(1)));

    // ── Hammer + mortar ──
    // Mortar + pestle grinds crushed ore to dust. Both are hand-use tools with durability.
    /** Durability 64. */
    public static final DeferredItem<FlintHammerItem> FLINT_HAMMER =
            PlatformRegistries.ITEMS.registerItem("flint_hammer",
                    props -> new FlintHammerItem(props.durability(64).stacksTo(1)));

    /** 32 uses — every click is a full grind cycle (crushed ore → dust). */
    public static final DeferredItem<MortarAndPestleItem> MORTAR_AND_PESTLE =
            PlatformRegistries.ITEMS.registerItem("mortar_and_pestle",
                    props -> new MortarAndPestleItem(props.durability(32).stacksTo(1)));

    // ── Tooling Progression ──
    /** 64 durability. */
    public static final DeferredItem<WireDrawingPlateItem> WIRE_DRAWING_PLATE =
            PlatformRegistries.ITEMS.registerItem("wire_drawing_plate",
                    props -> new WireDrawingPlateItem(props.durability(64).stacksTo(1)));

    /**
     * Calling this loads the class, which runs the registerItem calls in the static fields.
     */
    public static void bootstrap(IEventBus modEventBus) {
        // Items register through the static fields above; nothing to subscribe here.
    }
}
