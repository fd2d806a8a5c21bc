package com.sylenix.construction.ghost.client;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.ghost.GhostProjection;

import java.util.Optional;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Raycasts the player's view against every active ghost projection and picks
 * the closest block cell whose AABB the look vector passes through. Used by
 * {@link GhostCrosshairHud} to label what the player is aiming at.
 *
 * <p>Skipped cells:
 * <ul>
 *   <li>Layers hidden by {@link BlueprintZLayerFilter#allowPredicate}, so
 *       hover doesn't surface a cell that isn't actually visible.</li>
 *   <li>{@link GhostProjection#dispelledPositions} — cells already
 *       confirmed as built no longer render and shouldn't claim focus.</li>
 * </ul>
 *
 * <p>Camera entity differences (third person, etc.) are ignored — we use
 * eye position + look vector regardless.
 */
public final class GhostCrosshairTarget {

    /** Maximum hover distance in blocks. */
    public static final double PICK_RANGE = 8.0;
    private static final double PICK_RANGE_SQ = PICK_RANGE * PICK_RANGE;

    /**
     * Result of a successful {@link #pick} call.
     *
     * @param projection   projection that owns the targeted ghost cell.
     * @param entry        local entry inside the projection's blueprint.
     * @param worldPos     world-space cell position (projection origin + entry).
     * @param inventoryCount quantity of {@code entry.state().getBlock().asItem()}
     *                     the player has across all inventory slots. Used
     *                     by the label.
     */
    public record TargetedCell(
            GhostProjection projection,
            BlueprintData.Entry entry,
            BlockPos worldPos,
            int inventoryCount) {}

    private GhostCrosshairTarget() {}

    /**
     * @return the closest ghost cell the local player is currently aiming at,
     *         or null when nothing's in range.
     */
    public static TargetedCell pick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) return null;
        ClientGhostProjections projections = ClientGhostProjections.instance();
        if (!projections.activeProjections().iterator().hasNext()) return null;

        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle();
        // Clipping only against this segment limits every hit to PICK_RANGE, 8 blocks from the
        // eye.
        Vec3 rayEnd = eye.add(look.scale(PICK_RANGE));

        TargetedCell nearest = null;
        // Starting at the squared range, 64, means a hit must be strictly closer than 8 blocks to
        // count.
        double nearestDistSq = PICK_RANGE_SQ;

        for (GhostProjection proj : projections.activeProjections()) {
            IntPredicate zAllow = BlueprintZLayerFilter.allowPredicate(proj);
            // Every blueprint entry is tested against the ray, with no distance cull before the
            // clip.
            for (BlueprintData.Entry entry : proj.blueprint().blocks()) {
                if (!zAllow.test(entry.pos().getY())) continue;
                if (proj.dispelledPositions().contains(entry.pos())) continue;
                BlockPos worldPos = proj.toWorldPos(entry.pos());
                AABB cellBox = new AABB(worldPos);
                // Skip cells whose box contains the eye position outright.
                if (cellBox.contains(eye)) continue;
                Optional<Vec3> hit = cellBox.clip(eye, rayEnd);
                if (hit.isEmpty()) continue;
                double distSq = eye.distanceToSqr(hit.get());
                // The comparison is strict, so on a tie the cell found first keeps the target.
                if (distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    // The inventory is only scanned when a closer hit replaces the current one,
                    // not for every cell tested.
                    int invCount = countInInventory(player.getInventory(), entry);
                    nearest = new TargetedCell(proj, entry, worldPos, invCount);
                }
            }
        }
        return nearest;
    }

    private static int countInInventory(Inventory inv, BlueprintData.Entry entry) {
        Item item = entry.state().getBlock().asItem();
        // Blocks with no item form count as zero, which shows the "lacking" line.
        if (item == Items.AIR) return 0;
        int total = 0;
        // Walk the slots through the standard Container API.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // Stacks are matched on the item alone, so components and other stack data are
            // ignored.
            if (!stack.isEmpty() && stack.getItem() == item) {
                total += stack.getCount();
            }
        }
        return total;
    }
}
