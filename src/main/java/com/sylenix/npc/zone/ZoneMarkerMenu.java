package com.sylenix.npc.zone;

import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Server-side logic shared across every zone-marker variant.
 *
 * <p>The container's player-slot grid and quick-move tail are identical
 * across variants; the per-variant difference is the input-slot count
 * tracked by {@link #inputSize}, used for slot index arithmetic.
 *
 * <p>Slot indices in this Menu (containers): {@code 0} tool, {@code 1..inputSize}
 * input, remaining output 3×3.
 * Slot indices in menu.slots (including player): 0..(inputSize + 9) container,
 * then 27 player inventory, then 9 hotbar.</p>
 */
public abstract class ZoneMarkerMenu extends AbstractContainerMenu {

    /* Container ids — all are view into the synced ContainerData. */
    public static final int IDX_STATUS = 0;
    public static final int IDX_CYCLE = 1;
    public static final int IDX_X_R = 2;
    public static final int IDX_Z_R = 3;
    public static final int IDX_Y_UP = 4;
    public static final int IDX_Y_DOWN = 5;
    public static final int DATA_COUNT = 6;

    /** Button id for "unassign laborer". Range shared by all variants. */
    public static final int BUTTON_UNASSIGN = 1;
    /** Button id for "toggle zone-outline preview". */
    public static final int BUTTON_TOGGLE_ZONE = 3;

    /** Player-inventory start x. */
    public static final int INV_X = 49;

    protected final ZoneMarkerBlockEntity be;
    protected final ContainerData data;
    /** Cached input-slot count for slot-index arithmetic. */
    protected final int inputSize;

    protected ZoneMarkerMenu(MenuType<?> type, int containerId, Inventory playerInv,
            ZoneMarkerBlockEntity be) {
        // Everything below needs inputSize, so it is cached before any slot is added.
        super(type, containerId);
        this.be = be;
        this.inputSize = be.inputSize();

        ContainerData live = makeData(be);
        this.data = playerInv.player.level().isClientSide()
                ? new SimpleContainerData(DATA_COUNT) : live;
        // The client copy starts from the client block entity (its update tag carries the radii),
        // so the screen's sliders open at the stored radii before the first sync.
        if (data != live) for (int i = 0; i < DATA_COUNT; i++) data.set(i, live.get(i));
        // The menu syncs these six values to the client. On the server each read goes live to the block entity.
        addDataSlots(data);

        SimpleContainer inv = be.inventory();

        /* ---- Container slots ---------------------------------------------------
         * Tool slot (index 0). Single position regardless of inputSize. */
        final int rightColX = 140;
        final int toolY = 40;
        final int outputY0 = 70;

        // Slots are added in a fixed order: tool, inputs, 3×3 output, player grid, hotbar.
        // quickMoveStack's index ranges depend on this order.
        this.addSlot(new Slot(inv, be.toolSlotIndex(), rightColX, toolY) {
            @Override public boolean mayPlace(ItemStack stack) { return be.toolSlotAccepts(stack); }
        });

        /* Input slots — laid out in a row to the right of the tool slot. */
        final int inputStartX = 176;
        for (int i = 0; i < inputSize; i++) {
            // Copied into a final local so the anonymous slot can capture it. inputSlotAccepts
            // gets the relative input index 0..inputSize-1, not the container slot index.
            final int rel = i;
            this.addSlot(new Slot(inv, be.firstInputSlot() + i,
                    inputStartX + i * 18, toolY) {
                @Override public boolean mayPlace(ItemStack stack) {
                    return be.inputSlotAccepts(rel, stack);
                }
            });
        }

        /* 3×3 output grid. Player can take but not manually place. */
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                this.addSlot(new Slot(inv, be.firstOutputSlot() + r * 3 + c,
                        rightColX + c * 18,
                        outputY0 + r * 18) {
                    @Override public boolean mayPlace(ItemStack stack) { return false; }
                });
            }
        }

        /* Player inventory (3 rows of 9). */
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Player inventory slots 9..35 are the main grid. Slots 0..8 are the hotbar, added
                // after it.
                this.addSlot(new Slot(playerInv, 9 + r * 9 + c,
                        INV_X + c * 18, 202 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            this.addSlot(new Slot(playerInv, c, INV_X + c * 18, 260));
        }

        /* Refresh the assigned-worker name on every opening. */
        be.refreshAssignedWorkerName();
    }

    private static ContainerData makeData(ZoneMarkerBlockEntity be) {
        return new ContainerData() {
            @Override public int get(int i) {
                return switch (i) {
                    // Enum ordinals are sent, so the client decodes them with the same constant
                    // order.
                    case IDX_STATUS -> be.status().ordinal();
                    case IDX_CYCLE -> be.cycleState().ordinal();
                    case IDX_X_R -> be.radii().xRadius();
                    case IDX_Z_R -> be.radii().zRadius();
                    case IDX_Y_UP -> be.radii().yUp();
                    case IDX_Y_DOWN -> be.radii().yDown();
                    default -> 0;
                };
            }
            // Writes are ignored. get always reports the block entity's current state.
            @Override public void set(int i, int v) { /* read-only; values come from the block entity */ }
            @Override public int getCount() { return DATA_COUNT; }
        };
    }

    protected static ZoneMarkerBlockEntity resolveBe(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof ZoneMarkerBlockEntity zm) return zm;
        // Fails loudly when no zone marker stands at pos, instead of returning null.
        throw new IllegalStateException("Zone marker BE missing at " + pos);
    }

    /* ---------------- Public read accessors for the screen ---------------- */

    public ZoneMarkerStatus statusFromData()  { return ZoneMarkerStatus.values()[data.get(IDX_STATUS)]; }
    public CycleState cycleFromData()         { return CycleState.values()[data.get(IDX_CYCLE)]; }
    public ZoneRadii radiiFromData() {
        return new ZoneRadii(
                data.get(IDX_X_R), data.get(IDX_Z_R),
                data.get(IDX_Y_UP), data.get(IDX_Y_DOWN));
    }
    public ZoneMarkerBlockEntity be()         { return be; }
    public String assignedWorkerName()        { return be.assignedWorkerName(); }
    public boolean showZoneEnabled()          { return be.showZone(); }

    /* ---------------- Click-button server actions ---------------- */

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_UNASSIGN)    return unassignBoundLaborer();
        if (id == BUTTON_TOGGLE_ZONE) { be.toggleShowZone(); return true; }
        return false;
    }

    private boolean unassignBoundLaborer() {
        // Only acts on the server. On the client it returns false without touching anything.
        if (!(be.getLevel() instanceof ServerLevel sl)) return false;
        BlockPos here = be.getBlockPos();
        boolean changed = false;
        // Only workers inside a 64-block inflated box around the marker whose workstation is this
        // marker are found. A bound worker farther away stays bound.
        for (SylenixWorker w : sl.getEntitiesOfClass(SylenixWorker.class,
                new AABB(here).inflate(64.0), worker -> here.equals(worker.workstation()))) {
            w.setWorkstation(null);
            w.setCamping(false);
            if (w.isSleeping()) w.stopSleeping();
            changed = true;
        }
        // The name is cleared and the quarry notified only when at least one worker was actually
        // released.
        if (changed) {
            be.setAssignedWorkerName("");
            if (be instanceof QuarryMarkerBlockEntity q) {
                q.onWorkersUnassigned();
            }
        }
        return changed;
    }

    /* ---------------- AbstractContainerMenu plumbing ---------------- */

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must be within 8 blocks of the marker centre.
        return be.getLevel() != null
                && be.getLevel().getBlockEntity(be.getBlockPos()) == be
                && be.getBlockPos().distToCenterSqr(player.position()) <= 64.0D;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack src = slot.getItem();
        ItemStack copy = src.copy();
        // Example: with inputSize 2 this is 1 + 2 + 9 = 12. Menu slots 0..11 belong to the marker
        // and 12 onward to the player.
        int beSlotsEnd = 1 + inputSize + 9; // tool + N inputs + 9 outputs

        if (index < beSlotsEnd) {
            // reverse = true fills player slots from the hotbar end first.
            if (!this.moveItemStackTo(src, beSlotsEnd, this.slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // The tool slot takes precedence. A stack the tool slot accepts is never shift-clicked
            // into the inputs.
            if (be.toolSlotAccepts(src)) {
                if (!this.moveItemStackTo(src, 0, 1, false)) return ItemStack.EMPTY;
            } else if (anyInputAccepts(src)) {
                // A stack is offered to the whole input range. The per-slot mayPlace checks decide
                // which slots take it.
                if (!this.moveItemStackTo(src, 1, 1 + inputSize, false)) return ItemStack.EMPTY;
            } else return ItemStack.EMPTY;
        }

        // A fully moved stack leaves the source slot explicitly empty.
        if (src.isEmpty()) slot.set(ItemStack.EMPTY);
        else               slot.setChanged();
        // The copy of the pre-move stack is returned. An empty return signals that nothing moved.
        return copy;
    }

    private boolean anyInputAccepts(ItemStack stack) {
        for (int i = 0; i < inputSize; i++) {
            if (be.inputSlotAccepts(i, stack)) return true;
        }
        return false;
    }
}
