package com.sylenix.construction;

import com.sylenix.construction.blueprint.BlueprintNote;
import com.sylenix.construction.command.BlueprintDebugCommand;
import com.sylenix.construction.event.MatchOnPlacementListener;
import com.sylenix.construction.ghost.GhostProjectionRegistry;
import com.sylenix.construction.item.BuildersSketchbookItem;
import com.sylenix.construction.item.MeasuringTapeItem;
import com.sylenix.construction.menu.SketchbookCaptureMenuType;
import com.sylenix.construction.network.ConstructionNetworking;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Entry point for the Sylenix Construction module.
 *
 * <p>Registers the items and initialises the blueprint capture/match subsystems.
 * Networking is bootstrapped via {@link ConstructionNetworking#bootstrap(IEventBus)}.
 */
public final class SylenixConstruction {

    /** Blueprint note item. */
    public static final DeferredItem<BlueprintNote> BLUEPRINT_NOTE =
            PlatformRegistries.ITEMS.registerItem("blueprint_note", BlueprintNote::new);

    /**
     * Plain item with no custom behaviour, at the default stack size.
     */
    public static final DeferredItem<Item> WOOL_THREAD =
            PlatformRegistries.ITEMS.registerItem("wool_thread", Item::new);

    /**
     * Plain item with no custom behaviour, at the default stack size.
     */
    public static final DeferredItem<Item> BUILDERS_QUILL =
            PlatformRegistries.ITEMS.registerItem("builders_quill", Item::new);

    /** Sketchbook (stacks to 1). */
    public static final DeferredItem<BuildersSketchbookItem> BUILDERS_SKETCHBOOK =
            PlatformRegistries.ITEMS.registerItem(
                    "builders_sketchbook",
                    props -> new BuildersSketchbookItem(props.stacksTo(1)));

    /** Measuring tape (stacks to 1). */
    public static final DeferredItem<MeasuringTapeItem> MEASURING_TAPE =
            PlatformRegistries.ITEMS.registerItem(
                    "measuring_tape",
                    props -> new MeasuringTapeItem(props.stacksTo(1)));

    /**
     * Static holder, never instantiated.
     */
    private SylenixConstruction() {}

    /**
     * Calling this initialises the class, which runs the item registrations above. On any server
     * level unload, all ghost projections are cleared, not only those of that level.
     */
    public static void bootstrap(IEventBus modEventBus) {
        // Networking is set up on the mod bus before the game-bus listeners below.
        ConstructionNetworking.bootstrap(modEventBus);
        // Hooks placement events so placed blocks are matched against blueprints.
        MatchOnPlacementListener.register();
        // Register the blueprint debug command.
        PlatformEvents.onRegisterCommands(BlueprintDebugCommand::register);
        // Ensure MenuType init happens once the mod's bus is ready.
        SketchbookCaptureMenuType.touch();

        // Clear ghost projections when a server level unloads.
        PlatformEvents.onServerLevelUnload(level ->
                GhostProjectionRegistry.server().clearAll());
    }
}
