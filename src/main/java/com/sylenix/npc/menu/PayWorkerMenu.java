package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.api.ItemRequirement;
import com.sylenix.npc.api.events.WorkerCompletedTaskEvent;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for paying a worker's wage.
 *
 * <p>The player places the wage in a single slot. On close, if the stack satisfies the worker's
 * expected wage (plus any overtime owed), the matched count is consumed, wages reset to 100 and a
 * {@link WorkerCompletedTaskEvent} is posted. Whatever remains in the slot is handed back to the
 * player, or dropped if the inventory is full.
 *
 * <p>Server constructor takes the worker; client constructor reads the worker's entity id from the
 * buffer and resolves it in the client level.
 */
public class PayWorkerMenu extends AbstractContainerMenu {

    /** Position of the single wage slot. */
    public static final int WAGE_SLOT_X = 92;
    public static final int WAGE_SLOT_Y = 90;

    /** Player inventory offsets within this menu. */
    public static final int INV_X = 19;
    public static final int INV_Y = 134;
    /**
     * The hotbar sits 4 px below the third inventory row: 134 + 3 × 18 = 188, plus 4 = 192.
     */
    public static final int HOTBAR_Y = 192;

    @Nullable private final SylenixWorker worker;
    private final SimpleContainer wageContainer = new SimpleContainer(1);

    /** Server constructor: bound to a worker. */
    public PayWorkerMenu(int containerId, Inventory playerInv, SylenixWorker worker) {
        super(NpcFacade.PAY_WORKER_MENU.get(), containerId);
        this.worker = worker;
        // The wage slot is menu slot 0. Player inventory slots follow as 1–27 and the hotbar as
        // 28–36.
        addSlot(new Slot(wageContainer, 0, WAGE_SLOT_X, WAGE_SLOT_Y));
        addPlayerInventorySlots(playerInv);
    }

