package com.sylenix.construction.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * Item-context menu for the sketchbook capture flow. It carries the two
 * selection corners and syncs a preview of the selected volume (dimensions
 * and non-air block count) through {@link ContainerData}.
 */
public class SketchbookCaptureMenu extends AbstractContainerMenu {

    /** Synced slot indices on the {@link ContainerData} bound to this menu. */
    public static final int IDX_DIM_X = 0;
    public static final int IDX_DIM_Y = 1;
    public static final int IDX_DIM_Z = 2;
    /** Low 16 bits of the non-air block count in the captured volume. */
    public static final int IDX_BLOCK_COUNT = 3;
    /** High 16 bits of the non-air block count; data slots sync as 16-bit values. */
    public static final int IDX_BLOCK_COUNT_HIGH = 4;
    public static final int DATA_SIZE = 5;

    private final BlockPos cornerA;
    private final BlockPos cornerB;
    private final ContainerData data;

    private SketchbookCaptureMenu(int containerId, Inventory inv,
                                  BlockPos cornerA, BlockPos cornerB,
                                  ContainerData data) {
        super(SketchbookCaptureMenuType.TYPE.get(), containerId);
        this.cornerA = cornerA;
        this.cornerB = cornerB;
        this.data = data;
        this.addDataSlots(data);
    }

    /** Server-side opener — has the live level reference to count blocks. */
    public static SketchbookCaptureMenu serverSide(int containerId, Inventory inv,
                                                   BlockPos a, BlockPos b) {
        SimpleContainerData previewData = new SimpleContainerData(DATA_SIZE);
        // Normalising the corners lets a and b arrive in either order.
        BlockPos min = new BlockPos(
                Math.min(a.getX(), b.getX()),
                Math.min(a.getY(), b.getY()),
                Math.min(a.getZ(), b.getZ()));
        BlockPos max = new BlockPos(
                Math.max(a.getX(), b.getX()),
                Math.max(a.getY(), b.getY()),
                Math.max(a.getZ(), b.getZ()));
        // Dimensions are inclusive: corners at x=2 and x=5 give 5 - 2 + 1 = 4, and equal corners
        // give 1.
        previewData.set(IDX_DIM_X, max.getX() - min.getX() + 1);
        previewData.set(IDX_DIM_Y, max.getY() - min.getY() + 1);
        previewData.set(IDX_DIM_Z, max.getZ() - min.getZ() + 1);
        // Counted once when the menu opens, so later block changes are not reflected. Cost grows
        // with dimX * dimY * dimZ.
        int count = countNonAir(inv.player.level(), min, max);
        previewData.set(IDX_BLOCK_COUNT, count & 0xFFFF);
        previewData.set(IDX_BLOCK_COUNT_HIGH, count >>> 16);
        // The raw corners are kept rather than min/max, so cornerA() and cornerB() return exactly
        // what was passed in.
        return new SketchbookCaptureMenu(containerId, inv, a, b, previewData);
    }

    /**
     * Client-side reconstructor — reads the two corners from the inbound
     * packet buffer; the {@link SimpleContainerData} starts zeroed.
     * The server fills them via {@link #broadcastChanges} after the menu opens.
     */
    public static SketchbookCaptureMenu clientSide(int containerId, Inventory inv,
                                                   RegistryFriendlyByteBuf buf) {
        // Read order must match the opener's writes: corner A, then corner B.
        BlockPos a = buf.readBlockPos();
        BlockPos b = buf.readBlockPos();
        return new SketchbookCaptureMenu(containerId, inv, a, b,
                new SimpleContainerData(DATA_SIZE));
    }

    public BlockPos cornerA() { return cornerA; }
    public BlockPos cornerB() { return cornerB; }

    public int dimX() { return data.get(IDX_DIM_X); }
    public int dimY() { return data.get(IDX_DIM_Y); }
    public int dimZ() { return data.get(IDX_DIM_Z); }
    public int blockCount() {
        return (data.get(IDX_BLOCK_COUNT) & 0xFFFF) | ((data.get(IDX_BLOCK_COUNT_HIGH) & 0xFFFF) << 16);
    }

    /**
     * Checks every position in the box, including both corner blocks.
     */
    private static int countNonAir(net.minecraft.world.level.Level level,
                                   BlockPos min, BlockPos max) {
        int count = 0;
        // betweenClosed yields one reused mutable position, so p must not be stored past this
        // iteration.
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            if (!level.getBlockState(p).isAir()) count++;
        }
        return count;
    }

    @Override
    public boolean stillValid(Player player) {
        // Held-item context — no block to check against, so always valid.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
