package com.sylenix.npc.profession.expedition;

import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.correspondence.block.LetterboxBlockEntity;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The courier's delivery. The courier carries no goods to trade: it carries a
 * <em>parcel</em> (the post's sale-cargo column) to a posted destination letterbox,
 * possibly in another dimension, and deposits the items into a container next to it.
 *
 * <p>If the destination cannot be resolved (no destination, level missing, position
 * unloaded, or not a letterbox) the run yields nothing and the parcel stays home. Items
 * that find no room at the destination are dropped above the letterbox and its owner is
 * notified.
 */
public final class CourierExpedition implements Expedition {
    public static final CourierExpedition INSTANCE = new CourierExpedition();

    /** Fraction of the parcel lost to delivery; none. */
    public static final double LOSS_FRACTION = 0.0;

    private CourierExpedition() {}

    private static final Identifier PARCEL_ARRIVED = Identifier.fromNamespaceAndPath("sylenix", "courier_parcel_arrived");
    /**
     * Moves every stack of a parcel into a sink, emptying the parcel, and returns whatever
     * did not fit. With no sink the whole parcel is returned as overflow.
     */
    public static List<ItemStack> deposit(Container parcel, @Nullable Container sink) {
        List<ItemStack> overflow = new ArrayList<>();
        for (int i = 0; i < parcel.getContainerSize(); i++) {
            ItemStack s = parcel.getItem(i);
            if (s.isEmpty()) continue;
            // Inserts a copy, so the parcel's own stack is never mutated by the merge. Its slot is
            // cleared on the next line.
            ItemStack remaining = sink == null ? s.copy() : insertInto(sink, s.copy());
            // The stack leaves the parcel; whatever the sink didn't take goes to overflow.
            parcel.setItem(i, ItemStack.EMPTY);
            if (!remaining.isEmpty()) overflow.add(remaining);
        }
        // Marks the parcel changed so its emptied state is saved.
        parcel.setChanged();
        if (sink != null) sink.setChanged();
        return overflow;
    }

    /** Merges a stack into a container (fill matching stacks first, then empty slots). Mutates
     *  the stack; returns whatever did <em>not</em> fit. */
    private static ItemStack insertInto(Container sink, ItemStack stack) {
        // The first pass tops up existing matching stacks, so items merge before they spread into
        // empty slots.
        for (int i = 0; i < sink.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = sink.getItem(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                // Room is capped by both the item's and the container's stack limit. For example,
                // a limit of 64 with 60 already in the slot leaves room for 4.
                int room = Math.min(slot.getMaxStackSize(), sink.getMaxStackSize()) - slot.getCount();
                int move = Math.min(room, stack.getCount());
                // Room can be zero or negative for a full or overfull slot, hence the move > 0
                // guard.
                if (move > 0) { slot.grow(move); stack.shrink(move); }
            }
        }
        for (int i = 0; i < sink.getContainerSize() && !stack.isEmpty(); i++) {
            if (sink.getItem(i).isEmpty()) {
                // split removes up to cap from the stack. For example, 100 of an item with a cap
                // of 64 puts 64 here and 36 into the next empty slot.
                int cap = Math.min(stack.getMaxStackSize(), sink.getMaxStackSize());
                sink.setItem(i, stack.split(cap));
            }
        }
        return stack;
    }

    /** The container next to a destination letterbox - the block directly below it,
     *  else any horizontally adjacent container. {@code null} if there's nowhere to put it. */
    @Nullable
    static Container findAdjacentSink(ServerLevel level, BlockPos box) {
        // The block below is preferred. Otherwise the first container found in horizontal-plane
        // order is used.
        if (level.getBlockEntity(box.below()) instanceof Container c) return c;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getBlockEntity(box.relative(d)) instanceof Container c) return c;
        }
        return null;
    }

    @Override
    public ExpeditionResult resolve(ExpeditionPostBlockEntity post, SylenixWorker worker,
                                    ServerLevel level, RandomSource rng) {
        GlobalPos dest = post.destination();
        if (dest == null) return ExpeditionResult.NOTHING;
        ServerLevel target = level.getServer().getLevel(dest.dimension());
        // Every failure path returns before deposit runs, so the parcel is left untouched at the
        // post.
        if (target == null || !target.isLoaded(dest.pos())
                || !(target.getBlockEntity(dest.pos()) instanceof LetterboxBlockEntity)) {
            return ExpeditionResult.NOTHING;   // unresolvable destination - parcel stays home
        }

        Container sink = findAdjacentSink(target, dest.pos());
        List<ItemStack> overflow = deposit(post.saleCargo(), sink);
        // Whatever the receiver could not store is dropped at the destination, not at the post.
        if (!overflow.isEmpty()) {
            // Overflow pops out above the letterbox, in the destination level.
            for (ItemStack s : overflow) Block.popResource(target, dest.pos().above(), s);
            // The owner is notified only when something had to be dropped.
            notifyOwner(target, dest.pos());
        }

        boolean injured = ExpeditionRisk.rollInjury(rng);
        boolean kitLost = ExpeditionRisk.rollKitLoss(rng);
        // No items come home; the parcel's contents went to the destination.
        return new ExpeditionResult(List.of(), 0, injured, kitLost);
    }

    /** Queues the "your parcel arrived" letter for the online player whose letterbox is at {@code box}. */
    private static void notifyOwner(ServerLevel level, BlockPos box) {
        // Only online players are checked, and the first whose letterbox position matches gets the
        // letter.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            CorrespondenceState corr = CorrespondenceAttachments.correspondence(p);
            if (corr.letterboxPos().isPresent() && corr.letterboxPos().get().equals(box)) {
                LetterDelivery.enqueue(p, PARCEL_ARRIVED);
                return;
            }
        }
    }

    @Override
    public boolean canDepart(ExpeditionPostBlockEntity post) {
        // Departing needs both a destination and a non-empty parcel.
        return post.destination() != null && !post.saleCargoEmpty();
    }
}
