/*
 * Models the locomotive interior screen: two working slots in a container whose every change is
 * copied onto the locomotive, the player's 36 inventory slots, and eight synced ints. On the
 * server, broadcastChanges reloads those ints from the locomotive and its engine module before the
 * base class sends them, and the client reads them through the getters. The client constructor
 * finds the locomotive by UUID among rendered entities; if none is found, the slots start empty
 * and the menu reports itself invalid.
 */
package com.sylenix.tier.t2_transport.menu;

import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.data.EngineModuleState;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.sylenix.tier.t2_transport.item.SteamEngineModuleItem;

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

/**
 * Menu for the steam-locomotive interior GUI.
 * Slots:
 * <ul>
 *   <li>slot 0 — engine module</li>
 *   <li>slot 1 — fuel (coal or fuel block)</li>
 *   <li>slots 2..28 — player main inventory (3 rows × 9)</li>
 *   <li>slots 29..37 — player hotbar (9)</li>
 * </ul>
 * Eight synced ints let the screen redraw gauges, throttle, and the
 * reverser display without reading the locomotive entity directly.
 * The client locates the locomotive by the UUID sent when the menu opens.
 */
public class LocomotiveInteriorMenu extends AbstractContainerMenu {

    public static final int SLOT_ENGINE = 0;
    public static final int SLOT_FUEL   = 1;
    public static final int SLOT_COUNT  = 2;

    /** ContainerData indices. */
    public static final int IDX_WATER_MB        = 0;
    public static final int IDX_WATER_CAP       = 1;
    public static final int IDX_THROTTLE        = 2;
    public static final int IDX_HAS_MODULE      = 3;  // 0/1
    public static final int IDX_REVERSER        = 4;  // ordinal
    public static final int IDX_COAL_REMAINING  = 5;  // module fuel ticks
    public static final int IDX_STEAM_MB        = 6;
    public static final int IDX_STEAM_CAP       = 7;
    public static final int DATA_SIZE           = 8;

    /**
     * Pixel positions on the screen texture. The inventory grid steps 18 pixels per slot, so the
     * main rows sit at y 107, 125 and 143 and the hotbar at 165.
     */
    private static final int ENGINE_X = 56, ENGINE_Y = 34;
    private static final int FUEL_X   = 56, FUEL_Y   = 56;
    private static final int INV_X    = 43, INV_Y    = 107;
    private static final int HOTBAR_Y = 165;

    /**
     * Null when the client could not find the entity; the constructor, broadcastChanges and
     * stillValid each check for that.
     */
    private final SteamLocomotiveEntity loco;
    private final Container container;
    private final ContainerData data;

    /** Main constructor; slot changes are written back to the loco when it is present. */
    public LocomotiveInteriorMenu(int containerId, Inventory playerInv, SteamLocomotiveEntity loco) {
        super(Tier2Transport.LOCOMOTIVE_INTERIOR_MENU.get(), containerId);
        this.loco = loco;
        // Slots start with the locomotive's current stacks, or empty without a locomotive.
        ItemStack hydEngine = loco != null ? loco.engineModule() : ItemStack.EMPTY;
        ItemStack hydFuel   = loco != null ? loco.fuelStack()    : ItemStack.EMPTY;
        this.container = new SimpleContainer(hydEngine, hydFuel) {
            // Any slot change, including a pickup or shift-click, rewrites both the engine and
            // fuel stacks on the locomotive, so the entity holds the real items.
            @Override public void setChanged() {
                super.setChanged();
                if (loco != null) {
                    loco.setEngineModule(getItem(SLOT_ENGINE));
                    loco.setFuelStack(getItem(SLOT_FUEL));
                }
            }
        };
        this.data = new SimpleContainerData(DATA_SIZE);
        // Coal remaining and steam are not set here, so they stay 0 until the first server-side
        // broadcastChanges.
        if (loco != null) {
            data.set(IDX_WATER_MB,       loco.waterMb());
            data.set(IDX_WATER_CAP,      loco.frameSize().waterTankMb());
            data.set(IDX_THROTTLE,       loco.throttle());
            data.set(IDX_HAS_MODULE,     loco.engineModule().isEmpty() ? 0 : 1);
            data.set(IDX_REVERSER,       loco.reverser().ordinal());
            data.set(IDX_STEAM_CAP,      loco.frameSize().steamCapMb());
        }

        addSlot(new Slot(container, SLOT_ENGINE, ENGINE_X, ENGINE_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof SteamEngineModuleItem;
            }
            @Override public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(container, SLOT_FUEL, FUEL_X, FUEL_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.is(net.minecraft.tags.ItemTags.COALS)
                        || stack.is(com.sylenix.tag.SylenixItemTags.FUEL_BLOCKS);
            }
        });

