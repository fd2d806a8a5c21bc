package com.sylenix.construction.blueprint;

import com.sylenix.construction.block.BlueprintFilingCabinetBlockEntity;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Collects every non-empty {@link BlueprintData} component carried in the player's inventory
 * plus every blueprint stack inside any nearby {@link BlueprintFilingCabinetBlockEntity}.
 */
public final class BlueprintEnumerator {

    private BlueprintEnumerator() {}

    /** Source-annotated entry. {@code sourceLabel} tells where the blueprint was found. */
    public record BlueprintEntry(BlueprintData data, String sourceLabel) {}

    /**
     * Walk the inventory, then every cabinet within two blocks of {@code projectorPos}.
     * Inventory entries come first.
     */
    public static List<BlueprintEntry> enumerate(ServerPlayer player, BlockPos projectorPos) {
        // No dedup here: the same blueprint in two places yields two entries.
        List<BlueprintEntry> result = new ArrayList<>();

        // 1) Every slot of the player's inventory.
        int invSize = player.getInventory().getContainerSize();
        for (int i = 0; i < invSize; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            BlueprintData data = stack.get(PlatformDataComponents.BLUEPRINT_DATA.get());
            if (data != null && !isEmpty(data)) {
                result.add(new BlueprintEntry(data, "inventory"));
            }
        }

        // 2) Filing cabinets within radius.
        Level level = player.level();
        // Inclusive bounds give a 5×5×5 cube, 125 positions, centred on the projector.
        BlockPos min = projectorPos.offset(-2, -2, -2);
        BlockPos max = projectorPos.offset( 2,  2,  2);
        // betweenClosed reuses one mutable position, so near is only read within its iteration;
        // the label captures it as a string.
        for (BlockPos near : BlockPos.betweenClosed(min, max)) {
            BlockEntity be = level.getBlockEntity(near);
            if (be instanceof BlueprintFilingCabinetBlockEntity cab) {
                String label = "cabinet@" + near.toShortString();
                for (int s = 0; s < cab.getContainerSize(); s++) {
                    ItemStack cs = cab.getItem(s);
                    BlueprintData cd = cs.get(PlatformDataComponents.BLUEPRINT_DATA.get());
                    if (cd != null && !isEmpty(cd)) {
                        result.add(new BlueprintEntry(cd, label));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Both conditions must hold; a payload with a nonzero size but no blocks is still listed.
     */
    private static boolean isEmpty(BlueprintData data) {
        return data.size().equals(BlockPos.ZERO) && data.blocks().isEmpty();
    }

    /**
     * Dedup variant for the Construction Notepad: returns distinct blueprints by content hash,
     * scanning the inventory and every cabinet within eight blocks of the player.
     */
    public static List<BlueprintEntry> enumerateForNotepad(ServerPlayer player) {
        List<BlueprintEntry> result = new ArrayList<>();
        // Content hashes seen so far. The first copy wins, so an inventory copy beats a cabinet
        // copy, and two blueprints with equal hashes appear once.
        Set<Integer> seen = new HashSet<>();

        int invSize = player.getInventory().getContainerSize();
        for (int i = 0; i < invSize; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            BlueprintData data = stack.get(PlatformDataComponents.BLUEPRINT_DATA.get());
            if (data != null && !isEmpty(data) && seen.add(data.contentHash())) {
                result.add(new BlueprintEntry(data, "inventory"));
            }
        }

        Level level = player.level();
        BlockPos here = player.blockPosition();
        // Inclusive ±8 gives 17×17×17 = 4913 positions around the player, not the projector. This
        // matches the NoteHash.resolve radius.
        BlockPos min = here.offset(-8, -8, -8);
        BlockPos max = here.offset( 8,  8,  8);
        for (BlockPos near : BlockPos.betweenClosed(min, max)) {
            BlockEntity be = level.getBlockEntity(near);
            if (be instanceof BlueprintFilingCabinetBlockEntity cab) {
                String label = "cabinet@" + near.toShortString();
                for (int s = 0; s < cab.getContainerSize(); s++) {
                    ItemStack cs = cab.getItem(s);
                    BlueprintData cd = cs.get(PlatformDataComponents.BLUEPRINT_DATA.get());
                    if (cd != null && !isEmpty(cd) && seen.add(cd.contentHash())) {
                        result.add(new BlueprintEntry(cd, label));
                    }
                }
            }
        }

        return result;
    }
}
