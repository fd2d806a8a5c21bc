package com.sylenix.tier.t2_transport.menu;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.entity.CargoCarEntity;
import com.sylenix.tier.t2_transport.item.CargoModuleItem;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Menu over a cargo car: the module slot, slots that depend on the module, then the player's
 * inventory. car is null on the client when the UUID did not resolve, and stillValid then closes
 * the menu.
 */
public class CargoCarMenu extends AbstractContainerMenu {

    /** Slot indices in {@code slots[]}. Cargo contents occupy 1..1+N where N is per-module. */
    public static final int SLOT_MODULE = 0;

    /** {@link ContainerData} indices for synced int values. */
    public static final int IDX_TANK_MB = 0;
    public static final int IDX_TANK_CAP = 1;
    public static final int IDX_MODULE_TYPE_ORDINAL = 2;
    /**
     * Must equal the number of IDX_ constants, which are 0..2.
     */
    public static final int DATA_SIZE = 3;

    /** Sentinel: no module installed. */
    public static final int MODULE_TYPE_NONE = -1;

    private static final int MODULE_SLOT_X = 8;
    private static final int MODULE_SLOT_Y = 18;
    private static final int CONTENTS_X = 8;
    private static final int CONTENTS_Y = 38;   // 9-wide grid for inventory/flat_block
    private static final int HOPPER_X = 80;     // middle column for the single hopper slot
    private static final int HOPPER_Y = 38;
    private static final int INV_X = 8;
    private static final int INV_Y = 90;
    private static final int HOTBAR_Y = 148;

    @Nullable
    private final CargoCarEntity car;

    /** 1-slot container holding the car's module stack; changes are written back to the car. */
    private final Container moduleSlotContainer;
    /** Per-module contents container. Null for module types without slots. */
    @Nullable
    private final Container contentsContainer;
    /** ContainerData mirror of the car's server-side values. */
    private final ContainerData data;
    /** Number of cargo slots built. 0 for tank, 1 for hopper, count for inventory modules. */
    private final int contentsSlotCount;

    /** Server-side constructor: car passed directly. */
    public CargoCarMenu(int containerId, Inventory playerInv, CargoCarEntity car) {
        super(Tier2Transport.CARGO_CAR_MENU.get(), containerId);
        this.car = car;
        this.data = new SimpleContainerData(DATA_SIZE);

        // Module-slot container — backed by an in-memory ItemStack rather than the entity directly so
        // we can intercept setChanged and persist via car.setCargoModule.
        this.moduleSlotContainer = new SimpleContainer(1) {
            @Override
            public void setChanged() {
                // Runs on every change, including removal, so the car always holds whatever is in
                // slot 0.
                super.setChanged();
                if (CargoCarMenu.this.car != null) {
                    CargoCarMenu.this.car.setCargoModule(getItem(0));
                }
            }
        };
        // SimpleContainer.setItem calls setChanged, which writes this same stack back to the car.
        // That is why car must be assigned above.
        moduleSlotContainer.setItem(0, car != null ? car.cargoModule() : ItemStack.EMPTY);

        // Contents container depends on the current module type.
        CargoModuleType type = currentModuleType();
        if (car != null && contentsTypeUsesGrid(type)) {
            this.contentsContainer = new ListBackedContainer(car.moduleInventory());
            // The grid has one slot per entry in the car's module inventory list.
            this.contentsSlotCount = contentsContainer.getContainerSize();
        } else if (car != null && type == CargoModuleType.HOPPER) {
            // 1-slot hopper buffer.
            this.contentsContainer = new ListBackedContainer(car.moduleInventory());
            // Only index 0 of the list gets a slot.
            this.contentsSlotCount = 1;
        } else {
            this.contentsContainer = null;
            this.contentsSlotCount = 0;
        }

        // --- Slot layout ---
        // Module slot
        this.addSlot(new ModuleSlot(moduleSlotContainer, 0, MODULE_SLOT_X, MODULE_SLOT_Y));

        // Contents slots — only laid out when relevant.
        if (contentsContainer != null && type != null) {
            switch (type) {
                case INVENTORY, FLAT_BLOCK -> addGridSlots(contentsContainer, CONTENTS_X, CONTENTS_Y, contentsSlotCount);
                case HOPPER -> this.addSlot(new HopperSlot(contentsContainer, 0, HOPPER_X, HOPPER_Y, hopperStackLimit(car)));
                default -> { /* no contents slots */ }
            }
        }

        // Player main inventory (3 rows × 9 cols)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9..35 are the main rows and 0..8 the hotbar, on an
                // 18-pixel pitch.
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Player hotbar
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }

