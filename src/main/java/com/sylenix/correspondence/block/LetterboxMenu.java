/*
 * Backs a letterbox screen that has one outbound slot, a 3x3 inbound grid and the player's
 * inventory. On the server, the block-entity constructor and setViewer bind the opener.
 * refreshStatus then works out which active quests could accept the outbound stack and which ready
 * quests still need a completion notice. It writes an eight-value status block into ContainerData
 * and pushes the candidate lists to the client when they change. Buttons route to the block
 * entity's send handlers, step through the last pushed candidate lists, or open a merchant shop.
 * The client-side constructor has no block entity, so its slots use throwaway containers and its
 * buttons do nothing.
 */
package com.sylenix.correspondence.block;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.OutboundMailState;
import com.sylenix.correspondence.attachment.OutboundPackage;
import com.sylenix.correspondence.network.CorrespondenceSync;
import com.sylenix.economy.menu.MerchantShopMenu;
import com.sylenix.economy.merchant.CatalogBuilder;
import com.sylenix.economy.merchant.MerchantRouteState;
import com.sylenix.economy.merchant.MerchantRoutes;
import com.sylenix.quest.Quest;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.objective.Objective;
import com.sylenix.quest.objective.SendItemObjective;
import com.sylenix.quest.registry.QuestRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu shared by the Letterbox UI.
 *
 * <p>Slot layout (container-local IDs):
 * <pre>
 * 0        OutboundSlot
 * 1..9     InboundSlots
 * 10..36   player main inventory (3x9)
 * 37..45   player hot bar
 * </pre>
 *
 * <p>Button layout (server-side dispatch via {@link #clickMenuButton}):
 * <ul>
 *   <li>{@link #BUTTON_SEND} (0) — Send the active outbound item against the
 *       selected {@link #selectedSendQuest}.</li>
 *   <li>{@link #BUTTON_SEND_COMPLETION} (1) — Send the selected completion
 *       notice ("Send to Merchant" mode).</li>
 *   <li>{@link #BUTTON_SEND_PREV} / {@link #BUTTON_SEND_NEXT} (2,3) — cycle
 *       the send-mode quest candidate index.</li>
 *   <li>{@link #BUTTON_COMPLETION_PREV} / {@link #BUTTON_COMPLETION_NEXT}
 *       (4,5) — cycle the completion-mode candidate index.</li>
 *   <li>{@link #BUTTON_OPEN_CATALOG} (6) — open the merchant catalog.</li>
 * </ul>
 *
 * <p>{@link ContainerData} carries an 8-slot status block (see {@link #data}).
 * The viewer ServerPlayer is wired in by {@link #setViewer} when the
 * container opens — used to refresh status and push the candidate lists.
 */
public class LetterboxMenu extends AbstractContainerMenu {

    public static final int BUTTON_SEND = 0;
    public static final int BUTTON_SEND_COMPLETION = 1;
    public static final int BUTTON_SEND_PREV = 2;
    public static final int BUTTON_SEND_NEXT = 3;
    public static final int BUTTON_COMPLETION_PREV = 4;
    public static final int BUTTON_COMPLETION_NEXT = 5;
    public static final int BUTTON_OPEN_CATALOG = 6;

    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_NO_QUEST = 1;
    public static final int STATUS_NO_BOX = 2;
    public static final int STATUS_READY = 3;
    public static final int STATUS_IN_TRANSIT = 4;
    public static final int STATUS_READY_COMPLETION = 5;

    /**
     * Pixel positions inside the screen texture. Grid slots sit 18 pixels apart, starting from
     * these origins, and the hot bar is drawn 58 pixels below PLAYER_INV_Y.
     */
    private static final int INBOUND_GRID_X = 8;
    private static final int INBOUND_GRID_Y = 22;
    private static final int OUTBOUND_SLOT_X = 25 + 91;
    private static final int OUTBOUND_SLOT_Y = 40;
    private static final int PLAYER_INV_Y = 152;

    private final ContainerLevelAccess access;
    private final BlockPos pos;
    /**
     * Null on the client, where the menu is built from a packet buffer. Every server-only path
     * checks this first.
     */
    private final LetterboxBlockEntity be;
    /**
     * Holds eight ints that the server writes in refreshStatus. Their indices are listed beside
     * the data.set calls.
     */
    private final ContainerData data;

    /** Server-side viewer, populated on open. */
    private ServerPlayer viewer;

    /** Currently selected send-mode quest. */
    private Identifier selectedSendQuest;
    /** Currently selected completion-mode quest. */
    private Identifier selectedCompletionQuest;

    /** Last-pushed candidate lists, kept on the server so cycle handlers can index. */
    private List<Identifier> lastSendCandidates = List.of();
    /**
     * Replaced only when a refresh yields different contents, and then with immutable copies, so
     * the cycle handlers index exactly what the client last received.
     */
    private List<Identifier> lastCompletionCandidates = List.of();

    /**
     * Server-side constructor. It binds the real block entity and a level access, so stillValid
     * can check distance to the block.
     */
    public LetterboxMenu(int containerId, Inventory playerInv, LetterboxBlockEntity be) {
        this(containerId, playerInv, be, be.getBlockPos(),
                ContainerLevelAccess.create(playerInv.player.level(), be.getBlockPos()),
                new SimpleContainerData(8));
    }

    /**
     * Client-side constructor used by the menu type factory. It reads only the block position from
     * the buffer and leaves the block entity null.
     */
    public LetterboxMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, null, buf.readBlockPos(), ContainerLevelAccess.NULL,
                new SimpleContainerData(8));
    }

    private LetterboxMenu(int containerId, Inventory playerInv, LetterboxBlockEntity be,
                          BlockPos pos, ContainerLevelAccess access, ContainerData data) {
        super(LetterboxRegistry.LETTERBOX_MENU.get(), containerId);
        this.pos = pos;
        this.be = be;
        this.access = access;
        this.data = data;
        // Registering the data slots lets values set on the server reach the client's
        // SimpleContainerData at the same indices.
        addDataSlots(data);

        Container outbound = be != null ? be.outboundContainer() : new SimpleContainer(1);
        addSlot(new OutboundSlot(outbound, 0, OUTBOUND_SLOT_X, OUTBOUND_SLOT_Y));

        Container inbound = be != null ? be.inboundContainer() : new SimpleContainer(9);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Inbound slots are numbered row by row. For example, row 1, col 2 gives index 5,
                // drawn at x 44, y 40.
                int slotIdx = col + row * 3;
                addSlot(new InboundSlot(inbound, slotIdx,
                        INBOUND_GRID_X + col * 18,
                        INBOUND_GRID_Y + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9..35 become menu slots 10..36. For example, row 2, col
                // 0 maps to inventory index 27.
                addSlot(new Slot(playerInv, col + row * 9 + 9,
                        8 + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        // Hot bar inventory indices 0..8 become menu slots 37..45.
        for (int hot = 0; hot < 9; hot++) {
            addSlot(new Slot(playerInv, hot, 8 + hot * 18, PLAYER_INV_Y + 58));
        }
    }

    public BlockPos pos() { return pos; }
    public ContainerData data() { return data; }
    public LetterboxBlockEntity blockEntity() { return be; }

    /**
     * Bind the server player who opened the container so the menu can re-evaluate
     * "any quest still wants this stack?" on each broadcast. Also pushes the
     * initial candidate lists for the client to mirror into its menu-instance fields.
     */
    public void setViewer(ServerPlayer viewer) {
        // The viewer must be set before refreshStatus, which returns early without one. The
        // explicit push that follows is needed when both lists come out empty, because they then
        // equal the initial List.of() and refreshStatus sends nothing.
        this.viewer = viewer;
        this.refreshStatus();
        CorrespondenceSync.sendLetterboxCandidates(
                viewer, this.containerId, lastSendCandidates, lastCompletionCandidates);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Returns false on the client, or when there is no block entity, so no button has an
        // effect there.
        if (!(player instanceof ServerPlayer sp) || be == null) return false;
        if (id == BUTTON_SEND) {
            // The selection may be null when no quest matches; it is passed through unchanged.
            be.handleSend(sp, selectedSendQuest);
            // Sending can change the outbound slot and the mail state, so the status and lists are
            // recomputed right away.
            refreshStatus();
            return true;
        }
        if (id == BUTTON_SEND_COMPLETION) {
            be.handleSendCompletion(sp, selectedCompletionQuest);
            refreshStatus();
            return true;
        }
        // The cycle buttons change only the menu's selection fields; the block entity is not
        // touched.
        if (id == BUTTON_SEND_PREV) { cycleSend(-1); return true; }
        if (id == BUTTON_SEND_NEXT) { cycleSend(1); return true; }
        if (id == BUTTON_COMPLETION_PREV) { cycleCompletion(-1); return true; }
        if (id == BUTTON_COMPLETION_NEXT) { cycleCompletion(1); return true; }
        if (id == BUTTON_OPEN_CATALOG) { return openCatalog(sp); }
        return false;
    }

    /**
     * Open the shop menu for the first of the player's met regions. Reachable
     * only after the intro letter has been delivered and at least one region
     * has been met.
     */
    private boolean openCatalog(ServerPlayer sp) {
        MerchantRouteState route = MerchantRoutes.get(sp);
        // Uses the same condition that refreshStatus writes to data slot 7.
        if (!route.introComplete() || route.metRegions().isEmpty()) return false;
        // Takes whichever region the metRegions iterator returns first.
        var region = route.metRegions().iterator().next();
        // The rows are built once on the server. They feed the server menu and are also written to
        // the buffer, so both sides see the same catalog.
        List<MerchantShopMenu.Row> rows =
                CatalogBuilder.build(sp, region);
        sp.openMenu(
                new SimpleMenuProvider(
                        (cid, inv, p) -> new MerchantShopMenu(
                                cid, inv, region, rows),
                        Component.translatable(
                                "sylenix.menu.merchant_shop.title")),
                (buf) -> {
                    // The region is written first and the rows after it. The client side must read
                    // them back in that order.
                    Identifier.STREAM_CODEC.encode(buf, region);
                    MerchantShopMenu.writeRows(buf, rows);
                });
        return true;
    }

    private void cycleSend(int delta) {
        // With fewer than two candidates there is nothing to step to, so the selection stays as it
        // is.
        if (lastSendCandidates.size() < 2) return;
        int idx = indexOfOrZero(lastSendCandidates, selectedSendQuest);
        // floorMod wraps in both directions. For example, index 0 with delta -1 and size 3 gives
        // 2.
        int next = Math.floorMod(idx + delta, lastSendCandidates.size());
        selectedSendQuest = lastSendCandidates.get(next);
        refreshStatus();
    }

    private void cycleCompletion(int delta) {
        if (lastCompletionCandidates.size() < 2) return;
        int idx = indexOfOrZero(lastCompletionCandidates, selectedCompletionQuest);
        int next = Math.floorMod(idx + delta, lastCompletionCandidates.size());
        selectedCompletionQuest = lastCompletionCandidates.get(next);
        refreshStatus();
    }

    /**
     * A null or stale selection counts as index 0, so stepping from it starts at the first entry.
     */
    private static int indexOfOrZero(List<Identifier> list, Identifier id) {
        if (id == null) return 0;
        int idx = list.indexOf(id);
        return idx < 0 ? 0 : idx;
    }

    public Identifier selectedSendQuest() { return selectedSendQuest; }
    public Identifier selectedCompletionQuest() { return selectedCompletionQuest; }

    @Override
    public void broadcastChanges() {
        // refreshStatus runs after super has already synced. Any data values it changes are
        // therefore sent on the next broadcast.
        super.broadcastChanges();
        if (viewer != null) refreshStatus();
    }

    /**
     * Recompute the candidate lists + status block. Keeps the currently
     * selected send/completion quests when they're still in the new list,
     * otherwise falls back to the first entry. Pushes the candidate lists to
     * the client whenever they change so the menu-instance copies stay in
     * sync.
     */
    private void refreshStatus() {
        // Does nothing on the client or before setViewer has run.
        if (be == null || viewer == null) return;
        OutboundMailState mailState =
                CorrespondenceAttachments
                        .outboundMail(viewer);
        int inflight = mailState.size();
        ItemStack slot = be.outboundContainer().getItem(0);
        PlayerQuestProgress progress =
                QuestAttachments.get(viewer);

        List<Identifier> sendCandidates = new ArrayList<>();
        // An empty outbound slot yields no send candidates at all.
        if (!slot.isEmpty()) {
            for (Identifier qid : progress.activeView()) {
                // A quest qualifies only if one of its unfinished send objectives accepts the
                // current stack.
                if (anyActiveSendObjectiveMatches(progress, qid, slot)) sendCandidates.add(qid);
            }
        }
        List<Identifier> completionCandidates = new ArrayList<>();
        for (Identifier qid : progress.readyToSendView()) {
            // Ready quests that already have a completion notice in flight are left out, so the
            // same notice cannot be offered twice.
            if (!mailState.hasCompletionNoticeFor(qid)) completionCandidates.add(qid);
        }

        selectedSendQuest = clampSelection(selectedSendQuest, sendCandidates);
        selectedCompletionQuest = clampSelection(selectedCompletionQuest, completionCandidates);

        int readyToSend = completionCandidates.size();
        int status;
        // The order of checks sets the priority. EMPTY needs no item, no mail and nothing ready.
        // Any ready quest wins next. An empty slot with mail in flight means IN_TRANSIT. Otherwise
        // the result is READY or NO_QUEST, depending on whether a quest wants the item.
        if (slot.isEmpty() && inflight == 0 && readyToSend == 0) status = STATUS_EMPTY;
        else if (readyToSend > 0) status = STATUS_READY_COMPLETION;
        else if (slot.isEmpty()) status = STATUS_IN_TRANSIT;
        else status = sendCandidates.isEmpty() ? STATUS_NO_QUEST : STATUS_READY;

        // -1 marks that no package exists. For example, packages due at 1200 and 900 with game
        // time 1000 give earliest 900 and an ETA of 0, never a negative value.
        long earliest = -1L;
        for (OutboundPackage p : mailState.packages()) {
            if (earliest < 0 || p.deliveryGameTime() < earliest) earliest = p.deliveryGameTime();
        }
        long etaTicks = earliest < 0 ? 0L : Math.max(0L, earliest - viewer.level().getGameTime());

        data.set(0, status);
        data.set(1, readyToSend);
        data.set(2, inflight);
        // Capped at Integer.MAX_VALUE before narrowing, so a very distant delivery cannot wrap to
        // a negative int.
        data.set(3, (int) Math.min(Integer.MAX_VALUE, etaTicks));
        data.set(4, sendCandidates.size());
        // clampSelection guarantees that a non-null selection is in its list. The index is
        // therefore -1 only when the list is empty.
        data.set(5, selectedSendQuest == null ? -1 : sendCandidates.indexOf(selectedSendQuest));
        data.set(6, selectedCompletionQuest == null ? -1
                : completionCandidates.indexOf(selectedCompletionQuest));
        MerchantRouteState route = MerchantRoutes.get(viewer);
        // Set to 1 exactly when openCatalog would get past its guard.
        data.set(7, route.introComplete() && !route.metRegions().isEmpty() ? 1 : 0);

        // List.equals compares order, so a reordering of the same quests also triggers a push.
        if (!sendCandidates.equals(lastSendCandidates) || !completionCandidates.equals(lastCompletionCandidates)) {
            lastSendCandidates = List.copyOf(sendCandidates);
            lastCompletionCandidates = List.copyOf(completionCandidates);
            CorrespondenceSync.sendLetterboxCandidates(
                    viewer, this.containerId, lastSendCandidates, lastCompletionCandidates);
        }
    }

    /**
     * Keeps the previous choice if it is still offered, otherwise falls back to the first
     * candidate. Returns null for an empty list.
     */
    private static Identifier clampSelection(Identifier previous, List<Identifier> candidates) {
        if (candidates.isEmpty()) return null;
        if (previous != null && candidates.contains(previous)) return previous;
        return candidates.get(0);
    }

    /**
     * Returns false for an id the registry does not know. Progress counters are looked up by each
     * objective's position in the quest's list.
     */
    private static boolean anyActiveSendObjectiveMatches(
            PlayerQuestProgress progress, Identifier qid, ItemStack stack) {
        Optional<Quest> maybe =
                QuestRegistry.get(qid);
        if (maybe.isEmpty()) return false;
        List<Objective> objs = maybe.get().objectives();
        for (int i = 0; i < objs.size(); i++) {
            Objective obj = objs.get(i);
            if (!(obj instanceof SendItemObjective send)) continue;
            // An objective whose counter has reached its target is finished and cannot take more
            // items.
            if (progress.counter(qid, i) >= send.targetCount()) continue;
            if (send.tryMatch(stack)) return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        Slot slot = slots.get(idx);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // The letterbox's own slots come first: 1 outbound plus 9 inbound.
        int playerInvStart = 1 + 9;

        // Items from letterbox slots go into the player inventory. Filling in reverse starts from
        // the end of the hot bar.
        if (idx < playerInvStart) {
            if (!moveItemStackTo(stack, playerInvStart, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Items from the player's inventory go only to the outbound slot. Returning EMPTY on
            // failure stops the shift-click loop.
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        }

        // A fully moved stack clears its source slot. The returned copy shows the stack as it was
        // before the move.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client the access is NULL, which makes this check return true. The distance check
        // runs only on the server.
        return AbstractContainerMenu.stillValid(access, player, LetterboxRegistry.LETTERBOX.get());
    }
}
