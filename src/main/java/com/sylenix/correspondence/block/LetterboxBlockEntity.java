package com.sylenix.correspondence.block;

import com.sylenix.correspondence.CarrierSchedule;
import com.sylenix.correspondence.CorrespondenceFacade;
import com.sylenix.correspondence.SealedLetterItem;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.correspondence.attachment.OutboundMailState;
import com.sylenix.correspondence.attachment.OutboundPackage;
import com.sylenix.quest.QuestState;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.network.QuestSync;
import com.sylenix.quest.objective.Objective;
import com.sylenix.quest.objective.SendItemObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Letterbox backing storage. 9-slot inbound buffer +
 * 1-slot outbound buffer:
 *
 * <ul>
 *   <li><b>Arrival</b> physically drops {@link SealedLetterItem}
 *       items into the first empty inbound slot. Backlog respects the
 *       {@value #INBOUND_SLOT_COUNT}-item cap; a full mailbox refuses
 *       new arrivals silently so a pile-up doesn't throw.
 *   <li><b>Send</b> finds the next active quest objective whose
 *       {@code tryMatch} accepts the slot contents, takes the items,
 *       schedules an OutboundPackage with a carrier and bumps the
 *       objective counter.
 *   <li><b>Lid</b> flips UP on the first arrival, DOWN when the box is emptied, and is persisted.
 *   <li><b>HAS_UNREAD blockstate</b> reflects "any inbound slot
 *       non-empty".
 * </ul>
 */
public class LetterboxBlockEntity extends BlockEntity implements MenuProvider {

    public static final int INBOUND_SLOT_COUNT = 9;

    /**
     * Any edit to the inbound slots, including a player taking a letter out through the menu,
     * lands here, so HAS_UNREAD and the owner's client flag stay in step with the contents without
     * each caller resyncing.
     */
    private final SimpleContainer inboundContainer = new SimpleContainer(INBOUND_SLOT_COUNT) {
        @Override
        public void setChanged() {
            super.setChanged();
            refreshHasUnread();
        }
    };

    /**
     * Only slot 0 is ever read or written.
     */
    private final SimpleContainer outboundContainer = new SimpleContainer(1);

    /** True once an arrival has raised the lid. Persisted as
     *  {@code lid_up}. */
    private boolean lidUp = false;

    public LetterboxBlockEntity(BlockPos pos, BlockState state) {
        super(LetterboxRegistry.LETTERBOX_BE.get(), pos, state);
    }

    // ---------- Inbound: drop sealed-letter item into first empty slot --------

    /** Mints a {@link SealedLetterItem} for the letter and drops it
     *  into the first empty slot. Returns false if every slot is full
     *  (mailbox pileup). */
    public boolean tryEnqueueLetter(Identifier letterId) {
        // The letter id is stored on a fresh sealed-letter stack before it is enqueued.
        ItemStack sealed = SealedLetterItem.of(new ItemStack(CorrespondenceFacade.SEALED_LETTER.get()), letterId);
        return tryEnqueueItem(sealed);
    }

    /** Writes {@code stack} into the first empty inbound slot. Returns
     *  false if full; an empty stack counts as accepted. Called by
     *  {@link #tryEnqueueLetter} after the letterId is baked into the
     *  ItemStack. */
    public boolean tryEnqueueItem(ItemStack stack) {
        // An empty stack uses no slot and raises no lid, sound or notice.
        if (stack.isEmpty()) return true;
        for (int i = 0; i < INBOUND_SLOT_COUNT; i++) {
            if (inboundContainer.getItem(i).isEmpty()) {
                inboundContainer.setItem(i, stack);
                onItemArrived();
                return true;
            }
        }
        return false;
    }

    private void onItemArrived() {
        // Without a level there is no world to update; the item stays in the slot but the lid,
        // sound and blockstate are left alone.
        if (level == null) return;
        // Raise the lid, play the chime and notify the owner only on
        // the first arrival while the lid is down.
        if (!lidUp) {
            lidUp = true;
            level.playSound(null, getBlockPos(), SoundEvents.NOTE_BLOCK_XYLOPHONE.value(), SoundSource.BLOCKS, 0.6f, 1.4f);
            notifyOwnerOfArrival();
        }
        // Set straight to true, since a slot was just filled.
        updateHasUnreadBlockstate(true);
        setChanged();
    }

    private void updateHasUnreadBlockstate(boolean unread) {
        if (level == null) return;
        BlockState bs = level.getBlockState(getBlockPos());
        // The block at this position may not carry the property, in which case nothing is changed.
        if (!bs.hasProperty(LetterboxBlock.HAS_UNREAD)) return;
        // Skipping an unchanged value avoids a block update on every container edit.
        if (bs.getValue(LetterboxBlock.HAS_UNREAD) == unread) return;
        level.setBlockAndUpdate(getBlockPos(), bs.setValue(LetterboxBlock.HAS_UNREAD, unread));
    }

    /** Called whenever the inbound container changes to resync
     *  HAS_UNREAD with the (potentially now-empty) contents. The same
     *  "any inbound slot non-empty" flag is also pushed to the owner's
     *  client. */
    public void refreshHasUnread() {
        boolean has = hasInboundItems();
        if (!has) lidUp = false;
        updateHasUnreadBlockstate(has);
        notifyOwnerMailboxState(has);
    }

    /** Pushes the current has-content flag to the letterbox's owning
     *  player. No-op if the owner is offline. */
    private void notifyOwnerMailboxState(boolean hasContent) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        // Only online players are scanned and the first whose letterbox position equals this one
        // is told; with no match nothing is sent.
        for (net.minecraft.server.level.ServerPlayer p : sl.getServer().getPlayerList().getPlayers()) {
            CorrespondenceState corr = com.sylenix.correspondence.attachment.CorrespondenceAttachments.correspondence(p);
            if (corr.letterboxPos().isPresent() && corr.letterboxPos().get().equals(getBlockPos())) {
                com.sylenix.correspondence.network.CorrespondenceSync.sendMailboxState(p, hasContent);
                return;
            }
        }
    }

    /** Inbound receipt notifier. Sweeps connected players' Correspondence
     *  state for one whose {@code letterboxPos} matches this BE; sends a
     *  chat message if found. */
    private void notifyOwnerOfArrival() {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        // Same owner lookup as the mailbox-state push; only the first match gets the chat line.
        for (net.minecraft.server.level.ServerPlayer p : sl.getServer().getPlayerList().getPlayers()) {
            CorrespondenceState corr = com.sylenix.correspondence.attachment.CorrespondenceAttachments.correspondence(p);
            if (corr.letterboxPos().isPresent() && corr.letterboxPos().get().equals(getBlockPos())) {
                p.sendSystemMessage(net.minecraft.network.chat.Component
                    .translatable("sylenix.correspondence.mail_arrived")
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
                return;
            }
        }
    }

    public SimpleContainer inboundContainer() { return inboundContainer; }

    public boolean hasInboundItems() {
        for (int i = 0; i < INBOUND_SLOT_COUNT; i++) {
            if (!inboundContainer.getItem(i).isEmpty()) return true;
        }
        return false;
    }

    // ---------- Outbound --------------------------------------------------

    public SimpleContainer outboundContainer() { return outboundContainer; }

    /** :send button entrypoint. Finds the first active quest objective
     *  whose {@code tryMatch} accepts the slot stack; takes the items,
     *  schedules an {@link OutboundPackage}, bumps the counter. Edge:
     *
     *  <ul>
     *    <li>Empty slot → soft fail (no state change)</li>
     *    <li>No matching active objective → soft fail (item stays in slot)</li>
     *    <li>Send moves the quest to READY_TO_SEND → a completion
     *        notice is staged in the same batch</li>
     *  </ul>
     *
     *  {@code preferredQuest}, if it is active, restricts the search to
     *  that quest; pass null to try every active quest ("first active
     *  match wins").
     */
    public void handleSend(ServerPlayer player, @Nullable Identifier preferredQuest) {
        if (!(level instanceof ServerLevel sl)) return;
        ItemStack slotStack = outboundContainer.getItem(0);
        if (slotStack.isEmpty()) return;

        PlayerQuestProgress progress = QuestAttachments.get(player);
        // Only the preferred quest when it is active, otherwise every
        // active quest whose objective accepts the item.
        Iterable<Identifier> walkOrder = walkOrder(progress, preferredQuest);
        for (Identifier qid : walkOrder) {
            var maybeQ = com.sylenix.quest.registry.QuestRegistry.get(qid);
            // Quest ids with no registered quest are skipped.
            if (maybeQ.isEmpty()) continue;
            List<Objective> objs = maybeQ.get().objectives();
            for (int i = 0; i < objs.size(); i++) {
                if (!(objs.get(i) instanceof SendItemObjective send)) continue;
                // Objectives already at their target take no more items.
                if (progress.counter(qid, i) >= send.targetCount()) continue;
                // The first objective that accepts the stack wins; later objectives and quests are
                // not tried.
                if (!send.tryMatch(slotStack)) continue;

                // Schedule package, bump counter, take items, unlock research.
                long now = sl.getGameTime();
                long pickupTime = CarrierSchedule.randomPickupTime(now, sl.getRandom());
                long deliveryTime = CarrierSchedule.randomDeliveryTime(now, pickupTime, sl.getRandom());

                // The package records the objective's count and the slot item's registry id, not
                // the full stack.
                OutboundPackage pkg = new OutboundPackage(
                    OutboundPackage.Kind.ITEM_SEND,
                    qid,
                    i,
                    BuiltInRegistries.ITEM.getKey(slotStack.getItem()),
                    send.count(),
                    now,
                    pickupTime,
                    deliveryTime,
                    send.replyLetter(),
                    getBlockPos(),
                    false
                );
                OutboundMailState state = CorrespondenceAttachments.outboundMail(player);
                state.add(pkg);

                // Bump the objective counter via the ObjectiveHolder
                // contract.
                int objIdx = i;
                com.sylenix.quest.event.QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                    if (holder.holderId().equals(qid)) {
                        holder.incrementObjective(objIdx, send.count());
                    }
                });

                // Take — only reached after every precondition
                // passed. shrink(count) on the slot stack so residual
                // items stay in-slot.
                slotStack.shrink(send.count());
                outboundContainer.setItem(0, slotStack);

                // If this send just pushed the quest into READY_TO_SEND,
                // auto-stage the completion notice in the same batch.
                if (progress.state(qid) == QuestState.READY_TO_SEND
                    && !state.hasCompletionNoticeFor(qid)) {
                    var noticePkg = OutboundPackage.completionNotice(qid, now, pickupTime, deliveryTime, getBlockPos());
                    state.add(noticePkg);
                    com.sylenix.quest.QuestLifecycle.markCompleteFromSendPress(player, qid);
                    QuestSync.sendTo(player);
                }

                // Flip OUTBOUND_FLAG to UP on send.
                BlockState bs = sl.getBlockState(getBlockPos());
                if (bs.hasProperty(com.sylenix.correspondence.block.LetterboxBlock.OUTBOUND_FLAG)) {
                    sl.setBlockAndUpdate(getBlockPos(),
                        bs.setValue(com.sylenix.correspondence.block.LetterboxBlock.OUTBOUND_FLAG,
                                    com.sylenix.correspondence.block.OutboundFlag.UP));
                }

                // Research trigger.
                com.sylenix.research.ResearchUnlocker.tryUnlock(player,
                    net.minecraft.resources.Identifier.parse("sylenix:mail_outbound"));

                sl.playSound(null, getBlockPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6f, 1.0f);
                setChanged();
                // One press sends to at most one objective.
                return;
            }
        }
        // No matching active objective — soft no-op.
    }

    /** Send-as-completion entrypoint — pushes a CompletionNotice
     *  without pulling an item from the slot, so completion notices
     *  can be sent even when the outbound slot is empty.
     *
     *  <p>Uses {@code targetQuest} if it is READY_TO_SEND and has no
     *  staged notice yet, otherwise the first ready quest without one;
     *  no-op if nothing is eligible. */
    public void handleSendCompletion(ServerPlayer player, @Nullable Identifier targetQuest) {
        if (!(level instanceof ServerLevel sl)) return;
        PlayerQuestProgress progress = QuestAttachments.get(player);
        OutboundMailState state = CorrespondenceAttachments.outboundMail(player);

        Identifier qid = pickCompletionQuest(progress, state, targetQuest);
        if (qid == null) return;

        // Nothing is taken from the outbound slot on this path, so it works with the slot empty.
        long now = sl.getGameTime();
        long pickupTime = CarrierSchedule.randomPickupTime(now, sl.getRandom());
        long deliveryTime = CarrierSchedule.randomDeliveryTime(now, pickupTime, sl.getRandom());
        OutboundPackage pkg = OutboundPackage.completionNotice(qid, now, pickupTime, deliveryTime, getBlockPos());
        state.add(pkg);

        // Same completion marking as the item-send auto-stage path.
        com.sylenix.quest.QuestLifecycle.markCompleteFromSendPress(player, qid);

        // Same UP-flag flip as item send — mailbox has outbound content.
        BlockState bs = sl.getBlockState(getBlockPos());
        if (bs.hasProperty(com.sylenix.correspondence.block.LetterboxBlock.OUTBOUND_FLAG)) {
            sl.setBlockAndUpdate(getBlockPos(),
                bs.setValue(com.sylenix.correspondence.block.LetterboxBlock.OUTBOUND_FLAG,
                            com.sylenix.correspondence.block.OutboundFlag.UP));
        }

        sl.playSound(null, getBlockPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6f, 1.0f);
        setChanged();
        // Push updated quest state to the client.
        QuestSync.sendTo(player);
    }

    /** Quest ids to walk when matching an outbound send: only the
     *  preferred target if it is active, otherwise the whole active
     *  view. */
    private static Iterable<Identifier> walkOrder(PlayerQuestProgress progress, @Nullable Identifier preferred) {
        // A preferred quest that is not ACTIVE is ignored and every active quest is walked
        // instead.
        if (preferred != null && progress.state(preferred) == QuestState.ACTIVE) {
            return List.of(preferred);
        }
        return progress.activeView();
    }

    /** Picks which READY_TO_SEND quest this completion-send targets.
     *  Honour {@code target} if it's READY_TO_SEND and not already
     *  queued; otherwise fall through to the first ready quest whose
     *  completion hasn't been staged yet. Returns null if nothing is
     *  eligible. */
    @Nullable
    private static Identifier pickCompletionQuest(PlayerQuestProgress progress, OutboundMailState state, @Nullable Identifier target) {
        // A target that is not READY_TO_SEND or already has a staged notice falls through to the
        // scan.
        if (target != null
            && progress.state(target) == QuestState.READY_TO_SEND
            && !state.hasCompletionNoticeFor(target)) {
            return target;
        }
        // Returns the first ready quest without a staged notice, in readyToSendView order.
        for (Identifier qid : progress.readyToSendView()) {
            if (!state.hasCompletionNoticeFor(qid)) return qid;
        }
        return null;
    }

    /** Tick hook; does nothing. */
    public void serverTick() {
        // No-op. Outbound send is a player-driven button press.
    }

    // ---------- MenuProvider ----------------------------------------------

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inv, net.minecraft.world.entity.player.Player player) {
        LetterboxMenu menu = new LetterboxMenu(containerId, inv, this);
        // Only a server-side player is set as viewer; other players leave the menu without one.
        if (player instanceof ServerPlayer sp) menu.setViewer(sp);
        return menu;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("sylenix.menu.letterbox.title");
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Drops are spawned only on the server, so items are not popped twice.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < INBOUND_SLOT_COUNT; i++) {
                ItemStack s = inboundContainer.getItem(i);
                // A copy is dropped and the slot emptied afterwards, so the same items cannot be
                // popped again.
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                inboundContainer.setItem(i, ItemStack.EMPTY);
            }
            ItemStack outbound = outboundContainer.getItem(0);
            // The outbound slot is emptied only when it held something.
            if (!outbound.isEmpty()) {
                Block.popResource(level, pos, outbound.copy());
                outboundContainer.setItem(0, ItemStack.EMPTY);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ---------- Persistence -----------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);

        // Per-slot inbound save (sparse — only saves non-empty slots to
        // keep NBT tight). Slot-indexed entries can carry arbitrary
        // ItemStacks, not just sealed letters.
        if (hasInboundItems()) {
            List<InboundEntry> entries = new ArrayList<>();
            for (int i = 0; i < INBOUND_SLOT_COUNT; i++) {
                ItemStack s = inboundContainer.getItem(i);
                if (!s.isEmpty()) entries.add(new InboundEntry(i, s));
            }
            out.store("inbound", InboundEntry.CODEC.listOf(), entries);
        }
        // Only written when true; the load default of false covers the absent key.
        if (lidUp) out.putBoolean("lid_up", true);

        ItemStack outboundStack = outboundContainer.getItem(0);
        if (!outboundStack.isEmpty()) {
            // An empty outbound slot writes no key; loading then falls back to an empty stack.
            out.store("outbound_slot", ItemStack.OPTIONAL_CODEC, outboundStack);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);

        // Clear the inbound container before reading.
        for (int i = 0; i < INBOUND_SLOT_COUNT; i++) inboundContainer.setItem(i, ItemStack.EMPTY);
        in.read("inbound", InboundEntry.CODEC.listOf()).ifPresent(entries -> {
            for (InboundEntry e : entries) {
                // Out-of-range slot indices in the save are skipped rather than written.
                if (e.slot >= 0 && e.slot < INBOUND_SLOT_COUNT) {
                    inboundContainer.setItem(e.slot, e.stack);
                }
            }
        });
        // Legacy: migrate old savegames that only carried the queue
        // field. Each entry is minted as a SealedLetterItem in a free
        // slot. Capped at 9 — extras drop to a no-op.
        in.read("queue", Identifier.CODEC.listOf()).ifPresent(legacyQueue -> {
            for (Identifier letterId : legacyQueue) {
                // Each legacy id goes through the normal enqueue, so ids beyond the free inbound
                // slots return false and are dropped.
                tryEnqueueItem(SealedLetterItem.of(new ItemStack(CorrespondenceFacade.SEALED_LETTER.get()), letterId));
            }
        });

        // Read after the legacy migration so the saved lid flag wins over any lid raise done by
        // the migrated arrivals; an absent key means the lid is down.
        lidUp = in.getBooleanOr("lid_up", false);
        outboundContainer.setItem(0, in.read("outbound_slot", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * One saved inbound slot: its index within 0 to INBOUND_SLOT_COUNT - 1 and the stack it holds.
     */
    private record InboundEntry(int slot, ItemStack stack) {
        static final Codec<InboundEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("slot").forGetter(InboundEntry::slot),
            ItemStack.CODEC.fieldOf("stack").forGetter(InboundEntry::stack)
        ).apply(i, InboundEntry::new));
    }
}