        // Main inventory uses player indices 9 to 35. Row 1, column 4 maps to 9 + 9 + 4 = 22,
        // drawn at x 43 + 72 = 115, y 125.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInv, 9 + row * 9 + col,
                        INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        addDataSlots(data);
    }

    /** Client constructor — resolves the loco from the level via the UUID payload. */
    public LocomotiveInteriorMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Reads the UUID the server wrote when opening the menu; a null result is accepted by the
        // main constructor.
        this(containerId, playerInv, resolveClientLoco(playerInv, buf.readUUID()));
    }

    /** Client-side entity resolution by UUID. */
    private static SteamLocomotiveEntity resolveClientLoco(Inventory inv, java.util.UUID locoUuid) {
        net.minecraft.world.level.Level level = inv.player.level();
        // Only a client level is searched. On any other level, or when no rendered entity has the
        // UUID, this returns null.
        if (level instanceof net.minecraft.client.multiplayer.ClientLevel cl) {
            for (Entity e : cl.entitiesForRendering()) {
                if (e instanceof SteamLocomotiveEntity sl && sl.getUUID().equals(locoUuid)) return sl;
            }
        }
        return null;
    }

    public SteamLocomotiveEntity loco()    { return loco; }
    public int  waterMb()                  { return data.get(IDX_WATER_MB); }
    /**
     * Floored at 1 so a ratio like waterMb / waterCap cannot divide by zero, for example before
     * the first sync, when the cap still reads 0. steamCap uses the same floor.
     */
    public int  waterCap()                 { return Math.max(1, data.get(IDX_WATER_CAP)); }
    public int  throttle()                 { return data.get(IDX_THROTTLE); }
    public boolean hasModule()             { return data.get(IDX_HAS_MODULE) != 0; }
    public int  reverserOrdinal()          { return data.get(IDX_REVERSER); }
    public int  coalRemaining()            { return data.get(IDX_COAL_REMAINING); }
    public int  steamMb()                  { return data.get(IDX_STEAM_MB); }
    public int  steamCap()                 { return Math.max(1, data.get(IDX_STEAM_CAP)); }

    @Override
    public void broadcastChanges() {
        // Only the server reads from the entity. The sets must come before super.broadcastChanges
        // so the new values go out in this same sync.
        if (loco != null && !loco.level().isClientSide()) {
            data.set(IDX_WATER_MB,   loco.waterMb());
            data.set(IDX_WATER_CAP,  loco.frameSize().waterTankMb());
            data.set(IDX_THROTTLE,   loco.throttle());
            data.set(IDX_HAS_MODULE, loco.engineModule().isEmpty() ? 0 : 1);
            data.set(IDX_REVERSER,   loco.reverser().ordinal());
            data.set(IDX_STEAM_CAP,  loco.frameSize().steamCapMb());
            // Fuel ticks and steam are stored on the engine module's data component. No module, or
            // a module without the component, reads as EngineModuleState.EMPTY.
            EngineModuleState state =
                    loco.engineModule().isEmpty()
                            ? EngineModuleState.EMPTY
                            : loco.engineModule().getOrDefault(
                                    com.sylenix.platform.data.PlatformDataComponents.ENGINE_MODULE_STATE.get(),
                                    EngineModuleState.EMPTY);
            data.set(IDX_COAL_REMAINING, state.coalRemainingTicks());
            data.set(IDX_STEAM_MB,       state.steamMb());
        }
        super.broadcastChanges();
    }

    @Override public boolean stillValid(Player player) {
        // 64 is 8 squared, so the menu closes when the player is 8 or more blocks away, when the
        // locomotive dies, or when it was never found.
        return loco != null && loco.isAlive() && loco.distanceToSqr(player) < 64.0;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Slots 0 to 1 are the locomotive, 2 to 28 the main inventory and 29 to 37 the hotbar; the
        // end index passed to moveItemStackTo is exclusive.
        final int PLAYER_START = SLOT_COUNT;
        final int PLAYER_END = PLAYER_START + 27;
        final int HOTBAR_END = PLAYER_END + 9;
        // Items from the locomotive go back to the player. The search runs from the end, so the
        // hotbar fills before the main inventory.
        if (index < SLOT_COUNT) {
            if (!moveItemStackTo(stack, PLAYER_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (stack.getItem() instanceof SteamEngineModuleItem) {
            // An engine module tries only the engine slot. If that slot is full, nothing moves,
            // and there is no fallback to the main-inventory and hotbar swap.
            if (!moveItemStackTo(stack, SLOT_ENGINE, SLOT_ENGINE + 1, false)) return ItemStack.EMPTY;
        } else if (stack.is(net.minecraft.tags.ItemTags.COALS)
                || stack.is(com.sylenix.tag.SylenixItemTags.FUEL_BLOCKS)) {
            if (!moveItemStackTo(stack, SLOT_FUEL, SLOT_FUEL + 1, false)) return ItemStack.EMPTY;
        } else if (index < PLAYER_END) {
            // Other items swap sides: a main-inventory item goes to the hotbar, and a hotbar item
            // (index 29 or more) goes to the main inventory.
            if (!moveItemStackTo(stack, PLAYER_END, HOTBAR_END, false)) return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks the stack in place. For a locomotive slot, emptying it or
        // marking it changed also writes the stacks back to the entity.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // An unchanged count means nothing moved, so EMPTY is returned instead of the original.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override public void removed(Player player) {
        // Slot contents live on the locomotive, so nothing is dropped.
        super.removed(player);
    }
}
