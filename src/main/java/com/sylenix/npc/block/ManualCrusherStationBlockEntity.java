/*
 * A crushing workstation: an assigned worker turns items in the one-slot input into the one-slot
 * output, advancing one step per server tick. serverTick checks that the worker is loaded, within
 * range and fed, picks a recipe for the input, counts progressTicks up to progressTotal, then
 * moves one item across, costs the worker food and posts completion events. The data field exposes
 * progress, total and a worker flag to the menu, which shares the same two containers.
 * saveAdditional and loadAdditional persist slots, worker identity and progress, and getUpdateTag
 * reuses that saved data for client sync.
 */
package com.sylenix.npc.block;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.api.events.WorkerCompletedTaskEvent;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.menu.ManualCrusherStationMenu;
import com.sylenix.npc.recipe.ManualCrusherRecipe;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class ManualCrusherStationBlockEntity extends BlockEntity implements MenuProvider {
    private static final String NBT_ORE = "OreInput";
    private static final String NBT_DUST = "DustOutput";
    private static final String NBT_WORKER = "AssignedWorker";
    private static final String NBT_WORKER_NAME = "AssignedWorkerName";
    private static final String NBT_WORKER_CLASS = "AssignedWorkerClass";
    private static final String NBT_PROGRESS = "Progress";
    private static final String NBT_PROGRESS_TOTAL = "ProgressTotal";

    /**
     * Indices into data, also read by the menu's accessors; DATA_SIZE must equal the number of
     * indices handled in get and set.
     */
    public static final int IDX_PROGRESS = 0;
    public static final int IDX_PROGRESS_MAX = 1;
    public static final int IDX_HAS_WORKER = 2;
    public static final int DATA_SIZE = 3;

    /**
     * Compared against dx*dx+dy*dy+dz*dz, so the worker must be within 2 blocks of the block
     * centre without taking a square root.
     */
    private static final double WORK_RANGE_SQR = 4.0;

    private final SimpleContainer oreInput = new SimpleContainer(1);
    private final SimpleContainer dustOutput = new SimpleContainer(1);
    @Nullable
    private UUID assignedWorker = null;
    private int progressTicks = 0;
    /**
     * The 200-tick default holds until a recipe sets its own duration; loadAdditional falls back
     * to the same value.
     */
    private int progressTotal = 200;
    /**
     * 1 when a worker is assigned and 0 otherwise, kept as an int so it can travel through
     * ContainerData to the open menu.
     */
    private int hasWorkerCached = 0;
    private String assignedWorkerName = "";
    private String assignedWorkerClass = "";

    /**
     * The active recipe and its id are not saved, so after a load the recipe is found again on the
     * next tick; both are cleared after each completion and when the input empties.
     */
    @Nullable
    private ManualCrusherRecipe activeRecipe = null;
    @Nullable
    private Identifier activeRecipeId = null;

    /**
     * Reads and writes the live fields directly, so the menu's data slots always see current
     * values and synced values written on the client land in this block entity. Unknown indices
     * read as 0 and writes to them are ignored.
     */
    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int idx) {
            return switch (idx) {
                case IDX_PROGRESS -> progressTicks;
                case IDX_PROGRESS_MAX -> progressTotal;
                case IDX_HAS_WORKER -> hasWorkerCached;
                default -> 0;
            };
        }

        @Override
        public void set(int idx, int v) {
            switch (idx) {
                case IDX_PROGRESS -> progressTicks = v;
                case IDX_PROGRESS_MAX -> progressTotal = v;
                case IDX_HAS_WORKER -> hasWorkerCached = v;
                default -> {}
            }
        }

        @Override
        public int getCount() {
            return DATA_SIZE;
        }
    };

    public ManualCrusherStationBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.MANUAL_CRUSHER_BE.get(), pos, state);
    }

    public SimpleContainer oreInput() {
        return oreInput;
    }

    public SimpleContainer dustOutput() {
        return dustOutput;
    }

    @Nullable
    public UUID assignedWorker() {
        return assignedWorker;
    }

    public String assignedWorkerName() {
        return assignedWorkerName;
    }

    public String assignedWorkerClass() {
        return assignedWorkerClass;
    }

    /**
     * Null clears the UUID, name, class and flag together so they stay consistent. The change is
     * marked for saving, and on the server a block update with flag 3 pushes the new update tag,
     * which carries the name and class, to clients.
     */
    public void assignWorker(@Nullable SylenixWorker worker) {
        if (worker == null) {
            assignedWorker = null;
            assignedWorkerName = "";
            assignedWorkerClass = "";
            hasWorkerCached = 0;
        } else {
            assignedWorker = worker.getUUID();
            assignedWorkerName = worker.getName().getString();
            assignedWorkerClass = worker.workerClass().name();
            hasWorkerCached = 1;
        }
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public int progressTicks() {
        return progressTicks;
    }

    public int progressTotal() {
        return progressTotal;
    }

    public void serverTick() {
        if (!(level instanceof ServerLevel server)) return;
        if (assignedWorker == null) return;
        // If the UUID does not resolve to a SylenixWorker in this level, the assignment is dropped
        // and this tick does nothing.
        Entity entity = server.getEntity(assignedWorker);
        if (!(entity instanceof SylenixWorker worker)) {
            assignWorker(null);
            return;
        }

        // Distance is from the block centre to the worker's position; a worker at offsets 1, 0.5,
        // 0 gives 1.25 and works, one 2.5 blocks away horizontally gives at least 6.25 and pauses.
        // Pausing keeps progress.
        double dx = worldPosition.getX() + 0.5 - worker.getX();
        double dy = worldPosition.getY() + 0.5 - worker.getY();
        double dz = worldPosition.getZ() + 0.5 - worker.getZ();
        if (dx * dx + dy * dy + dz * dz > WORK_RANGE_SQR) return;

        // Below 30 food the worker stops, again without losing progress.
        if (worker.needs().food() < 30) return;

        ItemStack inStack = oreInput.getItem(0);
        // An emptied input resets progress and the recipe, marking the block dirty only if
        // progress was nonzero.
        if (inStack.isEmpty()) {
            if (progressTicks != 0) {
                progressTicks = 0;
                activeRecipe = null;
                activeRecipeId = null;
                setChanged();
            }
            return;
        }

        // The recipe is looked up again whenever the input no longer matches, and progress
        // restarts from 0. Progress loaded from save is kept when no recipe was active yet.
        if (activeRecipe == null || !activeRecipe.matches(inStack)) {
            ManualCrusherRecipe match = ManualCrusherRecipe.findMatch(inStack);
            // No recipe for this input: the tick ends with progress left as is.
            if (match == null) return;
            if (activeRecipe != null) progressTicks = 0;
            activeRecipe = match;
            activeRecipeId = match.id();
            // Clamped to at least 1; a recipe duration of 0 gives a total of 1, so the item
            // finishes after one tick.
            progressTotal = Math.max(1, match.durationTicks());
        }

        ItemStack proposed = activeRecipe.resolveOutput();
        if (proposed.isEmpty()) return;
        ItemStack outNow = dustOutput.getItem(0);
        // Work only proceeds when the output is empty or holds the same item with the same
        // components.
        if (!outNow.isEmpty() && !ItemStack.isSameItemSameComponents(outNow, proposed)) return;
        // Free room is the result's max stack size minus what the slot holds, e.g. 64 - 60 = 4, so
        // a result of 5 stalls the tick before progress is added.
        int outFree = outNow.isEmpty() ? proposed.getMaxStackSize() : proposed.getMaxStackSize() - outNow.getCount();
        if (outFree < proposed.getCount()) return;

        progressTicks += 1;
        // Completion always takes exactly one input item; a non-empty output is grown in place by
        // the result's count, otherwise a copy of the result fills the slot.
        if (progressTicks >= progressTotal) {
            oreInput.removeItem(0, 1);
            if (outNow.isEmpty()) {
                dustOutput.setItem(0, proposed.copy());
            } else {
                outNow.grow(proposed.getCount());
            }
            worker.needs().consumeFood(1);
            // The id is captured before the fields are cleared; the research and quest hooks fire
            // only when it is non-null, while the worker event is posted on every completion with
            // its own copy of the result.
            Identifier capturedId = activeRecipeId;
            NeoForge.EVENT_BUS.post(new WorkerCompletedTaskEvent(worker, proposed.copy(), worldPosition));
            if (capturedId != null) {
                ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                    server,
                    worldPosition,
                    "manual_crusher",
                    capturedId);
                RecipeCompletedHooks.fire(server, worldPosition, "manual_crusher", capturedId);
            }
            // Clearing the recipe makes the next item look up its recipe afresh with progress
            // starting at 0.
            progressTicks = 0;
            activeRecipe = null;
            activeRecipeId = null;
        }
        // Reached on every tick that passed the checks, so each progress step is marked for
        // saving.
        setChanged();
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.manual_crusher.title");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new ManualCrusherStationMenu(containerId, playerInv, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // Empty slots, a null worker, blank strings and zero progress are omitted;
        // loadAdditional's defaults restore them. The total is always written.
        super.saveAdditional(output);
        if (!oreInput.getItem(0).isEmpty()) {
            output.store(NBT_ORE, ItemStack.CODEC, oreInput.getItem(0));
        }
        if (!dustOutput.getItem(0).isEmpty()) {
            output.store(NBT_DUST, ItemStack.CODEC, dustOutput.getItem(0));
        }
        if (assignedWorker != null) {
            output.store(NBT_WORKER, UUIDUtil.CODEC, assignedWorker);
        }
        if (!assignedWorkerName.isEmpty()) {
            output.putString(NBT_WORKER_NAME, assignedWorkerName);
        }
        if (!assignedWorkerClass.isEmpty()) {
            output.putString(NBT_WORKER_CLASS, assignedWorkerClass);
        }
        if (progressTicks > 0) {
            output.putInt(NBT_PROGRESS, progressTicks);
        }
        output.putInt(NBT_PROGRESS_TOTAL, progressTotal);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        oreInput.setItem(0, input.read(NBT_ORE, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        dustOutput.setItem(0, input.read(NBT_DUST, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        assignedWorker = input.read(NBT_WORKER, UUIDUtil.CODEC).orElse(null);
        assignedWorkerName = input.getString(NBT_WORKER_NAME).orElse("");
        assignedWorkerClass = input.getString(NBT_WORKER_CLASS).orElse("");
        // The flag is derived from the loaded UUID rather than stored.
        hasWorkerCached = assignedWorker == null ? 0 : 1;
        progressTicks = input.getIntOr(NBT_PROGRESS, 0);
        progressTotal = input.getIntOr(NBT_PROGRESS_TOTAL, 200);
    }
}