        // Sync ints
        this.addDataSlots(data);
        // Seed initial int values (the synced values only update via broadcastChanges).
        if (car != null) {
            // On the client this seeds from the client copy of the car until the server's values
            // arrive.
            data.set(IDX_TANK_MB, car.moduleTankMb());
            data.set(IDX_TANK_CAP, tankCapacityFor(car));
            data.set(IDX_MODULE_TYPE_ORDINAL, type == null ? MODULE_TYPE_NONE : type.ordinal());
        }
    }

    /** Client-side constructor: buffer carries the car UUID, then its cargo module. */
    public CargoCarMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The buffer must start with the car's UUID.
        this(containerId, playerInv,
                resolveClientCar(playerInv, buf.readUUID(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
    }

    /** The client's car gets its module only from the open data; the slots are sized from it. */
    @Nullable
    private static CargoCarEntity resolveClientCar(Inventory inv, UUID carUuid, ItemStack module) {
        Level level = inv.player.level();
        if (level instanceof ClientLevel cl) {
            // Searches only entities loaded for rendering. A car not present there yields null.
            for (Entity e : cl.entitiesForRendering()) {
                if (e instanceof CargoCarEntity cc && cc.getUUID().equals(carUuid)) {
                    cc.setCargoModule(module);
                    return cc;
                }
            }
        }
        return null;
    }

    @Nullable public CargoCarEntity car() { return car; }

    // ===== ContainerData-backed accessors =====

    public int tankMb() { return data.get(IDX_TANK_MB); }

    public int tankCap() {
        int c = data.get(IDX_TANK_CAP);
        // Clamped to at least 1, so a ratio such as tankMb / tankCap never divides by zero, even
        // before the first sync.
        return Math.max(1, c);
    }

    @Nullable public CargoModuleType moduleType() {
        int ord = data.get(IDX_MODULE_TYPE_ORDINAL);
        // Out-of-range ordinals, including MODULE_TYPE_NONE (-1), map to null.
        if (ord < 0 || ord >= CargoModuleType.values().length) return null;
        return CargoModuleType.values()[ord];
    }

    public int contentsSlotCount() { return contentsSlotCount; }

    // ===== Module-type slot kinds =====

    @Nullable
    private CargoModuleType currentModuleType() {
        if (car == null || car.cargoModule().isEmpty()) return null;
        // A module stack without the type component also gives null.
        return car.cargoModule().get(PlatformDataComponents.CARGO_MODULE_TYPE.get());
    }

    private static boolean contentsTypeUsesGrid(@Nullable CargoModuleType type) {
        return type == CargoModuleType.INVENTORY || type == CargoModuleType.FLAT_BLOCK;
    }

    private static int tankCapacityFor(CargoCarEntity car) {
        // The cast truncates: 1000 × 1.5 gives 1500, and any fraction is dropped.
        return (int) (CargoModuleType.TANK.baselineCapacity() * car.frameSize().capacityMultiplier());
    }

    private static int hopperStackLimit(CargoCarEntity car) {
        // Allow up to "baseline capacity" stacks in the single hopper slot. Multiplied by frame capacity.
        int stacks = (int) (CargoModuleType.HOPPER.baselineCapacity() * car.frameSize().capacityMultiplier());
        // baselineCapacity stacks × 64. For example, 4 × 1.5 = 6 stacks gives 384, and a product
        // of 0 still gives 64.
        return Math.max(64, stacks * 64);   // at least 1 full stack
    }

    // ===== Slot helpers =====

    private void addGridSlots(Container container, int x0, int y0, int count) {
        // Ceiling of count/9: 27 slots make 3 rows, and 10 slots make 2 rows with a single slot in
        // the second.
        int rows = (count + 8) / 9;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 9 && r * 9 + c < count; c++) {
                this.addSlot(new Slot(container, r * 9 + c, x0 + c * 18, y0 + r * 18));
            }
        }
    }

    /** Refresh the synced values from the car (server side) before broadcasting changes. */
    @Override
    public void broadcastChanges() {
        // Only the server reads from the car. Client values arrive through the synced data slots.
        if (car != null && !car.level().isClientSide()) {
            data.set(IDX_TANK_MB, car.moduleTankMb());
            data.set(IDX_TANK_CAP, tankCapacityFor(car));
            CargoModuleType t = currentModuleType();
            data.set(IDX_MODULE_TYPE_ORDINAL, t == null ? MODULE_TYPE_NONE : t.ordinal());
        }
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared.
        return car != null && car.isAlive() && car.distanceToSqr(player) < 64.0;
    }

    /**
     * Shift-click logic. Three zones:
     * <ul>
     *   <li><b>0</b> — module slot</li>
     *   <li><b>1..1+N</b> — per-module cargo slots (N = {@link #contentsSlotCount})</li>
     *   <li><b>1+N..1+N+27</b> — player main inventory</li>
     *   <li><b>1+N+27..1+N+36</b> — player hotbar</li>
     * </ul>
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // These zone bounds must match the order in which slots were added in the constructor.
        final int contentsStart = 1;
        final int contentsEnd = contentsStart + contentsSlotCount;
        final int playerStart = contentsEnd;
        final int playerMainEnd = playerStart + 27;
        final int hotbarEnd = playerMainEnd + 9;

        if (index == SLOT_MODULE) {
            // From module slot → player inventory.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (index >= contentsStart && index < contentsEnd) {
            // From a contents slot → player inventory.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
        } else {
            // From player inventory → priority: module slot if it's a module, else contents slots.
            if (stack.getItem() instanceof CargoModuleItem) {
                if (!this.moveItemStackTo(stack, SLOT_MODULE, SLOT_MODULE + 1, false)) return ItemStack.EMPTY;
            } else if (contentsSlotCount > 0) {
                if (!this.moveItemStackTo(stack, contentsStart, contentsEnd, false)) return ItemStack.EMPTY;
            } else {
                return ItemStack.EMPTY;
            }
        }

        // Emptied source slots are cleared. Otherwise setChanged lets the module container write
        // back to the car.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved ends the repeated shift-click transfer.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // No contents transfer needed — Container-backed views write through automatically.
    }

    // ===== Custom slot classes =====

    /** Module slot: only accepts {@link CargoModuleItem}. Max stack = 1. Locked when contents present. */
    private final class ModuleSlot extends Slot {
        ModuleSlot(Container c, int idx, int x, int y) { super(c, idx, x, y); }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof CargoModuleItem;
        }

        @Override
        public int getMaxStackSize() { return 1; }

        /**
         * Blocks removal while the grid, tank or flat block holds anything.
         */
        @Override
        public boolean mayPickup(Player player) {
            // Cannot remove module if any contents present.
            return contentsAreEmpty();
        }
    }

    /**
     * 1-slot hopper buffer with a configurable stack limit, still capped by the item's own
     * max stack size.
     */
    private static final class HopperSlot extends Slot {
        private final int max;
        HopperSlot(Container c, int idx, int x, int y, int max) { super(c, idx, x, y); this.max = max; }

        @Override
        public int getMaxStackSize() { return max; }

        @Override
        public int getMaxStackSize(ItemStack stack) { return Math.min(max, stack.getMaxStackSize()); }
    }

    /**
     * Container view over a {@code List<ItemStack>} backing list. Lets the per-module contents slots
     * write through to the car's module inventory list.
     */
    private static final class ListBackedContainer extends SimpleContainer {
        /**
         * The car's own list, held by reference. Reads come from it, so every write below must
         * also update it.
         */
        private final List<ItemStack> backing;

        ListBackedContainer(List<ItemStack> backing) {
            super(backing.size());
            this.backing = backing;
            // Mirror initial state — backing list is the source of truth, but we must notify the
            // SimpleContainer's internal items so vanilla machinery (transfers) sees the same data.
            for (int i = 0; i < backing.size(); i++) super.setItem(i, backing.get(i));
        }

        @Override public ItemStack getItem(int slot) {
            // Slots beyond the list read as EMPTY.
            return slot < backing.size() ? backing.get(slot) : ItemStack.EMPTY;
        }

        @Override public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            if (slot < backing.size()) backing.set(slot, stack);
        }

        @Override public ItemStack removeItem(int slot, int amount) {
            ItemStack result = super.removeItem(slot, amount);
            // Mirrors the container's remaining stack into the list after a partial removal.
            if (slot < backing.size()) backing.set(slot, super.getItem(slot));
            return result;
        }

        @Override public ItemStack removeItemNoUpdate(int slot) {
            ItemStack result = super.removeItemNoUpdate(slot);
            if (slot < backing.size()) backing.set(slot, ItemStack.EMPTY);
            return result;
        }
    }

    /**
     * All three storage kinds are checked regardless of the current module type.
     */
    private boolean contentsAreEmpty() {
        if (car == null) return true;
        for (ItemStack s : car.moduleInventory()) if (!s.isEmpty()) return false;
        if (car.moduleTankMb() != 0) return false;
        if (car.moduleFlatBlock() != null) return false;
        return true;
    }
}