    /** Client constructor: reads worker entity id, resolves on client. */
    public PayWorkerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Yields null when the id does not resolve to a worker in the client level. stillValid
        // then reports false.
        this(containerId, playerInv, resolveWorker(playerInv.player.level(), buf.readVarInt()));
    }

    @Nullable
    private static SylenixWorker resolveWorker(Level level, int entityId) {
        Entity e = level.getEntity(entityId);
        return e instanceof SylenixWorker w ? w : null;
    }

    private void addPlayerInventorySlots(Inventory inv) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 form the main grid. For example, row 1, col 2 maps to
                // index 20, drawn at (55, 152).
                addSlot(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int hot = 0; hot < 9; hot++) {
            addSlot(new Slot(inv, hot, INV_X + hot * 18, HOTBAR_Y));
        }
    }

    @Nullable
    public SylenixWorker worker() { return worker; }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        // Shift-click moves nothing, so the wage must be placed into slot 0 by hand.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A null worker (unresolved on the client) or a dead one closes the menu. Distance is
        // measured in blocks.
        return worker != null && worker.isAlive() && worker.distanceTo(player) < 8.0f;
    }

    /**
     * On close: if the slotted stack matches the worker's effective wage requirement, consume the
     * matched count, set wages to 100, clear any overtime owed and post a
     * {@link WorkerCompletedTaskEvent}. Otherwise angry particles are shown. Any stack left in the
     * slot is returned to the player.
     */
    @Override
    public void removed(Player player) {
        // super.removed runs first so the cursor stack is dealt with before the wage slot.
        super.removed(player);
        // Only the server settles wages, so the client's copy of the slot is left alone.
        if (player.level().isClientSide()) return;
        ItemStack wage = wageContainer.getItem(0);
        if (wage.isEmpty()) return;
        // With no living worker to pay, the whole stack goes back to the player, or drops when the
        // inventory is full.
        if (worker == null || !worker.isAlive()) {
            if (!player.getInventory().add(wage)) {
                player.drop(wage, false);
            }
            return;
        }
        // Overtime owed is added onto the first entry of the expected wage.
        int owed = worker.overtimeLedger().coinsOwed();
        // For example, a first entry of 5 coins with 3 owed makes the requirement 8 of that coin.
        ItemRequirement expected = effectiveWage(worker.workerClass().wageExpected(), owed);
        if (!expected.isSatisfiedBy(wage)) {
            if (worker.level() instanceof ServerLevel srvLvl) {
                srvLvl.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                        worker.getX(), worker.getY() + 1.6, worker.getZ(),
                        2, 0.0, 0.0, 0.0, 0.0);
            }
            if (!wage.isEmpty()) {
                if (!player.getInventory().add(wage)) {
                    player.drop(wage, false);
                }
            }
            return;
        }
        // Find which entry matched so the right item type and count are consumed.
        Item taken = matchingItem(wage, expected);
        // Takes at most the matched entry's count. With 12 coins placed against 8 required, 8 are
        // taken and 4 stay in the stack.
        int takeCount = takenCountFor(wage, expected);
        wage.shrink(takeCount);
        // Wages reset to 100 on every accepted payment, whatever count was taken.
        worker.needs().setWages(100);
        // Paying the worker also settles any overtime owed.
        if (owed > 0) {
            worker.overtimeLedger().drainOwed();
        }
        if (worker.level() instanceof ServerLevel srvLvl) {
            srvLvl.sendParticles(ParticleTypes.HEART,
                    worker.getX(), worker.getY() + 1.6, worker.getZ(),
                    3, 0.2, 0.2, 0.2, 0.0);
        }
        // The stack passed is a snapshot of the consumed wage.
        NeoForge.EVENT_BUS.post(
                new WorkerCompletedTaskEvent(
                        worker,
                        new ItemStack(taken, takeCount),
                        worker.blockPosition()));
        // Hand back anything left over beyond the wage.
        if (!wage.isEmpty() && !player.getInventory().add(wage)) {
            player.drop(wage, false);
        }
    }

    /**
     * Returns true if {@code stack} satisfies {@code worker.workerClass().wageExpected()}.
     */
    public static boolean acceptsAsWage(@Nullable SylenixWorker worker,
                                        ItemStack stack) {
        if (worker == null || stack.isEmpty()) return false;
        return worker.workerClass().wageExpected().isSatisfiedBy(stack);
    }

    /**
     * Adds the overtime owed onto the count of the first entry of {@code base}.
     *
     * @param base the worker's expected wage.
     * @param overtimeOwed coins the worker is owed for overtime.
     * @return a new ItemRequirement with the first entry's count raised by {@code overtimeOwed},
     *     or {@code base} unchanged when {@code overtimeOwed <= 0} or it has no entries.
     */
    public static ItemRequirement effectiveWage(
            ItemRequirement base, int overtimeOwed) {
        List<ItemRequirement.Entry> entries = base.entries();
        // Returns base itself here, not a copy.
        if (overtimeOwed <= 0 || entries.isEmpty()) return base;
        List<ItemRequirement.Entry> effective =
                new ArrayList<>(entries.size());
        // Only index 0 receives the overtime; later entries are copied unchanged.
        for (int i = 0; i < entries.size(); i++) {
            ItemRequirement.Entry e = entries.get(i);
            effective.add(i == 0
                    ? new ItemRequirement.Entry(e.item(), e.count() + overtimeOwed)
                    : e);
        }
        // A new requirement is built, so base is never modified.
        return ItemRequirement.fromEntries(effective);
    }

    /** Returns the count of the matched entry on {@code wage}, or 0 if no entry matched. */
    private static int takenCountFor(ItemStack wage, ItemRequirement expected) {
        for (ItemRequirement.Entry e : expected.entries()) {
            if (wage.is(e.item())) {
                // The first matching entry wins, the same entry matchingItem picks.
                return Math.min(wage.getCount(), e.count());
            }
        }
        // A result of 0 makes the caller's shrink do nothing.
        return 0;
    }

    /**
     * Returns the {@link Item} of the first entry on {@code expected} that {@code wage} matches,
     * or {@code wage.getItem()} if no entry matched.
     */
    private static Item matchingItem(ItemStack wage, ItemRequirement expected) {
        for (ItemRequirement.Entry e : expected.entries()) {
            if (wage.is(e.item())) {
                return e.item();
            }
        }
        return wage.getItem();
    }
}
