package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.multiblock.AbstractMultiblockController;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Stamp-tool geometry helper that resolves a clicked block position to
 * the {@link AbstractMultiblockController} that owns it (as either the
 * controller itself or via a non-controller member). Used by
 * {@link IronStampItem} so a stamp click on any member of a structure
 * reaches the controller's commissioning latch — one stamp per
 * structure, not one per member.
 *
 * <p>The multiblock framework exposes
 * {@link AbstractMultiblockController#members()} on the controller, so
 * locating it from a member is a small scan over a 9×9×9 bounding box
 * around the clicked pos.
 */
public final class MultiblockMemberLocator {

    private MultiblockMemberLocator() {}

    /**
     * Returns the clicked block entity if it is an assembled controller;
     * otherwise scans a 4-block radius for an assembled
     * {@link AbstractMultiblockController} whose {@code members()} set
     * contains {@code clickedPos}. Returns the controller on hit,
     * {@code null} on miss.
     */
    @Nullable
    public static AbstractMultiblockController findControllerFor(Level level, BlockPos clickedPos) {
        BlockEntity directBe = level.getBlockEntity(clickedPos);
        // An unassembled controller at the clicked position does not short-circuit. The scan below
        // can still return a different assembled controller that lists this position.
        if (directBe instanceof AbstractMultiblockController c && c.isAssembled()) {
            return c;
        }
        // Scan a small bounding box; cheap enough at right-click frequency.
        final int radius = 4;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // If two assembled controllers both list the position, the first one found in scan order
        // wins: lowest x, then y, then z.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.set(clickedPos.getX() + dx,
                               clickedPos.getY() + dy,
                               clickedPos.getZ() + dz);
                    BlockEntity be = level.getBlockEntity(cursor);
                    if (be instanceof AbstractMultiblockController controller
                            && controller.isAssembled()
                            && controller.members().contains(clickedPos)) {
                        return controller;
                    }
                }
            }
        }
        return null;
    }
}
