package com.sylenix.correspondence.attachment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Per-player correspondence state: the ordered list of letter ids received and
 * the unread subset, where and in which level the player's Letterbox was last
 * placed, and any pending reward stacks. Stored as a player Attachment.
 */
public final class CorrespondenceState {
    /**
     * The getters hand the encoder copies, so later changes cannot affect an encode in progress.
     * Missing fields decode as empty. Because unread is a HashSet, its saved order is arbitrary.
     */
    public static final MapCodec<CorrespondenceState> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.listOf().optionalFieldOf("received", List.of()).forGetter(s -> List.copyOf(s.received)),
            Identifier.CODEC.listOf().optionalFieldOf("unread", List.of()).forGetter(s -> List.copyOf(s.unread)),
            BlockPos.CODEC.optionalFieldOf("letterbox_pos").forGetter(s -> Optional.ofNullable(s.letterboxPos)),
            ResourceKey.codec(Registries.DIMENSION).optionalFieldOf("letterbox_dimension")
                    .forGetter(s -> Optional.ofNullable(s.letterboxDimension)),
            ItemStack.CODEC.listOf().optionalFieldOf("pending_rewards", List.of())
                    .forGetter(s -> List.copyOf(s.pendingRewards)))
            .apply(i, CorrespondenceState::fromCodec));

    /**
     * Decoding does not check that unread is a subset of received. Empty reward stacks are
     * dropped, so pendingRewards stays non-empty after a load.
     */
    private static CorrespondenceState fromCodec(List<Identifier> received, List<Identifier> unread,
                                                 Optional<BlockPos> letterboxPos,
                                                 Optional<ResourceKey<Level>> letterboxDimension,
                                                 List<ItemStack> pendingRewards) {
        CorrespondenceState s = new CorrespondenceState();
        s.received.addAll(received);
        s.unread.addAll(unread);
        s.letterboxPos = letterboxPos.orElse(null);
        s.letterboxDimension = letterboxDimension.orElse(null);
        for (ItemStack stack : pendingRewards) {
            if (!stack.isEmpty()) {
                s.pendingRewards.add(stack.copy());
            }
        }
        return s;
    }

    /**
     * This list keeps arrival order. addLetter keeps it free of duplicates, but decoded data is
     * taken as saved.
     */
    private final List<Identifier> received = new ArrayList<>();
    private final Set<Identifier> unread = new HashSet<>();
    /** Non-empty reward stacks held for the player until drained. */
    private final List<ItemStack> pendingRewards = new ArrayList<>();
    private BlockPos letterboxPos;
    /** Level the Letterbox was placed in; null for a binding saved without it. */
    private ResourceKey<Level> letterboxDimension;

    /** Adds a letter to received + unread. No-op if already received; returns whether it was newly added. */
    public boolean addLetter(Identifier letterId) {
        // This is a linear scan of the received list.
        if (received.contains(letterId)) {
            return false;
        }
        received.add(letterId);
        unread.add(letterId);
        return true;
    }

    /**
     * Returns false for a letter that is already read or was never received.
     */
    public boolean markRead(Identifier letterId) {
        return unread.remove(letterId);
    }

    public boolean isUnread(Identifier letterId) {
        return unread.contains(letterId);
    }

    public List<Identifier> receivedView() {
        return List.copyOf(received);
    }

    public Set<Identifier> unreadView() {
        return Set.copyOf(unread);
    }

    public Optional<BlockPos> letterboxPos() {
        return Optional.ofNullable(letterboxPos);
    }

    /** The level the Letterbox was placed in; the player's own for a binding saved without it. */
    public ServerLevel letterboxLevel(ServerPlayer player) {
        return Optional.ofNullable(letterboxDimension)
                .map(player.level().getServer()::getLevel).orElse(player.level());
    }

    public void setLetterboxPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.letterboxDimension = dimension;
        this.letterboxPos = pos;
    }

    public void clearLetterbox() {
        this.letterboxPos = null;
        this.letterboxDimension = null;
    }

    /**
     * A copy is stored, so later changes to the caller's stack do not reach the buffer.
     */
    public void addPendingReward(ItemStack stack) {
        if (!stack.isEmpty()) {
            pendingRewards.add(stack.copy());
        }
    }

    public boolean hasPendingRewards() {
        return !pendingRewards.isEmpty();
    }

    /** Returns the pending rewards and empties the buffer. */
    public List<ItemStack> drainPendingRewards() {
        // The list is copied before clearing, so the caller gets the stacks and the buffer ends
        // empty.
        List<ItemStack> drained = new ArrayList<>(pendingRewards);
        pendingRewards.clear();
        return drained;
    }

    /** Clears all received and unread letters (does not remove the Letterbox). */
    public void clear() {
        // Pending rewards and the Letterbox position are left untouched.
        received.clear();
        unread.clear();
    }
}
