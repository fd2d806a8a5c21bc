package com.sylenix.tree;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Collector BE. Counts ticks; every {@link #DRIP_INTERVAL_TICKS} ticks it
 * polls each of the 4 horizontal neighbours for a {@link RubberLogBlockEntity}
 * whose tap faces the collector; if the tap drips, 1
 * {@link SylenixTree#STICKY_RESIN} is added to the stockpile (capped at
 * {@link #MAX_STACK}).
 *
 * <p>The stockpile is collected by right-clicking the collector — see
 * {@link ResinCollectorBlock#useWithoutItem}.
 */
public class ResinCollectorBlockEntity extends BlockEntity {

    /** Tick interval between drip polls. 20 tps × 60 s = 1200 ticks. */
    public static final int DRIP_INTERVAL_TICKS = 1200;

    /** Maximum stockpile size. */
    public static final int MAX_STACK = 16;

    /**
     * Never null: an empty stockpile is always ItemStack.EMPTY.
     */
    private ItemStack contents = ItemStack.EMPTY;
    /**
     * Counts calls since the last poll; serverTick keeps it below DRIP_INTERVAL_TICKS between
     * polls.
     */
    private int tickCounter = 0;

    public ResinCollectorBlockEntity(BlockPos pos, BlockState state) {
        super(SylenixTree.RESIN_COLLECTOR_BE.get(), pos, state);
    }

    /**
     * Returns the live stack; changing it skips setChanged and the fill-level sync.
     */
    public ItemStack contents() {
        return contents;
    }

    public void setContents(ItemStack stack) {
        // Neither marks the entity dirty nor updates FILL_LEVEL; the caller must do both.
        this.contents = stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    /**
     * Server-side tick. Polls the 4 horizontal neighbours for tapped rubber
     * logs and updates the fill level when resin was added.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ResinCollectorBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Pre-increment: the poll runs on the 1200th call and then resets the counter, which is
        // once every 60 seconds at 20 ticks per second.
        if (++be.tickCounter < DRIP_INTERVAL_TICKS) return;
        be.tickCounter = 0;

        int added = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = pos.relative(dir);
            BlockState neighbourState = serverLevel.getBlockState(neighbour);
            if (!(neighbourState.getBlock() instanceof RubberLogBlock)) continue;
            // The relevant tap is the one on the log face pointing back at
            // the collector.
            Direction opposite = dir.getOpposite();
            // A null property means that face carries no tap.
            BooleanProperty prop = RubberLogBlock.propertyFor(opposite);
            if (prop == null || !neighbourState.getValue(prop)) continue;
            BlockEntity be2 = serverLevel.getBlockEntity(neighbour);
            if (!(be2 instanceof RubberLogBlockEntity logTracker)) continue;
            // At most one resin per tapped neighbour per poll, so four tapped logs give up to 4
            // every 1200 ticks.
            if (!logTracker.tryDrip()) continue;
            if (!addOneResin(be)) continue;
            added++;
        }

        // Save and resync only when the stockpile actually grew.
        if (added > 0) {
            be.setChanged();
            be.syncFillLevel();
        }
    }

    /**
     * Fails when the stockpile is at MAX_STACK or holds anything other than sticky resin, which
     * setContents or a loaded save can put there.
     */
    private static boolean addOneResin(ResinCollectorBlockEntity be) {
        if (be.contents.isEmpty()) {
            be.contents = new ItemStack(SylenixTree.STICKY_RESIN.get(), 1);
            return true;
        }
        if (be.contents.is(SylenixTree.STICKY_RESIN.get()) && be.contents.getCount() < MAX_STACK) {
            be.contents.grow(1);
            return true;
        }
        return false;
    }

    /** Empty the stockpile and return its contents (clearing the slot). */
    public ItemStack take() {
        // Hands over the stack itself; the slot becomes EMPTY, so the caller owns the returned
        // stack.
        ItemStack out = this.contents;
        this.contents = ItemStack.EMPTY;
        setChanged();
        syncFillLevel();
        return out;
    }

    /**
     * Mirror the BE's current contents into the
     * {@link ResinCollectorBlock#FILL_LEVEL} blockstate property. Server only.
     */
    private void syncFillLevel() {
        // Blockstate changes come only from the server; clients receive them through the normal
        // block update.
        if (!(level instanceof ServerLevel sl)) return;
        // Empty -> 0, 1-4 -> 1, 5-8 -> 2, 9 and more -> 3.
        int count = contents.getCount();
        // Counts above 16, for example from setContents or a save, still map to 3.
        int visibleLevel = count <= 0 ? 0 : (count <= 4 ? 1 : (count <= 8 ? 2 : 3));
        BlockState cur = sl.getBlockState(getBlockPos());
        // The block may already be gone or replaced, and getValue would then throw. Setting the
        // state only when it changes avoids needless block updates.
        if (cur.getBlock() instanceof ResinCollectorBlock
                && cur.getValue(ResinCollectorBlock.FILL_LEVEL) != visibleLevel) {
            // UPDATE_ALL notifies neighbours and sends the new state to clients.
            sl.setBlock(getBlockPos(),
                    cur.setValue(ResinCollectorBlock.FILL_LEVEL, visibleLevel),
                    Block.UPDATE_ALL);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drop the contents on removal instead of voiding them.
        if (level != null && !level.isClientSide()) {
            // take() empties the slot first, so the contents spill only once.
            ItemStack spilled = take();
            if (!spilled.isEmpty()) {
                Block.popResource(level, pos, spilled);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // tick_counter is clamped to [0, DRIP_INTERVAL_TICKS] so an edited
        // save can't push it out of range.
        tickCounter = Mth.clamp(
                in.getIntOr("tick_counter", 0), 0, DRIP_INTERVAL_TICKS);
        this.contents = in.read("contents", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    /**
     * Re-sync the {@link ResinCollectorBlock#FILL_LEVEL} blockstate with the
     * just-loaded contents (only has an effect on the server).
     */
    @Override
    public void onLoad() {
        super.onLoad();
        syncFillLevel();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("tick_counter", tickCounter);
        // Empty contents are not written; loading treats a missing key as EMPTY.
        if (!contents.isEmpty()) {
            out.store("contents", ItemStack.CODEC, contents);
        }
    }

    // ---------- BE sync overrides ----------

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider p) {
        // The client update tag is the full save data, with contents and counter included.
        return saveWithoutMetadata(p);
    }
}
