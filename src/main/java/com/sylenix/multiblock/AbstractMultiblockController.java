package com.sylenix.multiblock;

import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.multiblock.pattern.PatternMatcher;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Base block entity for any controller-style multiblock. Concrete subclasses
 * bind a {@link #patternId} to a datapack-loaded {@link MultiblockPattern}
 * and build on the member-position tracking provided here.
 *
 * The state machine is two-valued — UNFORMED / ASSEMBLED — and every
 * transition calls a hook ({@link #onFormed}, {@link #onDisassembled()})
 * and notifies the manifold members.
 */
public abstract class AbstractMultiblockController extends ChalkableBlockEntity {

    /**
     * These keys are stored in saved block data, so renaming them makes existing worlds load as
     * unformed with no members.
     */
    private static final String KEY_STATE = "mb_state";
    private static final String KEY_ROTATION = "mb_rotation";
    private static final String KEY_MEMBERS = "mb_members";

    protected MultiblockState formState = MultiblockState.UNFORMED;
    @Nullable
    protected Rotation rotation;
    /**
     * Always replaced as a whole, never changed in place, and members() returns this same list to
     * callers.
     */
    protected List<BlockPos> members = List.of();

    protected AbstractMultiblockController(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * The id of the {@link MultiblockPattern} datapack entry this controller
     * validates against.
     */
    public abstract Identifier patternId();

    public MultiblockState formState() {
        return formState;
    }

    public boolean isAssembled() {
        return formState == MultiblockState.ASSEMBLED;
    }

    @Nullable
    public Rotation rotation() {
        return rotation;
    }

    public List<BlockPos> members() {
        return members;
    }

    /** Returns true if the controller is assembled afterwards (including when it already was). */
    public boolean tryForm(Level level) {
        if (formState == MultiblockState.ASSEMBLED) {
            return true;
        }
        Optional<MultiblockPattern> pattern = MultiblockPatternRegistry.INSTANCE.get(patternId());
        // A pattern id missing from the registry counts as no match, and the state stays UNFORMED.
        if (pattern.isEmpty()) {
            return false;
        }
        Optional<MatchResult> match = PatternMatcher.match(level, getBlockPos(), pattern.get());
        if (match.isEmpty()) {
            return false;
        }
        MatchResult r = match.get();
        // The fields must be set before onFormed and notifyManifoldsFormed, because the hook reads
        // this state and the notify loop walks members.
        this.rotation = r.rotation();
        this.members = r.memberPositions();
        this.formState = MultiblockState.ASSEMBLED;
        onFormed(r);
        notifyManifoldsFormed(level);
        setChanged();
        return true;
    }

    /**
     * Re-evaluates membership. Disassembles if the pattern no longer
     * matches the world around the controller.
     */
    public void revalidate(Level level) {
        // A controller loaded as ASSEMBLED without a valid stored rotation is skipped here and
        // stays assembled.
        if (formState != MultiblockState.ASSEMBLED || rotation == null) return;
        Optional<MultiblockPattern> pattern = MultiblockPatternRegistry.INSTANCE.get(patternId());
        // A pattern that has left the registry disassembles the controller just like a failed
        // match.
        if (pattern.isEmpty() || !PatternMatcher.validate(level, getBlockPos(), pattern.get(), rotation)) {
            disassemble();
        }
    }

    /** Force-drops the assembled state. Subclasses override {@link #onDisassembled()}. */
    protected void disassemble() {
        // Manifolds are notified before members is cleared, since the notify loop walks that list.
        // Without a level, the notify step is skipped but the state is still reset.
        if (level != null) {
            notifyManifoldsDisassembled(level);
        }
        this.formState = MultiblockState.UNFORMED;
        this.rotation = null;
        this.members = List.of();
        onDisassembled();
        setChanged();
    }

    /** Tells each manifold member that controller formation just happened. */
    protected void notifyManifoldsFormed(Level level) {
        for (BlockPos pos : members) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof AbstractMultiblockManifoldBlockEntity<?> manifold) {
                manifold.onFormed(getBlockPos());
            }
        }
    }

    private void notifyManifoldsDisassembled(Level level) {
        for (BlockPos pos : members) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof AbstractMultiblockManifoldBlockEntity<?> manifold) {
                manifold.onDisassembled();
            }
        }
    }

    /** Called from {@link #tryForm} after the controller transitions to ASSEMBLED. */
    protected void onFormed(MatchResult match) {}

    /** Called from {@link #disassemble()} after the controller transitions to UNFORMED. */
    protected void onDisassembled() {}

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server notifies the manifolds, and only when an assembled controller has stored
        // members.
        if (level != null && !level.isClientSide() && isAssembled() && !members.isEmpty()) {
            // Server-only re-notify of the manifold members after loading.
            notifyManifoldsFormed(level);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // The state is stored by ordinal. A missing key reads as 0, which is UNFORMED, and an
        // out-of-range value also falls back to UNFORMED.
        int ord = in.getIntOr(KEY_STATE, 0);
        MultiblockState[] all = MultiblockState.values();
        this.formState = (ord >= 0 && ord < all.length) ? all[ord] : MultiblockState.UNFORMED;
        // A missing key reads as -1, so an unset rotation loads back as null.
        int rotOrd = in.getIntOr(KEY_ROTATION, -1);
        Rotation[] rots = Rotation.values();
        this.rotation = (rotOrd >= 0 && rotOrd < rots.length) ? rots[rotOrd] : null;
        this.members = in.read(KEY_MEMBERS, BlockPos.CODEC.listOf()).orElse(List.of());
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt(KEY_STATE, formState.ordinal());
        // A null rotation is left out entirely and then restored as null through the -1 default.
        if (rotation != null) {
            out.putInt(KEY_ROTATION, rotation.ordinal());
        }
        // An empty list is not written, and loading turns the missing key back into an empty list.
        if (!members.isEmpty()) {
            out.store(KEY_MEMBERS, BlockPos.CODEC.listOf(), members);
        }
    }
}
