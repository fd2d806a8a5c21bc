package com.sylenix.npc.block;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure-function housing-unit validator. Given a controller position and a tiny
 * level view, returns a result describing whether the surrounding room is a
 * valid housing unit (27..125 inner blocks, at least one bed and one door).
 *
 * <p>The validator is decoupled from the game level via {@link LevelView}
 * so the logic can be exercised without a running server.</p>
 */
public final class HousingUnitValidator {

    /** Inclusive lower bound on inner volume. */
    public static final int MIN_INNER = 27; // 3x3x3 minimum
    /** Upper bound — flood-fill ceiling for an enclosed room. */
    public static final int MAX_INNER = 5 * 5 * 5;

    private HousingUnitValidator() {}

    /** Discriminator describing why a candidate room failed validation. */
    public enum Reason {
        /**
         * The ordinal of each constant is sent through ContainerData, so the declaration order is
         * what the menu decodes.
         */
        VALID("sylenix.menu.housing.valid"),
        TOO_LARGE("sylenix.menu.housing.invalid.too_large"),
        TOO_SMALL("sylenix.menu.housing.invalid.too_small"),
        NO_BED("sylenix.menu.housing.invalid.no_bed"),
        NO_DOOR("sylenix.menu.housing.invalid.no_door"),
        UNKNOWN("sylenix.menu.housing.invalid.unknown");

        private final String langKey;

        Reason(String langKey) {
            this.langKey = langKey;
        }

        /**
         * @return the lang key the menu's readout should resolve into text
         *         through {@code Component.translatable(langKey)} so the
         *         player-visible string is locale-aware.
         */
        public String reasonKey() {
            return langKey;
        }
    }

    /**
     * Validation result for a candidate room.
     */
    public record Result(
            boolean valid,
            int innerVolume,
            int beds,
            int doors,
            int moraleBonus,
            Reason reason) {
        /**
         * @return lang key for the readout's {@code Component.translatable}
         *         resolution; same value the {@link #reason()}'s enum
         *         exposes directly.
         */
        public String reasonKey() { return reason.reasonKey(); }
    }

    /**
     * Minimal level abstraction. Adapted to a {@link LevelReader} in
     * production; other implementations can supply a simpler view.
     */
    public interface LevelView {
        /** @return true if the supplied position holds a bed. */
        boolean isBed(BlockPos pos);
        /** @return true if the supplied position holds a door. */
        boolean isDoor(BlockPos pos);
        /** @return true if the position is "open" interior space. */
        boolean isOpen(BlockPos pos);
    }

    /**
     * Validate a candidate room anchored at {@code controllerPos}.
     *
     * @param level      a level view covering the room's neighbourhood.
     * @param controllerPos position of the housing controller.
     * @return the {@link Result}; never null.
     */
    public static Result validate(LevelReader level, BlockPos controllerPos) {
        return validate(new LevelView() {
            @Override public boolean isBed(BlockPos pos) {
                return level.getBlockState(pos).is(BlockTags.BEDS);
            }
            @Override public boolean isDoor(BlockPos pos) {
                // Only blocks in the doors tag count; trapdoors are not included.
                return level.getBlockState(pos).is(BlockTags.DOORS);
            }
            @Override public boolean isOpen(BlockPos pos) {
                BlockState s = level.getBlockState(pos);
                // Replaceable blocks such as plants or snow layers count as interior space just
                // like air.
                return s.isAir() || s.canBeReplaced();
            }
        }, controllerPos);
    }

    /** Overload taking a {@link LevelView}. */
    public static Result validate(LevelView level, BlockPos controllerPos) {
        // Bounded flood-fill from the controller position.
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // The controller position is seeded without an isOpen check, so it always counts as one
        // unit of volume.
        queue.add(controllerPos);
        visited.add(controllerPos);

        int beds = 0;
        int doors = 0;
        int airCount = 0;
        boolean leaked = false;

        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // Volume is the number of cells taken off the queue, and the controller cell is
            // included in it.
            airCount++;
            // The fill stops at 134 cells (125 + 8 + 1). That bounds the work for rooms that open
            // onto the outdoors.
            if (airCount > MAX_INNER + 8) { // small slack over the ceiling before treating the room as open
                leaked = true;
                break;
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (visited.contains(n)) continue;
                // Beds and doors are marked visited but never queued, so the fill does not pass
                // through them. Each block is counted once; a two-block bed with both halves
                // touching the room counts 2.
                if (level.isBed(n)) {
                    visited.add(n);
                    beds++;
                } else if (level.isDoor(n)) {
                    visited.add(n);
                    doors++;
                } else if (level.isOpen(n)) {
                    visited.add(n);
                    queue.add(n);
                }
            }
        }

        // The checks run in this order, so the first failing check sets the reason: a huge room
        // with no bed reports TOO_LARGE, not NO_BED.
        if (leaked || airCount > MAX_INNER) {
            return new Result(false, airCount, beds, doors, 0, Reason.TOO_LARGE);
        }
        if (airCount < MIN_INNER) {
            return new Result(false, airCount, beds, doors, 0, Reason.TOO_SMALL);
        }
        if (beds < 1) {
            return new Result(false, airCount, beds, doors, 0, Reason.NO_BED);
        }
        if (doors < 1) {
            return new Result(false, airCount, beds, doors, 0, Reason.NO_DOOR);
        }
        // Morale bonus scales with room size.
        int morale;
        // Volume 100..125 gives 20, 60..99 gives 10, and 27..59 gives 0; every invalid result gets
        // 0.
        if (airCount >= 100) morale = 20;
        else if (airCount >= 60) morale = 10;
        else morale = 0;
        return new Result(true, airCount, beds, doors, morale, Reason.VALID);
    }
}
