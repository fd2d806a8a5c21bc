package com.sylenix.tier.t2_steam.block;

import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.MultiblockState;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.multiblock.pattern.PatternMatcher;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * BlockEntity for the Grain Silo controller. The variant is recognised
 * by which of the 5 {@code grain_silo_N} patterns matches around this
 * position, and the segment count derives from that match. Inventory
 * size is {@code 32 × segmentCount} slots — variable, allocated when
 * the multiblock forms.
 *
 * <h2>Persistence</h2>
 *
 * <p>Each non-empty slot is stored under its own {@code slot_<n>} key,
 * alongside the matched pattern id and segment count. A silo has at
 * most 5 segments (160 slots), so the per-slot key is fine.
 */
public class GrainSiloControllerBlockEntity
        extends AbstractMultiblockController
        implements Container, net.minecraft.world.MenuProvider {

    /** Slots per segment. */
    public static final int SLOTS_PER_SEGMENT = 32;

    /** ContainerData index for total slots across all segments. */
    public static final int IDX_TOTAL_STACKS = 0;
    /** ContainerData index for non-empty stack count. */
    public static final int IDX_USED_STACKS  = 1;
    /** ContainerData index for segment count. */
    public static final int IDX_SEGMENT_COUNT = 2;
    /** ContainerData index for form state (0/1). */
    public static final int IDX_FORMED       = 3;
    /**
     * Must equal the number of IDX_ entries; dataAccess reports this as its count.
     */
    public static final int CONTAINER_DATA_SIZE = 4;

    /** Variant patterns to probe, in ascending order. */
    private static final List<Identifier> PATTERN_VARIANTS = List.of(
            Identifier.parse("sylenix:grain_silo_3"),
            Identifier.parse("sylenix:grain_silo_4"),
            Identifier.parse("sylenix:grain_silo_5"),
            Identifier.parse("sylenix:grain_silo_6"),
            Identifier.parse("sylenix:grain_silo_7")
    );

    /** Default pattern id used in {@link #patternId()} when nothing has formed. */
    private static final Identifier DEFAULT_PATTERN = PATTERN_VARIANTS.get(0);

    /** The matched pattern id; persisted across reload. */
    private Identifier matchedPatternId = DEFAULT_PATTERN;
    /** Number of silo segments; 0 when unformed. */
    private int segmentCount = 0;

    /**
     * Inventory contents. Sized at form time; emptied on disassemble.
     * Stored as a flat list so container slot indices map to
     * {@code getItem(slot)} / {@code setItem(slot, ...)} 1:1.
     */
    private NonNullList<ItemStack> contents = NonNullList.create();

    public GrainSiloControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.GRAIN_SILO_CONTROLLER_BE.get(), pos, state);
    }

    @Override
    public Identifier patternId() {
        // After disassembly this still names the last matched variant, since onDisassembled leaves
        // it untouched.
        return matchedPatternId;
    }

    /**
     * Retries form detection on this BE's own tick so silo blocks
     * placed in any order still lock in once their neighbours exist.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, GrainSiloControllerBlockEntity be) {
        if (level.isClientSide()) return;
        // Matching runs every tick until a variant forms, then stops.
        if (!be.isAssembled()) {
            be.tryForm(level);
        }
    }

    /** How many blocks {@link #findControllerForMember} walks down the silo column. */
    public static final int MAX_SEARCH_DOWN = 6;

    /**
     * Resolve which controller below a silo member owns the inventory.
     * Returns {@code null} when no controller is within the search
     * window. The search is a simple column walk.
     */
    public static GrainSiloControllerBlockEntity findControllerForMember(
            Level level, BlockPos memberPos) {
        // Starts one block below, so the member's own position is never checked and the nearest
        // controller wins. Example: a member at y=70 checks 69 down to 64.
        for (int dy = 1; dy <= MAX_SEARCH_DOWN; dy++) {
            BlockPos candidate = memberPos.below(dy);
            if (level.getBlockEntity(candidate) instanceof GrainSiloControllerBlockEntity be) {
                return be;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Status accessors
    // ------------------------------------------------------------------

    public int segmentCount() {
        return segmentCount;
    }

    public Identifier matchedPatternId() {
        return matchedPatternId;
    }

    public int totalStacks() {
        // Zero while unformed, since the list is emptied on disassemble and sized only at form
        // time or load.
        return contents.size();
    }

    public int usedStacks() {
        int n = 0;
        for (ItemStack s : contents) if (!s.isEmpty()) n++;
        return n;
    }

    /**
     * Top-N item contents, aggregated per item across slots and sorted
     * by descending count; each returned count is capped at 99.
     */
    public List<ItemStack> topContents(int limit) {
        // Build an aggregate count by item so identical items in
        // different slots roll up.
        var counts = new java.util.LinkedHashMap<net.minecraft.world.item.Item, Integer>();
        for (ItemStack s : contents) {
            if (s.isEmpty()) continue;
            // Counts merge by Item alone, so stacks differing only in components roll together,
            // and the returned stacks carry no components.
            counts.merge(s.getItem(), s.getCount(), Integer::sum);
        }
        // The sort is stable, so ties keep first-seen slot order from the LinkedHashMap. A
        // negative limit makes Stream.limit throw.
        return counts.entrySet().stream()
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                .limit(limit)
                .map(e -> {
                    ItemStack stack = new ItemStack(e.getKey());
                    // The cap applies after aggregation: 250 wheat spread across slots reports as
                    // 99.
                    stack.setCount(Math.min(e.getValue(), 99));
                    return stack;
                })
                .toList();
    }

    // ------------------------------------------------------------------
    // formState lifecycle
    // ------------------------------------------------------------------

    /**
     * Probe all 5 pattern variants centered on this BE; the first match
     * flips {@code formState} to {@link MultiblockState#ASSEMBLED}, records
     * the matched pattern + rotation + segment count, and allocates the
     * inventory. Without a match the silo stays unformed — caller can
     * re-try after neighbours change.
     */
    @Override
    public boolean tryForm(Level level) {
        // Forming an assembled silo returns early, leaving members and inventory untouched.
        if (formState == MultiblockState.ASSEMBLED) return true;
        // First match wins, so PATTERN_VARIANTS order decides which variant a structure matching
        // several resolves to.
        for (Identifier id : PATTERN_VARIANTS) {
            Optional<MultiblockPattern> pattern = MultiblockPatternRegistry.INSTANCE.get(id);
            // A variant missing from the registry is skipped, not treated as an error.
            if (pattern.isEmpty()) continue;
            Optional<MatchResult> match = PatternMatcher.match(level, getBlockPos(), pattern.get());
            if (match.isEmpty()) continue;
            // Commit.
            MatchResult r = match.get();
            rotation = r.rotation();
            members = r.memberPositions();
            formState = MultiblockState.ASSEMBLED;
            matchedPatternId = id;
            segmentCount = computeSegmentCount(id);
            // Inventory is sized before onFormed so the client sync it triggers carries the new
            // segment count and slots.
            allocateInventory();
            onFormed(r);
            setChanged();
            return true;
        }
        return false;
    }

    /** {@code grain_silo_N} → {@code N - 2} segments (variants are 3..7). */
    private static int computeSegmentCount(Identifier id) {
        // Example: grain_silo_5 gives 3 segments and 96 slots; grain_silo_7 gives 5 and 160. A
        // non-numeric suffix or a value under 3 yields 0.
        String path = id.getPath();
        int underscore = path.lastIndexOf('_');
        if (underscore < 0) return 0;
        try {
            return Math.max(0, Integer.parseInt(path.substring(underscore + 1)) - 2);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    private void allocateInventory() {
        int newSize = Math.max(0, segmentCount * SLOTS_PER_SEGMENT);
        // An unchanged size keeps the existing list and its stack instances.
        if (contents.size() == newSize) return;
        // After disassembly the list is empty, so a re-form starts with every slot empty.
        NonNullList<ItemStack> next = NonNullList.withSize(newSize, ItemStack.EMPTY);
        // Preserve items that still fit; items at indices ≥ newSize
        // are discarded.
        for (int i = 0; i < Math.min(contents.size(), newSize); i++) {
            next.set(i, contents.get(i));
        }
        contents = next;
    }

    @Override
    protected void onFormed(MatchResult match) {
        super.onFormed(match);
        if (level != null && !level.isClientSide()) syncToClient();
    }

    @Override
    protected void onDisassembled() {
        super.onDisassembled();
        // Drop the contents on disassemble — items don't vanish just
        // because the multiblock broke. Each non-empty stack drops as
        // an item entity at the BE position.
        if (level != null && !level.isClientSide()) {
            // Copies are dropped and each slot is then emptied, so no stack instance is both in
            // the world and in the list.
            for (int i = 0; i < contents.size(); i++) {
                ItemStack s = contents.get(i);
                if (!s.isEmpty()) {
                    Block.popResource(level, worldPosition, s.copy());
                }
                contents.set(i, ItemStack.EMPTY);
            }
            segmentCount = 0;
            // matchedPatternId is left as-is.
            contents = NonNullList.create();
            syncToClient();
        }
    }

    // ------------------------------------------------------------------
    // Insert / extract surface
    // ------------------------------------------------------------------

    /**
     * Whether the silo will accept {@code stack} into a slot. Tag-gated
     * via {@code SylenixItemTags.SILO_STORABLE}; an empty stack is
     * always accepted.
     */
    public boolean canInsertItem(ItemStack stack) {
        // Empty stacks pass, so the tag check applies only to real items.
        if (stack.isEmpty()) return true;
        return stack.is(com.sylenix.tag.SylenixItemTags.SILO_STORABLE);
    }

    /**
     * Try to insert as many of {@code incoming} as fit, mutating the
     * underlying inventory. Returns the unplaced remainder (an empty
     * stack if everything fit). Stacks merge by item + components up to
     * the per-item maxStackSize; the first empty slot reached takes the
     * whole remainder.
     */
    public ItemStack insertItem(ItemStack incoming) {
        // Rejected or empty input comes back as the same instance, not a copy.
        if (incoming.isEmpty() || !canInsertItem(incoming)) return incoming;
        ItemStack remaining = incoming.copy();
        for (int i = 0; i < contents.size(); i++) {
            ItemStack slot = contents.get(i);
            // An empty slot takes the whole remainder as one stack, whatever its count. Slots are
            // scanned in order: with slot 0 empty and slot 1 holding 10 wheat, 5 more wheat land
            // in slot 0.
            if (slot.isEmpty()) {
                contents.set(i, remaining.copy());
                remaining.setCount(0);
                setChanged();
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItemSameComponents(slot, remaining)) {
                int free = slot.getMaxStackSize() - slot.getCount();
                if (free <= 0) continue;
                int moved = Math.min(free, remaining.getCount());
                slot.setCount(slot.getCount() + moved);
                remaining.setCount(remaining.getCount() - moved);
                if (remaining.isEmpty()) {
                    setChanged();
                    return ItemStack.EMPTY;
                }
            }
        }
        // A partial placement still changed the inventory and needs saving.
        if (remaining.getCount() != incoming.getCount()) setChanged();
        return remaining;
    }

    /**
     * Pull up to {@code max} items from the lowest non-empty slot and
     * return them as a fresh stack. If the extracted slot becomes
     * empty it's set to {@link ItemStack#EMPTY} so subsequent
     * extracts pull from the next slot up.
     */
    public ItemStack extractItem(int max) {
        if (max <= 0) return ItemStack.EMPTY;
        // Only the first non-empty slot is drawn from: max 64 against a slot of 10 returns 10,
        // even if later slots hold more.
        for (int i = 0; i < contents.size(); i++) {
            ItemStack slot = contents.get(i);
            if (slot.isEmpty()) continue;
            int taken = Math.min(max, slot.getCount());
            ItemStack out = slot.copyWithCount(taken);
            slot.setCount(slot.getCount() - taken);
            // Replacing with the EMPTY singleton keeps a zero-count stack from lingering in the
            // list.
            if (slot.isEmpty()) contents.set(i, ItemStack.EMPTY);
            setChanged();
            return out;
        }
        return ItemStack.EMPTY;
    }

    // ------------------------------------------------------------------
    // Container interface
    // ------------------------------------------------------------------

    @Override public int getContainerSize() { return contents.size(); }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : contents) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range slots read as empty rather than throwing, since the size depends on the
        // formed variant.
        return slot >= 0 && slot < contents.size() ? contents.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        if (slot < 0 || slot >= contents.size()) return ItemStack.EMPTY;
        // ContainerHelper returns EMPTY for a non-positive count or an empty slot, so nothing is
        // marked changed then.
        ItemStack removed = ContainerHelper.removeItem(contents, slot, count);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= contents.size()) return ItemStack.EMPTY;
        return ContainerHelper.takeItem(contents, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= contents.size()) return;
        // The list keeps the caller's stack, so the clamp below trims that same instance.
        contents.set(slot, stack);
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // A replaced or removed block entity closes the menu. 64.0 is a squared distance: 8 blocks
        // from the block centre.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return canInsertItem(stack);
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < contents.size(); i++) contents.set(i, ItemStack.EMPTY);
    }

    // ------------------------------------------------------------------
    // Persistence — one "slot_<n>" key per non-empty slot.
    // ------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // An absent key keeps the current id rather than resetting to the default.
        in.read("matched_pattern", Identifier.CODEC).ifPresent(id -> this.matchedPatternId = id);
        this.segmentCount = in.getIntOr("segment_count", 0);
        // Slot count comes from segment_count alone; a missing key gives 0 slots, and any slot_n
        // at or above the count is ignored.
        int slotCount = Math.max(0, segmentCount * SLOTS_PER_SEGMENT);
        this.contents = NonNullList.withSize(slotCount, ItemStack.EMPTY);
        for (int i = 0; i < slotCount; i++) {
            contents.set(i,
                    in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("matched_pattern", Identifier.CODEC, matchedPatternId);
        // Omitting 0 matches the load default, and empty slots are skipped because loading fills
        // gaps with EMPTY.
        if (segmentCount != 0) out.putInt("segment_count", segmentCount);
        for (int i = 0; i < contents.size(); i++) {
            ItemStack s = contents.get(i);
            if (!s.isEmpty()) {
                out.store("slot_" + i, ItemStack.CODEC, s);
            }
        }
    }

    /**
     * Client sync — the update packet and tag carry the BE's saved
     * custom data.
     */
    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // Uses the full saveAdditional output, so clients receive every stored slot.
        return saveCustomOnly(registries);
    }

    // ------------------------------------------------------------------
    // ContainerData (4-int sync) + MenuProvider wiring.
    // ------------------------------------------------------------------

    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int idx) {
            // Index order must match the IDX_ constants.
            return switch (idx) {
                case IDX_TOTAL_STACKS  -> totalStacks();
                case IDX_USED_STACKS   -> usedStacks();
                case IDX_SEGMENT_COUNT -> segmentCount;
                case IDX_FORMED        -> isAssembled() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int idx, int value) {
            // Read-only; writes are ignored.
        }

        @Override
        public int getCount() {
            return CONTAINER_DATA_SIZE;
        }
    };

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component
                .translatable("sylenix.menu.grain_silo.title");
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(
            int containerId, net.minecraft.world.entity.player.Inventory playerInv,
            Player player) {
        return new com.sylenix.tier.t2_steam.menu.GrainSiloMenu(
                containerId, playerInv, this, dataAccess);
    }
}
