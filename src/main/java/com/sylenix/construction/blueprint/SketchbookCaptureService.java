package com.sylenix.construction.blueprint;

import com.sylenix.construction.SylenixConstruction;
import com.sylenix.construction.item.BuildersSketchbookItem;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.quest.event.hooks.SketchbookCaptureHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-side capture logic. Reads every block inside the bounded box,
 * consults {@link IBlueprintCaptureBE} for any tile-entity overrides, packs a
 * {@link BlueprintData}, attaches it to a Blueprint Note, and clears corner A
 * on the player's sketchbooks.
 */
public final class SketchbookCaptureService {
    private SketchbookCaptureService() {}

    /**
     * Captures the region defined by sketchbook corners A and B and stamps it
     * into a fresh Blueprint Note placed in the player's inventory.
     */
    public static void captureAndDrop(ServerPlayer player, BlockPos cornerA, BlockPos cornerB,
                                      String name, Optional<String> description) {
        ServerLevel level = player.level();
        // Taking min and max per axis lets the corners be given in either order. The box includes
        // both corners.
        BlockPos min = new BlockPos(
                Math.min(cornerA.getX(), cornerB.getX()),
                Math.min(cornerA.getY(), cornerB.getY()),
                Math.min(cornerA.getZ(), cornerB.getZ()));
        BlockPos max = new BlockPos(
                Math.max(cornerA.getX(), cornerB.getX()),
                Math.max(cornerA.getY(), cornerB.getY()),
                Math.max(cornerA.getZ(), cornerB.getZ()));

        // The +1 counts both corners: corners at x=3 and x=10 give dx=8.
        int dx = max.getX() - min.getX() + 1;
        int dy = max.getY() - min.getY() + 1;
        int dz = max.getZ() - min.getZ() + 1;
        // The size check runs before the blank-note search, so an oversized box never consumes a
        // note. A width of 32 passes and 33 fails.
        if (dx > 32 || dy > 32 || dz > 32) {
            player.sendOverlayMessage(Component.translatable(
                    "item.sylenix.builders_sketchbook.capture_failed_too_big"));
            return;
        }

        // Find the first blank Blueprint Note in the hotbar, then the main
        // inventory, so we can consume it. If none, abort.
        int blankSlot = findBlankBlueprintNoteSlot(player);
        if (blankSlot < 0) {
            player.sendOverlayMessage(Component.translatable(
                    "item.sylenix.builders_sketchbook.capture_failed_no_blank"));
            return;
        }

        // Enumerate blocks; the entry list follows BlockPos.betweenClosed order.
        List<BlueprintData.Entry> entries = new ArrayList<>();
        // betweenClosed reuses one mutable position, but subtract returns a new BlockPos, so
        // relPos stays fixed once stored.
        for (BlockPos worldPos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(worldPos);
            // Air is skipped, so entries holds only non-air blocks and entries.size() is the block
            // count shown to the player.
            if (state.isAir()) continue;

            BlockPos relPos = worldPos.subtract(min);
            Optional<CompoundTag> beTag = Optional.empty();
            BlockEntity be = level.getBlockEntity(worldPos);
            if (be instanceof IBlueprintCaptureBE captureBE) {
                CompoundTag captured = captureBE.captureForBlueprint(level.registryAccess());
                // A null tag and an empty tag are treated alike: the entry carries no block-entity
                // data.
                if (captured != null && !captured.isEmpty()) {
                    beTag = Optional.of(captured);
                }
            }
            entries.add(new BlueprintData.Entry(relPos, state, beTag));
        }

        // Holds the dimensions, not a position. A 3×1×2 box gives (3,1,2).
        BlockPos size = new BlockPos(dx, dy, dz);
        UUID author = player.getUUID();
        long now = System.currentTimeMillis();
        // A null or blank name is stored as an empty Optional, and the success message then shows
        // "Untitled".
        String trimmedName = name == null ? "" : name.trim();
        BlueprintData.Metadata metadata = new BlueprintData.Metadata(
                trimmedName.isEmpty() ? Optional.empty() : Optional.of(trimmedName),
                description.map(String::trim).filter(s -> !s.isEmpty()),
                Optional.of(author),
                Optional.of(now));

        BlueprintData blueprint = new BlueprintData(
                1,
                size,
                BlockPos.ZERO,
                entries,
                metadata);

        // Build the resulting Note stack and burn the blank slot.
        ItemStack note = new ItemStack(SylenixConstruction.BLUEPRINT_NOTE.get());
        note.set(PlatformDataComponents.BLUEPRINT_DATA.get(), blueprint);
        // The blank is shrunk only here, so every earlier return leaves the inventory untouched.
        player.getInventory().getItem(blankSlot).shrink(1);
        // When the inventory is full, the note is dropped at the player rather than lost.
        if (!player.getInventory().add(note)) player.drop(note, false);

        // Clear corner A on every sketchbook in the inventory so the next
        // capture starts from a fresh selection.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack st = player.getInventory().getItem(i);
            if (!(st.getItem() instanceof BuildersSketchbookItem)) continue;
            // Every container slot is checked here, unlike the blank-note search, which stops at
            // 35.
            st.remove(PlatformDataComponents.SKETCHBOOK_CORNER_A.get());
        }

        // Fire the research trigger and the quest progression hook.
        ResearchTriggerDispatcher.INSTANCE.fireSketchbookCapture(player);
        SketchbookCaptureHooks.fire(player);
        player.sendOverlayMessage(Component.translatable(
                "item.sylenix.builders_sketchbook.capture_succeeded",
                trimmedName.isEmpty() ? "Untitled" : trimmedName,
                entries.size()));
    }

    /**
     * Searches slots 0–8, then 9–35, and returns -1 if neither has a blank note.
     */
    private static int findBlankBlueprintNoteSlot(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < 9; i++) { // hotbar first
            if (isBlankBlueprintNote(inv.getItem(i))) return i;
        }
        for (int i = 9; i < 36; i++) { // then main inventory
            if (isBlankBlueprintNote(inv.getItem(i))) return i;
        }
        return -1;
    }

    /**
     * A note is blank if it has no blueprint component or has one with no blocks. Capturing an
     * all-air box therefore produces a note that counts as blank again.
     */
    private static boolean isBlankBlueprintNote(ItemStack stack) {
        if (!stack.is(SylenixConstruction.BLUEPRINT_NOTE.get())) return false;
        BlueprintData data = stack.getOrDefault(PlatformDataComponents.BLUEPRINT_DATA.get(), BlueprintData.EMPTY);
        return data.blocks().isEmpty();
    }
}
