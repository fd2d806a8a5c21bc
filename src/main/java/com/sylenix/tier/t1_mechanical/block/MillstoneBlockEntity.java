package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.MillingRecipe;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity for {@link MillstoneBlock}. Holds:
 *
 * <ol>
 *   <li>The input contents (one item at a time).</li>
 *   <li>A separate output slot the finished product is merged into when
 *       milling completes.</li>
 *   <li>A progress counter advanced on each network tick while the
 *       shaft turns at or above {@link #MIN_RPM}; on reaching the
 *       recipe's total the pending output moves into {@link #output}
 *       and the input is cleared.</li>
 * </ol>
 *
 * <p>Implements {@link IRotationalNode} as a consumer requiring
 * {@link #SU_REQUIRED} SU.
 */
public class MillstoneBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, GeoBlockEntity, MachineWearHolder, RotationalLoadDisplay {

    /** SU the mill requires from the network. */
    private static final long SU_REQUIRED = 3L;
    /** Below this RPM milling does not advance. */
    private static final int MIN_RPM = 4;
    /** Rated RPM; progress speed and wear are scaled against it. */
    private static final int RATED_RPM = 8;

    private static final RawAnimation SPIN_LOOP =
        RawAnimation.begin().thenLoop("spin");

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /** The item being milled. */
    private ItemStack contents = ItemStack.EMPTY;
    /** Output resolved from the recipe when the input was accepted;
     *  moved into {@link #output} on completion. */
    private ItemStack pendingOutput = ItemStack.EMPTY;
    /** Finished product. */
    private ItemStack output = ItemStack.EMPTY;
    /** Recipe ticks completed so far. */
    private int progressTicks = 0;
    /** Total recipe ticks needed, latched when the input is accepted. */
    private int progressTotal = 0;

    /** Wear state; scales the progress advance and accrues wear per tick. */
    private final MachineWear machineWear = new MachineWear();

    @Override
    public MachineWear machineWear() {
        return machineWear;
    }

    /**
     * Last network readout, cached for the renderer and load display.
     * Written by {@link #onNetworkTick} and persisted so a reload doesn't
     * show zeroes until the next tick.
     */
    private int cachedRpm = 0;
    /** {@code +1}/{@code -1} while driven, {@code 0} while undriven. */
    private int cachedSense = 0; // +1 / 0 / -1
    /** {@code 1} while the driving network reports bogging, else 0. */
    private int cachedBogging = 0;

    public MillstoneBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.MILLSTONE_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Queues a network rebuild on load, so the mill's SU demand is counted.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    public ItemStack getContents() {
        return contents;
    }

    public ItemStack getOutput() {
        return output;
    }

    public int progressTicks() {
        return progressTicks;
    }

    public int progressTotal() {
        return progressTotal;
    }

    // region slotted item IO — two slot views over the same fields the
    // milling tick reads.

    public SlottedItemHandler.Slot inputSlot() {
        return inputSlotView;
    }

    public SlottedItemHandler.Slot outputSlot() {
        return outputSlotView;
    }

    /** Marks the BE changed and syncs it to clients after a slot write. */
    public void onSlotChanged() {
        setChanged();
        syncToClient();
    }

    private final SlottedItemHandler.Slot inputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return contents; }
        // One item at a time. set() always stores a one-item copy, whatever count is passed.
        @Override public int capacity(ItemStack proposed) { return 1; }
        @Override public boolean canAccept(ItemStack proposed) {
            return contents.isEmpty() && MillingRecipe.findMatch(proposed) != null;
        }
        // Clearing the input resets all milling state, so extracting it mid-mill discards progress
        // and the pending output.
        @Override public void set(ItemStack stack) {
            if (stack.isEmpty()) {
                contents = ItemStack.EMPTY;
                pendingOutput = ItemStack.EMPTY;
                progressTicks = 0;
                progressTotal = 0;
                return;
            }
            // set() does not check canAccept. A stack with no matching recipe is still stored,
            // with an empty pendingOutput and a total of 0.
            MillingRecipe recipe = MillingRecipe.findMatch(stack);
            // Only a one-item copy is kept; the passed stack is not modified here.
            contents = stack.copyWithCount(1);
            pendingOutput = recipe != null ? recipe.resolveOutput() : ItemStack.EMPTY;
            progressTicks = 0;
            // 0 when no recipe matches.
            progressTotal = recipe != null ? recipe.ticks() : 0;
        }
    };

    private final SlottedItemHandler.Slot outputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return output; }
        // Reports 64 for any proposed stack. canMergeIntoOutput is what limits the slot to the
        // item's own max stack size.
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack proposed) { return false; } // extract-only
        // Writes the field only. Saving and client sync come from onSlotChanged.
        @Override public void set(ItemStack stack) { output = stack; }
    };

    // endregion

    /**
     * Inserts one item of {@code stack} as the input. Rejected while the
     * input is occupied or when no milling recipe matches. Returns whether
     * the item was accepted.
     */
    public boolean tryInsert(ItemStack stack) {
        // Unlike the slot view, this rejects stacks with no recipe, so an input accepted here
        // always has a recipe-derived output and total.
        if (!contents.isEmpty()) return false;
        MillingRecipe recipe = MillingRecipe.findMatch(stack);
        if (recipe == null) return false;
        // The caller's stack is not shrunk. On true, the caller removes the one item itself.
        contents = stack.copyWithCount(1);
        pendingOutput = recipe.resolveOutput();
        progressTicks = 0;
        progressTotal = recipe.ticks();
        setChanged();
        syncToClient();
        return true;
    }

    // ===== IRotationalNode =====

    @Override
    public RotationalRole getRole() {
        return RotationalRole.CONSUMER;
    }

    @Override
    public long getSUProvided() {
        return 0L;
    }

    @Override
    public long getSURequired() {
        return SU_REQUIRED;
    }

    @Override
    public int getPreferredRPM() {
        // Asks for MIN_RPM (4), not RATED_RPM (8).
        return MIN_RPM;
    }

    @Override
    public Direction.Axis getInputAxis() {
        // Always a vertical shaft, regardless of blockstate.
        return Direction.Axis.Y;
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return Direction.Axis.Y;
    }

    // ===== RotationalLoadDisplay =====

    @Override
    public int getRatedRPM() {
        return RATED_RPM;
    }

    @Override
    public int displayRpm() {
        return cachedRpm;
    }

    @Override
    public int displayRatedRpm() {
        return RATED_RPM;
    }

    @Override
    public boolean displayBogging() {
        return cachedBogging != 0;
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        // Client-side calls do nothing. Caches and progress change only on the server and reach
        // clients through block updates and syncToClient.
        if (level == null || level.isClientSide()) return;
        // Cache RPM + sense + bogging for the renderer and display; all
        // zero while the state is missing or frozen.
        int newRpm = (state == null || state.frozen()) ? 0 : state.rpm();
        int newSense = (state == null || state.frozen()) ? 0 : state.sense();
        int newBog = (state != null && !state.frozen() && state.bogging()) ? 1 : 0;
        // Saves and sends a block update (flag 2 sends it to clients) only when a readout changes,
        // so a steady shaft causes no per-tick traffic.
        if (newRpm != cachedRpm || newSense != cachedSense || newBog != cachedBogging) {
            cachedRpm = newRpm;
            cachedSense = newSense;
            cachedBogging = newBog;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        // The display cache is refreshed before this return, so an empty mill still shows shaft
        // speed.
        if (contents.isEmpty()) return;
        // Milling only advances while the shaft turns at or above MIN_RPM.
        if (!state.frozen() && state.rpm() >= MIN_RPM) {
            // Progress per tick comes from MachineWear scaling the RPM factor against RATED_RPM.
            // The check below uses >=, so any overshoot still completes.
            progressTicks += machineWear.advance(state.rpmSpeedFactor(RATED_RPM));
            // Wear accrues only on ticks where the shaft turns at or above MIN_RPM. The load ratio
            // is 0.5 at 4 RPM and 1.0 at 8 RPM.
            machineWear.tickWear(state.rpm() / (double) RATED_RPM, state.overload());
            if (progressTicks >= progressTotal) {
                // While blocked, the input stays held and wear keeps accruing on every turning
                // tick.
                if (!pendingOutput.isEmpty() && !canMergeIntoOutput(pendingOutput)) {
                    // Output slot can't take the product — hold at 100%
                    // until it can.
                    progressTicks = progressTotal;
                    return;
                }
                // Captured before pendingOutput is cleared, because the milestone below needs it.
                int producedCount = pendingOutput.isEmpty() ? 0 : pendingOutput.getCount();
                if (!pendingOutput.isEmpty()) {
                    // Copied so output never shares the pending stack instance. Growing is safe
                    // because canMergeIntoOutput already checked the item, components and room.
                    if (output.isEmpty()) output = pendingOutput.copy();
                    else output.grow(pendingOutput.getCount());
                }
                contents = ItemStack.EMPTY;
                pendingOutput = ItemStack.EMPTY;
                progressTicks = 0;
                progressTotal = 0;
                setChanged();
                syncToClient();
                // Quest milestone: milled ingots, credited to the nearest player.
                if (producedCount > 0 && level instanceof ServerLevel sl) {
                    // Not fired when the recipe produced nothing.
                    HiddenQuests.fireForNearestPlayer(
                        sl, worldPosition, 16.0, MilestoneId.MILL_INGOTS_TOTAL,
                        producedCount);
                }
            }
        }
    }

    /**
     * Returns {@code true} iff {@code outStack} can be merged into
     * {@link #output}: the slot is empty, or the stacks match in item and
     * components and the sum fits within the max stack size.
     */
    private boolean canMergeIntoOutput(ItemStack outStack) {
        if (output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(output, outStack)) return false;
        // For example, 60 in a 64-size stack accepts 4 more but not 5.
        return output.getCount() + outStack.getCount() <= output.getMaxStackSize();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Nothing drops client-side; only the server spawns items.
        if (level == null || level.isClientSide()) {
            super.preRemoveSideEffects(pos, state);
            return;
        }
        // Drop the held items before the block goes away.
        if (!contents.isEmpty()) Block.popResource(level, pos, contents.copy());
        if (!output.isEmpty()) Block.popResource(level, pos, output.copy());
        // Cleared after dropping, so a repeated call drops nothing more.
        contents = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
        pendingOutput = ItemStack.EMPTY;
        progressTicks = 0;
        progressTotal = 0;
        super.preRemoveSideEffects(pos, state);
    }

    // ===== persistence =====
    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        machineWear.load(in);
        // Missing keys load as empty or 0, which matches saveAdditional skipping empty stacks.
        contents = in.read("contents", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        output = in.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        // Clamps the loaded values: rpm at least 0, sense within [-1, 1], bogging at least 0. For
        // example, a saved sense of 3 loads as 1.
        cachedRpm = Math.max(0, in.getIntOr("cached_rpm", 0));
        cachedSense = Math.max(-1, Math.min(1, in.getIntOr("cached_sense", 0)));
        cachedBogging = Math.max(0, in.getIntOr("cached_bogging", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        machineWear.save(out);
        if (!contents.isEmpty()) out.store("contents", ItemStack.CODEC, contents);
        if (!pendingOutput.isEmpty()) out.store("pending_output", ItemStack.CODEC, pendingOutput);
        if (!output.isEmpty()) out.store("output", ItemStack.CODEC, output);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        // Cached display fields are only written when non-default.
        if (cachedRpm > 0) out.putInt("cached_rpm", cachedRpm);
        if (cachedSense != 0) out.putInt("cached_sense", cachedSense);
        if (cachedBogging != 0) out.putInt("cached_bogging", cachedBogging);
    }

    // ===== client sync =====

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    // ===== rotation display =====

    /** Unsigned cached RPM. */
    public int currentRpm() {
        return cachedRpm;
    }

    /** Cached RPM signed by the cached sense. */
    public int currentSignedRpm() {
        // For example, 8 RPM with sense -1 gives -8, and -8 / 60 runs the spin animation
        // backwards.
        return cachedRpm * cachedSense;
    }

    // ===== GeoBlockEntity =====

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("spin", test -> {
            MillstoneBlockEntity be = (MillstoneBlockEntity) test.animatable();
            // Signed RPM sets both the speed and the direction of the spin.
            test.controller().setAnimationSpeed(be.currentSignedRpm() / 60.0);
            return test.setAndContinue(SPIN_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
