/*
 * Registers every toolkit item through PlatformRegistries.ITEMS as static DeferredItem fields, so
 * the items are queued when the class is first loaded. bootstrap wires the remaining pieces onto
 * the event buses: the pry bar break-speed listener, the spectacles' Curios capability when Curios
 * is loaded, and the clipboard's network registration. The same CuriosCompat check appears in the
 * spectacles factory, so the spectacles get either a head-slot equippable or the Curios
 * capability, never both.
 */
package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.compat.curios.CuriosCompat;
import com.sylenix.compat.curios.SpectaclesCurioCapability;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.tier.t1_mechanical.tools.clipboard.ClipboardNetwork;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Engineer's Toolkit registry bundle: pry bar, spectacles, stamp, clipboard, colored chalks
 * and belt torch.
 */
public final class EngineersToolkit {
    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private EngineersToolkit() {}

    public static final DeferredItem<IronPryBarItem> IRON_PRY_BAR =
            PlatformRegistries.ITEMS.registerItem(
                    "iron_pry_bar",
                    props -> new IronPryBarItem(props.stacksTo(1))
            );

    public static final DeferredItem<EngineersSpectaclesItem> ENGINEERS_SPECTACLES =
            PlatformRegistries.ITEMS.registerItem(
                    "engineers_spectacles",
                    props -> {
                        Item.Properties p = props.stacksTo(1);
                        // With Curios loaded the item gets no equippable component, leaving the
                        // Curios capability added in bootstrap as the only way to wear it.
                        if (!CuriosCompat.isPresent()) {
                            p = p.equippable(EquipmentSlot.HEAD);
                        }
                        return new EngineersSpectaclesItem(p);
                    }
            );

    public static final DeferredItem<IronStampItem> IRON_STAMP =
            PlatformRegistries.ITEMS.registerItem(
                    "iron_stamp",
                    props -> new IronStampItem(props.stacksTo(1))
            );

    // ── Engineer's Clipboard: right-click a tagged block to scan its shaft network.
    public static final DeferredItem<EngineersClipboardItem> ENGINEERS_CLIPBOARD =
            PlatformRegistries.ITEMS.registerItem(
                    "engineers_clipboard",
                    props -> new EngineersClipboardItem(props.stacksTo(1))
            );

    /** Dye colors that get a chalk item. */
    public static final DyeColor[] CHALK_PALETTE = {
            DyeColor.RED, DyeColor.BLUE, DyeColor.YELLOW, DyeColor.GREEN,
            DyeColor.MAGENTA, DyeColor.CYAN, DyeColor.ORANGE, DyeColor.PURPLE,
            DyeColor.LIME, DyeColor.PINK
    };

    /**
     * Must stay below CHALK_PALETTE, because static fields initialize in order and
     * buildColoredChalks reads the palette, which would still be null if it were declared later.
     */
    public static final Map<DyeColor, DeferredItem<ColoredChalkItem>> COLORED_CHALKS = buildColoredChalks();

    private static Map<DyeColor, DeferredItem<ColoredChalkItem>> buildColoredChalks() {
        Map<DyeColor, DeferredItem<ColoredChalkItem>> m = new EnumMap<>(DyeColor.class);
        for (DyeColor color : CHALK_PALETTE) {
            // Ids come from the color's name, e.g. RED gives red_chalk. The ten palette colors
            // give ten chalk items, and each factory captures its own loop color.
            String id = color.getName() + "_chalk";
            m.put(color, PlatformRegistries.ITEMS.registerItem(
                    id,
                    props -> new ColoredChalkItem(props.stacksTo(16).durability(128), color)
            ));
        }
        // Returned as an unmodifiable copy; Map.copyOf does not keep the EnumMap's color order, so
        // callers should not rely on iteration order.
        return Map.copyOf(m);
    }

    // ── Belt Torch: 200 durability, repairable with torches.
    public static final DeferredItem<BeltTorchItem> BELT_TORCH =
            PlatformRegistries.ITEMS.registerItem(
                    "belt_torch",
                    props -> new BeltTorchItem(props.durability(200).stacksTo(1)
                            .repairable(Items.TORCH))
            );

    public static void bootstrap(IEventBus modEventBus) {
        // Registered by class, which subscribes its static handlers to the game event bus.
        NeoForge.EVENT_BUS.register(PryBarBreakSpeedListener.class);
        if (CuriosCompat.isPresent()) {
            modEventBus.addListener(SpectaclesCurioCapability::register);
        }
        ClipboardNetwork.register(modEventBus);
    }
}
