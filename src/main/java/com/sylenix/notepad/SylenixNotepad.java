/*
 * Registers the notepad item, its entries data component and the locate menu; bootstrap then wires
 * networking, a quest-event source and the build scanner. For each player, the quest source builds
 * one NotepadEntryHolder for each TrackedEntry index in a notepad held in the main hand, then in
 * the off hand. Each holder reads and writes the held stack's component, so quest progress lands
 * directly on the notepad's entries.
 */
package com.sylenix.notepad;

import com.sylenix.notepad.entry.NotepadEntry;
import com.sylenix.notepad.entry.TrackedEntry;
import com.sylenix.notepad.locate.LocateMenu;
import com.sylenix.notepad.locate.LocateNetwork;
import com.sylenix.notepad.network.NotepadNetwork;
import com.sylenix.notepad.scan.BuildEntryScanner;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.quest.ObjectiveHolder;
import com.sylenix.quest.event.QuestEventDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Notepad module root. Registers the notepad item, the
 * {@code sylenix:notepad_entries} data component and the locate menu, then
 * wires the networking, the per-entry {@link QuestEventDispatcher} source and the
 * {@link BuildEntryScanner}.
 *
 * <p>The dispatcher source collects one {@link NotepadEntryHolder} per
 * {@link TrackedEntry} index in the player's main-hand and off-hand notepad
 * stacks (a dual-wield scenario fires for both).
 */
public final class SylenixNotepad {

    /**
     * Holds only static registry entries and setup methods, so it is never instantiated.
     */
    private SylenixNotepad() {}

    /**
     * NotepadItem forces a stack size of 1, so each stack holds exactly one entry list.
     */
    public static final DeferredItem<NotepadItem> NOTEPAD =
            PlatformRegistries.ITEMS.registerItem("notepad", NotepadItem::new);

    /** The notepad's one data component: its list of entries. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<NotepadEntry>>>
            NOTEPAD_ENTRIES = PlatformRegistries.DATA_COMPONENT_TYPES.register("notepad_entries",
            () -> DataComponentType.<List<NotepadEntry>>builder()
                    .persistent(NotepadEntry.CODEC.listOf())
                    .networkSynchronized(NotepadEntry.LIST_STREAM_CODEC)
                    .build());

    /**
     * IMenuTypeExtension.create builds a menu type whose client-side factory also receives the
     * extra data buffer sent when the menu opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LocateMenu>> LOCATE_MENU =
            PlatformRegistries.MENU_TYPES.register("inventory_locate",
                    () -> IMenuTypeExtension.create(LocateMenu::new));

    /** Force-class-load hook. */
    public static void touch() {}

    public static void bootstrap(IEventBus modEventBus) {
        touch();
        // Both networks register their payloads on the mod event bus passed in here.
        NotepadNetwork.register(modEventBus);
        LocateNetwork.register(modEventBus);
        // The dispatcher calls collectHeldHolders with a server player and treats each returned
        // holder as a target for objective progress.
        QuestEventDispatcher.registerSource(SylenixNotepad::collectHeldHolders);
        BuildEntryScanner.register();
    }

    /**
     * Returns a new list on each call, empty when neither hand holds a notepad. For example, a
     * main-hand notepad with entries [plain, tracked, tracked] gives holders (MAIN_HAND, 1) and
     * (MAIN_HAND, 2).
     */
    private static List<ObjectiveHolder> collectHeldHolders(ServerPlayer player) {
        List<ObjectiveHolder> out = new ArrayList<>();
        appendHolders(player, InteractionHand.MAIN_HAND, out);
        // If notepads are in both hands, each hand adds its own holders, so one event can count
        // toward both.
        appendHolders(player, InteractionHand.OFF_HAND, out);
        return out;
    }

    private static void appendHolders(ServerPlayer player, InteractionHand hand,
                                      List<ObjectiveHolder> out) {
        ItemStack held = player.getItemInHand(hand);
        // An empty hand or another item adds no holders.
        if (held.isEmpty() || !(held.getItem() instanceof NotepadItem)) return;
        List<NotepadEntry> entries = NotepadItem.getEntries(held);
        // The index counts every entry, not just tracked ones, because NotepadEntryHolder looks up
        // its entry by this position in the full list.
        for (int i = 0; i < entries.size(); i++) {
            NotepadEntry e = entries.get(i);
            // Only TrackedEntry instances carry an objective and counter, so other entries get no
            // holder.
            if (e instanceof TrackedEntry) {
                out.add(new NotepadEntryHolder(player, hand, i));
            }
        }
    }
}
