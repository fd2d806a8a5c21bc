package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.api.ItemRequirement;
import com.sylenix.npc.menu.JobOfficeMenu;
import com.sylenix.npc.network.HireWorkerPayload;
import com.sylenix.quest.JobOfficeRotation;
import com.sylenix.quest.client.ClientQuestState;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Owns three tabs (Hire, Gigs, Roster) on one fixed 260×206 panel. Buttons are built in init() and
 * only shown, moved and enabled in applyTabVisibility(). That method runs every frame, so payload
 * changes show up on the next frame without rebuilding widgets.
 */
public class JobOfficeScreen extends AbstractContainerScreen<JobOfficeMenu> {
    // The menu opens a custom 260×206 panel rather than the player
    // inventory chrome. We disable vanilla's label rendering (titleLabelY +
    // inventoryLabelY set to off-screen y) so the inventory chrome doesn't
    // bleed through, and extractRenderState() paints the panel directly.
    //
    // Layout grid:
    //   - Outer padding: LISTING_PAD_X (8)
    //   - Tab strip: TAB_Y..TAB_Y+TAB_HIT_H (4..14)
    //   - Reputation line: REP_Y (16)
    //   - Horizontal rule: RULE_Y (26)
    //   - Listing card area: LISTING_FIRST_Y..LISTING_FIRST_Y + (VISIBLE_ROWS*LISTING_HEIGHT) (30..114)
    //   - Scrollbar: SCROLLBAR_W (3) wide, ending at the right padding edge
    static final int IMG_W = 260;
    private static final int IMG_H = 206;
    private static final int LISTING_FIRST_Y = 30;
    private static final int LISTING_HEIGHT = 28;
    static final int LISTING_PAD_X = 8;
    private static final int LISTING_INNER_PAD = 4;

    /**
     * The Hire tab's visible window: 3 rows × LISTING_HEIGHT 28 = 84px, from y 30 to 114.
     * paintScrollbar and applyTabVisibility both size themselves from this.
     */
    private static final int VISIBLE_ROWS = 3;

    // Gigs tab: 3 rows of 28px fit in the listing region.
    private static final int GIG_ROWS = 3;

    private static final int HIRE_BTN_W = 48;
    private static final int HIRE_BTN_H = 18;
    private static final int ACCEPT_BTN_W = 56;
    private static final int ACCEPT_BTN_H = 18;

    // Hire-time-in-days — 1 day = 24000 game ticks (full daylight cycle).
    private static final long TICKS_PER_DAY = 24000L;
    // Urgency: 1 day remaining or fewer = red text.
    private static final long DAYS_LEFT_RED_THRESHOLD = 1L;

    // Scrollbar geometry — the thumb tracks scroll position so the player has
    // visual continuity in long lists.
    private static final int SCROLLBAR_X_FROM_RIGHT = 4;
    private static final int SCROLLBAR_W = 3;

    // Tab strip geometry — three segments, each 1/3 of the panel width.
    private static final int TAB_Y = 4;
    private static final int TAB_HIT_H = 10;
    // Reputation line sits just below the tab strip.
    private static final int REP_Y = 16;
    // Horizontal rule under the header.
    private static final int RULE_Y = 26;

    /**
     * The tab strip splits clicks into equal thirds in this order, so reordering constants changes
     * which tab a click selects.
     */
    private enum Tab { HIRE, GIGS, ROSTER }

    // Pre-built hire-confirm buttons. Indexed parallel to the menu's listings.
    private final java.util.List<Button> hireButtons = new java.util.ArrayList<>();
    // Pre-built accept buttons for the Gigs tab. Indexed parallel to
    // JobOfficeRotation.activeOffers(level) at init time. The list is
    // re-snapshotted on every init().
    private final java.util.List<Button> acceptButtons = new java.util.ArrayList<>();
    /**
     * Kept index-aligned with acceptButtons: entry i is the quest that button i sends and whose
     * state sets its label.
     */
    private final java.util.List<net.minecraft.resources.Identifier> acceptQuestIds = new java.util.ArrayList<>();

    // Workers tab row-open state: set by row click; empty = list mode (no drill-in);
    // {@code Optional.of(uuid)} = drill-in mode for that worker.
    private static final int ROSTER_VISIBLE_ROWS = 5;
    private static final int ROSTER_ROW_HEIGHT = 28;
    private static final int ROSTER_ROW_GAP = 2;
    private static final int CHEVRON_COL_W = 12;
    /**
     * Empty means roster list mode. Present means the Roster tab shows the drill-in for this
     * worker, or falls back to the list if the roster no longer holds it.
     */
    private java.util.Optional<UUID> selectedWorkerId = java.util.Optional.empty();

    // Set Zone sub-mode (controller layer).
    private boolean setZoneSubMode = false;
    /**
     * One cached candidate list per worker; a later payload for the same worker replaces the
     * earlier one.
     */
    private final java.util.Map<UUID, java.util.List<com.sylenix.npc.network.ZoneCandidate>>
            zoneCandidatesByWorker = new java.util.HashMap<>();

    // Drill-in panel for the selected worker. Built in init().
    private JobOfficeDrillInPanel drillIn;

    // Active scroll offset — when listings exceed VISIBLE_ROWS, scroll_index slides
    // the visible window. Mouse-wheel on the panel updates this.
    private int scrollIndex = 0;
    /**
     * Tab changes reset scrollIndex to 0, so each tab starts at the top.
     */
    private Tab activeTab = Tab.HIRE;

    // Roster snapshot pushed by the server; replaced on every roster payload.
    private java.util.List<com.sylenix.npc.data.WorkerRosterEntry> roster = java.util.List.of();
    /**
     * Can exceed roster.size(); the difference is shown as the truncation line on the Roster tab.
     */
    private int rosterTotalEmployed = 0;
    // Reputation snapshot for the Hire-tab low-rep notice. Synced via the
    // same payload as roster. {@code Integer.MIN_VALUE} = not yet received — at
    // render time the reputation line falls back to the client-player's
    // attachment during the brief pre-payload render frames.
    private int syncedReputation = Integer.MIN_VALUE;
    // "Won't Hire" tooltip — built once in init, reused for every disabled button.
    // applyTabVisibility() refreshes ACTIVE + tooltip state every frame so a
    // change in a listing's willHire immediately enables/disables an existing button.
    private net.minecraft.client.gui.components.Tooltip wontHireTooltip;

    // Bond-post button + the cooldown the server told us about on the last roster
    // payload. {@link #applyTabVisibility()} uses both to decide active/tooltip.
    private int bondCooldownRemainingTicks = 0;
    private net.minecraft.client.gui.components.Button bondButton;
    /**
     * While syncedReputation is still Integer.MIN_VALUE, it is below this threshold, so the
     * low-rep notice and bond button show until the first roster payload arrives.
     */
    private static final int BOND_REP_THRESHOLD = 20;
    private static final int BOND_IRON_COST = 32;
    private static final int BOND_BTN_W = 96;
    private static final int BOND_BTN_H = 18;

    /** Server pushes the roster + reputation snapshot. We capture it here so the
     *  Workers tab + Hire-tab low-rep notice can render. */
    public void onRosterPayload(com.sylenix.npc.network.JobOfficeRosterPayload payload) {
        // Widgets are not touched here; the next extractRenderState() re-clamps the scroll and
        // re-applies visibility against the new roster, reputation and cooldown.
        this.roster = payload.entries();
        this.rosterTotalEmployed = payload.totalEmployed();
        this.syncedReputation = payload.reputation();
        this.bondCooldownRemainingTicks = payload.bondCooldownRemainingTicks();
    }

    /** Cache server-pushed Set Zone candidates so the drill-in panel can render them. */
    public void onZoneCandidatesPayload(com.sylenix.npc.network.JobOfficeZoneCandidatesPayload payload) {
        // Stored even if the player has since opened another worker; candidatesForSelected() only
        // returns the entry for the current selection.
        zoneCandidatesByWorker.put(payload.workerId(), payload.candidates());
    }

    /** True iff this worker's drill-in is in Set Zone sub-mode. */
    public boolean isSetZoneSubMode() { return setZoneSubMode; }

    /** Exits the Set Zone sub-mode back to the drill-in mode-select. */
    public void exitSetZoneSubMode() { this.setZoneSubMode = false; }

    /** The candidate list for the currently-selected worker, or empty list if none. */
    public java.util.List<com.sylenix.npc.network.ZoneCandidate> candidatesForSelected() {
        // Returns an empty list both with no selection and before the server has answered a
        // candidate request.
        return selectedWorkerId.map(
                uuid -> zoneCandidatesByWorker.getOrDefault(uuid, java.util.List.of()))
                .orElse(java.util.List.of());
    }

    public JobOfficeScreen(JobOfficeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Suppress vanilla's label rendering — our override paints the panel's
        // own tab strip, not the inventory chrome.
        this.titleLabelY = -1000;
        // Pushes both vanilla labels off the panel, to y -1000.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // init() can run more than once for one screen, for example on resize. Clearing keeps
        // these lists index-aligned with the widgets added below.
        hireButtons.clear();
        acceptButtons.clear();
        acceptQuestIds.clear();

        // "Won't Hire" tooltip — single shared instance.
        wontHireTooltip = net.minecraft.client.gui.components.Tooltip.create(
                Component.translatable("sylenix.menu.job_office.wont_hire.tooltip"));

        List<com.sylenix.npc.data.JobListing> listings = menu.listings();
        for (int i = 0; i < listings.size(); i++) {
            // The button captures the laborer UUID, not the row index, so a click hires that
            // laborer even if scrolling or a list change moves the row.
            final UUID id = listings.get(i).laborerUUID();
            final Button btn = Button.builder(
                    Component.translatable("sylenix.menu.job_office.hire"),
                    b -> sendToServer(new HireWorkerPayload(menu.jobOfficePos(), id)))
                    .bounds(0, 0, HIRE_BTN_W, HIRE_BTN_H)
                    .build();
            // Position is (0, 0) here; applyTabVisibility() places each button every frame by its
            // row in the scroll window.
            addRenderableWidget(btn);
            hireButtons.add(btn);
        }

        // Post-Bond button — sits below the low-rep notice on the Hire tab.
        // Hidden until applyTabVisibility decides it should show.
        bondButton = Button.builder(
                Component.translatable("sylenix.menu.job_office.post_bond"),
                b -> sendToServer(new com.sylenix.npc.network.PostBondPayload(menu.jobOfficePos())))
                .bounds(0, 0, BOND_BTN_W, BOND_BTN_H)
                .build();
        addRenderableWidget(bondButton);

        // Build accept buttons for the current rotation. The Identifier
        // snapshot guards against the rotation rolling over while the screen
        // is open — a click sends the *displayed* questId, not whatever the
        // rotation just replaced it with.
        if (minecraft != null && minecraft.level != null) {
            // Without a client level no accept buttons exist, and acceptQuestIds stays empty to
            // match.
            java.util.List<JobOfficeRotation.GigOffer> offers =
                    JobOfficeRotation.activeOffers(minecraft.level);
            for (JobOfficeRotation.GigOffer offer : offers) {
                final net.minecraft.resources.Identifier questId = offer.questId();
                final Button btn = Button.builder(
                        Component.translatable("sylenix.menu.job_office.gig.accept"),
                        b -> sendToServer(new com.sylenix.quest.network.QuestAcceptPayload(questId)))
                        .bounds(0, 0, ACCEPT_BTN_W, ACCEPT_BTN_H)
                        .build();
                addRenderableWidget(btn);
                acceptButtons.add(btn);
                acceptQuestIds.add(questId);
            }
        }

        // Workers tab — drill-in panel builds its hidden buttons.
        drillIn = new JobOfficeDrillInPanel(this);
        // Gets the current leftPos/topPos, which super.init() has just set for this screen size.
        drillIn.initButtons(w -> addRenderableWidget(w), this.leftPos, this.topPos);

        // Keeps scrollIndex in range after a rebuild, for example when fewer listings exist than
        // before a resize.
        clampScroll();
        applyTabVisibility();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Horizontal-only scrolling is passed on unchanged.
        if (scrollY == 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Only the Hire and Workers tabs scroll — the Gigs rows always fit.
        if (activeTab != Tab.HIRE && activeTab != Tab.ROSTER) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Wheel up (positive scrollY) moves one row toward the top, wheel down one row toward the
        // end, whatever the wheel delta's size.
        int delta = scrollY > 0 ? -1 : 1;
        int prev = scrollIndex;
        scrollIndex += delta;
        clampScroll();
        // Widgets are only moved when the clamp actually let the index change. Returning true
        // consumes the wheel event either way.
        if (scrollIndex != prev) applyTabVisibility();
        return true;
    }

    /** Drill-in action button click — sends the worker-action payload. */
    void sendWorkerActionForSelected(com.sylenix.npc.network.JobOfficeWorkerActionPayload.Verb verb) {
        // Every drill-in action is a no-op with no selected worker.
        UUID id = selectedWorkerId.orElse(null);
        if (id == null) return;
        // Decider: FIRE_REQUEST with pendingFireConfirm → flip to FIRE_CONFIRM
        com.sylenix.npc.network.JobOfficeWorkerActionPayload.Verb v = verb;
        // Firing takes two clicks. Once the server marks the entry pendingFireConfirm, the same
        // button sends FIRE_CONFIRM instead of another FIRE_REQUEST.
        if (v == com.sylenix.npc.network.JobOfficeWorkerActionPayload.Verb.FIRE_REQUEST) {
            java.util.Optional<com.sylenix.npc.data.WorkerRosterEntry> found = findEntry(id);
            if (found.isPresent() && found.get().pendingFireConfirm()) {
                v = com.sylenix.npc.network.JobOfficeWorkerActionPayload.Verb.FIRE_CONFIRM;
            }
        }
        sendToServer(new com.sylenix.npc.network.JobOfficeWorkerActionPayload(id, v));
    }

    /** Open-pay click — sends the open-pay payload. */
    void sendOpenPayWorkerForSelected() {
        UUID id = selectedWorkerId.orElse(null);
        if (id == null) return;
        sendToServer(new com.sylenix.npc.network.JobOfficeOpenPayWorkerPayload(id));
    }

    /**
     * Linear scan of the last roster snapshot; empty when the worker is not in it.
     */
    java.util.Optional<com.sylenix.npc.data.WorkerRosterEntry> findEntry(UUID id) {
        for (com.sylenix.npc.data.WorkerRosterEntry e : roster) {
            if (e.workerId().equals(id)) return java.util.Optional.of(e);
        }
        return java.util.Optional.empty();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button goes through the custom hit tests. A tab-strip hit wins over row
        // and drill-in hits, and the first hit consumes the click.
        if (event.button() == 0) {
            if (hitTestTabStrip(event.x(), event.y())) return true;
            // Workers tab list mode: click on row opens drill-in
            if (activeTab == Tab.ROSTER && selectedWorkerId.isEmpty()
                    && hitTestRosterRow(event.x(), event.y())) return true;
            // Workers tab drill-in mode: click on sub-mode slots
            if (activeTab == Tab.ROSTER && selectedWorkerId.isPresent() && drillIn != null
                    && drillIn.hitTestSubMode(leftPos, topPos, event.x(), event.y())) return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private boolean hitTestRosterRow(double mouseX, double mouseY) {
        int rowLeft = leftPos + LISTING_PAD_X;
        // Row spans leftPos+8 to leftPos+252, the panel width minus both paddings.
        int rowRight = rowLeft + IMG_W - 2 * LISTING_PAD_X;
        if (mouseX < rowLeft || mouseX >= rowRight) return false;
        // Match paintWorkerRow geometry: ROSTER_ROW_GAP between stripes.
        int rowStride = ROSTER_ROW_HEIGHT + ROSTER_ROW_GAP;
        for (int row = 0; row < ROSTER_VISIBLE_ROWS; row++) {
            int idx = scrollIndex + row;
            // Stops at the end of the roster, so clicks below the last filled row do nothing.
            if (idx >= roster.size()) return false;
            int rowTop = topPos + LISTING_FIRST_Y + row * rowStride;
            int rowBottom = rowTop + ROSTER_ROW_HEIGHT;
            if (mouseY >= rowTop && mouseY < rowBottom) {
                // Selecting only changes state. Drill-in widgets appear on the next
                // applyTabVisibility() pass.
                selectedWorkerId = java.util.Optional.of(roster.get(idx).workerId());
                return true;
            }
        }
        return false;
    }

    public java.util.Optional<UUID> selectedWorkerId() { return selectedWorkerId; }
    public void clearSelectedWorker() {
        // Also hides the drill-in widgets at once, so they don't linger until the next frame.
        this.selectedWorkerId = java.util.Optional.empty();
        applyTabVisibility();
    }

    /** Set Zone click — enters sub-mode + sends a candidate-request to the server. */
    public void onSetZoneClicked() {
        UUID id = selectedWorkerId.orElse(null);
        if (id == null) return;
        // Sub-mode is entered before candidates arrive; candidatesForSelected() stays empty until
        // the server replies.
        this.setZoneSubMode = true;
        sendToServer(new com.sylenix.npc.network.JobOfficeRequestZoneCandidatesPayload(id));
    }

    /** Candidate row click — sends the assign-zone payload + exits the sub-mode. */
    public void onCandidatePicked(com.sylenix.npc.network.ZoneCandidate cand) {
        UUID id = selectedWorkerId.orElse(null);
        if (id == null) return;
        sendToServer(new com.sylenix.npc.network.JobOfficeAssignZonePayload(id, cand.pos()));
        // The sub-mode closes as soon as the assignment is sent, without waiting for a server
        // answer.
        this.setZoneSubMode = false;
    }

    /** Pick-in-world click — arms world-pick mode on the server + closes the screen so
     *  the player can click in the world. */
    public void onPickInWorldClicked() {
        UUID id = selectedWorkerId.orElse(null);
        if (id == null) return;
        sendToServer(new com.sylenix.npc.network.JobOfficeArmWorldPickPayload(id));
        this.setZoneSubMode = false;
        // Close the screen so the player can click blocks in the world.
        if (this.minecraft != null && this.minecraft.player != null) {
            // closeContainer() closes this screen, so nothing in it should be used after this
            // call.
            this.minecraft.player.closeContainer();
        }
    }

    /** Snapshot the live worker entity's role for the drill-in mode-select. */
    public com.sylenix.npc.api.WorkerRole resolveLiveRole(UUID workerId) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // With no client level, or when the worker entity is not loaded client-side, the role
        // falls back to WORKER.
        if (mc.level == null) return com.sylenix.npc.api.WorkerRole.WORKER;
        for (net.minecraft.world.entity.Entity ent : mc.level.entitiesForRendering()) {
            if (ent instanceof com.sylenix.npc.entity.SylenixWorker w
                    && workerId.equals(w.getUUID())) {
                return w.getRole();
            }
        }
        return com.sylenix.npc.api.WorkerRole.WORKER;
    }

    /** Send a CustomPacketPayload (drill-in / candidate-related) to the server. */
    public void sendToServerForSelected(net.minecraft.network.protocol.common.custom.CustomPacketPayload p) {
        // Public so the drill-in panel can reach the private static sender.
        sendToServer(p);
    }

    /** Font passthrough for the drill-in panel. */
    public net.minecraft.client.gui.Font font() { return font; }

    /** Render the worker status pill in drill-in mode at the top-right of the
     *  panel (matching the list-mode pill style). */
    private void renderDrillInStatusPill(net.minecraft.client.gui.GuiGraphicsExtractor gfx,
                                          com.sylenix.client.menu.theme.MenuTheme theme,
                                          com.sylenix.npc.data.WorkerRosterEntry entry) {
        // Same 52×10 pill as paintWorkerRow, but pinned to the panel's top-right content corner,
        // not to a row.
        int pillW = 52; int pillH = 10;
        int pillX = leftPos + IMG_W - LISTING_PAD_X - pillW;
        int pillY = topPos + LISTING_FIRST_Y;
        // The three fills leave the four 1px corner pixels unpainted, which reads as rounded
        // corners.
        gfx.fill(pillX + 1, pillY, pillX + pillW - 1, pillY + pillH, entry.status().bgColor());
        gfx.fill(pillX, pillY + 1, pillX + 1, pillY + pillH - 1, entry.status().bgColor());
        gfx.fill(pillX + pillW - 1, pillY + 1, pillX + pillW, pillY + pillH - 1, entry.status().bgColor());
        String pillLabel = entry.status().label().getString();
        int plw = font.width(pillLabel);
        gfx.text(font, net.minecraft.network.chat.Component.literal(pillLabel),
                pillX + (pillW - plw) / 2, pillY + 1, entry.status().fgColor(), false);
    }

    /** Returns true and switches tab when the click is on the tab strip. */
    private boolean hitTestTabStrip(double mouseX, double mouseY) {
        int yTop = topPos + TAB_Y;
        int yBottom = yTop + TAB_HIT_H;
        // Hit band is y 4 to 14 relative to the panel, including 4 and excluding 14.
        if (mouseY < yTop || mouseY >= yBottom) return false;
        // Tab strip occupies panel content area only (excluding margins).
        if (mouseX < leftPos + LISTING_PAD_X || mouseX >= leftPos + IMG_W - LISTING_PAD_X) return false;
        // Thirds are taken over the full width while the margins were rejected above. So HIRE
        // covers x 8–86, GIGS 87–173, ROSTER 174–251 (260/3 ≈ 86.7).
        double rel = (mouseX - leftPos) / (double) IMG_W;
        Tab clicked;
        if (rel < 1.0 / 3.0)      clicked = Tab.HIRE;
        else if (rel < 2.0 / 3.0) clicked = Tab.GIGS;
        else                      clicked = Tab.ROSTER;
        // Clicking the active tab still returns true, consuming the click, but keeps the scroll
        // position.
        if (clicked != activeTab) {
            activeTab = clicked;
            scrollIndex = 0;
            applyTabVisibility();
        }
        return true;
    }

    private void clampScroll() {
        // Only the Roster tab uses the roster size and a 5-row window. Every other tab clamps
        // against the hire listings and 3 rows. Example: 7 listings → maxScroll 4.
        int listingCount = (activeTab == Tab.ROSTER) ? roster.size() : hireButtons.size();
        int maxScroll = (activeTab == Tab.ROSTER)
                ? Math.max(0, listingCount - ROSTER_VISIBLE_ROWS)
                : Math.max(0, listingCount - VISIBLE_ROWS);
        // The lower clamp comes first, so an empty list ends at 0 from either side.
        if (scrollIndex < 0) scrollIndex = 0;
        if (scrollIndex > maxScroll) scrollIndex = maxScroll;
    }

    /**
     * Show the Hire buttons whose row index falls in the visible window on
     * the Hire tab, show the Accept buttons only on the Gigs tab, and toggle
     * the bond button and drill-in widgets for the active tab.
     */
    private void applyTabVisibility() {
        int n = hireButtons.size();
        List<com.sylenix.npc.data.JobListing> currentListings = menu.listings();
        for (int i = 0; i < n; i++) {
            Button btn = hireButtons.get(i);
            int row = i - scrollIndex;
            boolean inWindow = row >= 0 && row < VISIBLE_ROWS;
            boolean show = activeTab == Tab.HIRE && inWindow;
            // Disable hire when the listing won't hire.
            // Button stays visible so the player understands WHY they can't hire.
            boolean willHire = i < currentListings.size() && currentListings.get(i).willHire();
            btn.visible = show;
            // Visible but inactive when the listing won't hire, so the reason can be shown on the
            // button.
            btn.active = show && willHire;
            if (show) {
                // Relabel the button so the disabled state is self-explanatory.
                btn.setMessage(willHire
                        ? Component.translatable("sylenix.menu.job_office.hire")
                        : Component.translatable("sylenix.menu.job_office.wont_hire"));
                btn.setTooltip(willHire ? null : wontHireTooltip);
                // Right-aligned left of the scrollbar: 260 − 48 − 8 − 4 − 3 = x 197 in the panel.
                // The y offset (28 − 18) / 2 = 5 centres the 18px button in its row.
                int x = leftPos + IMG_W - HIRE_BTN_W - LISTING_PAD_X - LISTING_INNER_PAD - SCROLLBAR_W;
                int y = topPos + LISTING_FIRST_Y + row * LISTING_HEIGHT + (LISTING_HEIGHT - HIRE_BTN_H) / 2;
                btn.setX(x);
                btn.setY(y);
            }
        }
        // Post-Bond button — Hire tab + cooldown/iron gating. Visible only
        // when the player's rep is below the bond threshold.
        if (bondButton != null) {
            // Reputation here is only the synced value, unlike the header line, which falls back
            // to the player attachment.
            boolean lowRep = activeTab == Tab.HIRE && syncedReputation < BOND_REP_THRESHOLD;
            bondButton.visible = lowRep;
            if (lowRep) {
                boolean cooldownReady = bondCooldownRemainingTicks <= 0;
                boolean hasIron = clientHasIron(BOND_IRON_COST);
                // Tooltip priority when blocked: cooldown first, then missing iron.
                bondButton.active = cooldownReady && hasIron;
                if (!cooldownReady) {
                    // Rounds up to whole days so any remaining cooldown shows at least 1.
                    // Examples: 1 tick → 1, 24000 → 1, 24001 → 2.
                    long days = (bondCooldownRemainingTicks + TICKS_PER_DAY - 1) / TICKS_PER_DAY;
                    // A new Tooltip is built every frame while the button is visible.
                    bondButton.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                            Component.translatable("sylenix.menu.job_office.post_bond.cooldown",
                                    days)));
                } else if (!hasIron) {
                    bondButton.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                            Component.translatable("sylenix.menu.job_office.post_bond.need_iron")));
                } else {
                    bondButton.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                            Component.translatable("sylenix.menu.job_office.post_bond.tooltip")));
                }
                bondButton.setX(leftPos + IMG_W - BOND_BTN_W - LISTING_PAD_X);
                // Bottom-right of the panel: y 206 − 18 − 8 = 180.
                bondButton.setY(topPos + IMG_H - BOND_BTN_H - 8);
            }
        }
        int gigCount = acceptButtons.size();
        for (int i = 0; i < gigCount; i++) {
            Button btn = acceptButtons.get(i);
            boolean show = activeTab == Tab.GIGS;
            btn.visible = show;
            if (show) {
                // Gigs tab has no scrolling — the rows always render in
                // their listing slot order.
                int x = leftPos + IMG_W - ACCEPT_BTN_W - LISTING_PAD_X;
                // Button i sits in slot i with no scroll offset. paintGigsTab draws at most
                // GIG_ROWS cards, so button i pairs with card i only while i < GIG_ROWS.
                int y = topPos + LISTING_FIRST_Y + i * LISTING_HEIGHT
                        + (LISTING_HEIGHT - ACCEPT_BTN_H) / 2;
                btn.setX(x);
                btn.setY(y);
                // Disable Accept buttons that aren't currently acceptable.
                net.minecraft.resources.Identifier questId = acceptQuestIds.get(i);
                com.sylenix.quest.QuestState state = com.sylenix.quest.client.ClientQuestState.state(questId);
                // Only AVAILABLE quests can be accepted. State comes from the client quest cache
                // each frame, so the label follows quest progress while the screen is open.
                btn.active = state == com.sylenix.quest.QuestState.AVAILABLE;
                btn.setMessage(buttonLabelFor(state));
            }
        }
        // Workers tab — show drill-in sub-mode widgets only when in drill-in.
        //   1. Workers tab, no selection → everything hidden (list mode)
        //   2. Workers tab, selection → mode-select or sub-mode widgets
        //   3. Other tabs → drill-in widgets hidden even if a selection lingers
        boolean drillInActive = activeTab == Tab.ROSTER && selectedWorkerId.isPresent();
        if (drillIn != null) {
            drillIn.applyVisibility(drillInActive);
            if (drillInActive) {
                var entry = findEntry(selectedWorkerId.get()).orElse(null);
                if (entry != null) {
                    // With no matching roster entry, the widgets keep their last position.
                    // paintWorkersTab then clears the selection on its next frame.
                    drillIn.positionAndRefresh(leftPos, topPos, entry, resolveLiveRole(entry.workerId()));
                }
            }
        }
    }

    /**
     * Client-side iron-count check for the Post-Bond enable gate. Sums
     * matching {@link net.minecraft.world.item.Items#IRON_INGOT} stacks in the
     * player inventory.
     */
    private boolean clientHasIron(int needed) {
        // No player means no bond button activation at all.
        if (minecraft == null || minecraft.player == null) return false;
        net.minecraft.world.entity.player.Inventory inv = minecraft.player.getInventory();
        int found = 0;
        // Stops once enough iron is counted. Counts are summed across stacks, so two stacks of 16
        // meet the 32 needed.
        for (int i = 0; i < inv.getContainerSize() && found < needed; i++) {
            net.minecraft.world.item.ItemStack stack = inv.getItem(i);
            if (stack.is(net.minecraft.world.item.Items.IRON_INGOT)) {
                found += stack.getCount();
            }
        }
        return found >= needed;
    }

    /**
     * Map a quest's current state to its button label:
     * Accept / Already accepted / Cooldown / Locked.
     */
    private Component buttonLabelFor(com.sylenix.quest.QuestState state) {
        // The switch covers every QuestState constant, so adding a state fails to compile until it
        // gets a label.
        return switch (state) {
            case AVAILABLE     -> Component.translatable("sylenix.menu.job_office.gig.accept");
            case ACTIVE,
                 READY_TO_SEND -> Component.translatable("sylenix.menu.job_office.gig.active");
            case COMPLETE      -> Component.translatable("sylenix.menu.job_office.gig.cooldown");
            case LOCKED        -> Component.translatable("sylenix.menu.job_office.gig.locked");
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Runs every frame, before painting, so scroll bounds and widget state match the newest
        // listings, roster and quest states.
        clampScroll();
        applyTabVisibility();

        // 1. Panel chrome
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // 2. Tab strip — three centred labels with the active tab highlighted.
        paintTabStrip(gfx, theme, shadow);

        // 3. Reputation line — muted, right-aligned; hovering shows a tooltip.
        if (minecraft != null && minecraft.player != null) {
            // Integer.MIN_VALUE marks "no payload yet". Until then the line shows the client
            // player's reputation attachment.
            int rep = syncedReputation != Integer.MIN_VALUE ? syncedReputation
                    : com.sylenix.npc.data.ReputationAttachment.get(minecraft.player).getReputation();
            Component repLine = Component.translatable("sylenix.menu.job_office.reputation", rep);
            int repW = font.width(repLine);
            int repX = leftPos + imageWidth - repW - LISTING_PAD_X;
            int repY = topPos + REP_Y;
            gfx.text(font, repLine, repX, repY, theme.mutedColor(), shadow);
            // Hover box is the text's own width and one line high.
            if (mouseX >= repX && mouseX < repX + repW
                    && mouseY >= repY && mouseY < repY + font.lineHeight) {
                gfx.setTooltipForNextFrame(font,
                        Component.translatable("sylenix.menu.job_office.reputation.tooltip", rep),
                        mouseX, mouseY);
            }
        }

        // 4. Horizontal rule under the header
        theme.paintRule(gfx, leftPos + LISTING_PAD_X, topPos + RULE_Y, imageWidth - 2 * LISTING_PAD_X);

        // 5. Active-tab contents
        switch (activeTab) {
            case HIRE -> paintHireTab(gfx, theme, shadow);
            case GIGS -> paintGigsTab(gfx, theme, shadow);
            case ROSTER -> paintWorkersTab(gfx, theme, shadow);
        }

        // Render Button widgets on top of our chrome.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void paintTabStrip(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        Component hireLabel    = Component.translatable("sylenix.menu.job_office.tab.hire");
        Component gigsLabel    = Component.translatable("sylenix.menu.job_office.tab.gigs");
        Component workersLabel = Component.translatable("sylenix.menu.job_office.tab.roster");

        int hireColor    = activeTab == Tab.HIRE    ? theme.titleColor() : theme.mutedColor();
        int gigsColor    = activeTab == Tab.GIGS    ? theme.titleColor() : theme.mutedColor();
        int workersColor = activeTab == Tab.ROSTER ? theme.titleColor() : theme.mutedColor();

        // 260 / 3 = 86 per segment, so label centres sit at x 43, 129 and 215 in the panel.
        int segW = IMG_W / 3;
        int y = topPos + TAB_Y;
        paintCentered(gfx, hireLabel,    leftPos + segW * 0 + segW / 2, y, hireColor, shadow);
        paintCentered(gfx, gigsLabel,    leftPos + segW * 1 + segW / 2, y, gigsColor, shadow);
        paintCentered(gfx, workersLabel, leftPos + segW * 2 + segW / 2, y, workersColor, shadow);
    }

    private void paintCentered(GuiGraphicsExtractor gfx, Component label, int cx, int y, int color, boolean shadow) {
        int w = font.width(label);
        gfx.text(font, label, cx - w / 2, y, color, shadow);
    }

    private void paintHireTab(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        // Low-rep notice — shown when reputation is below the bond threshold.
        // Word-wraps into the panel width minus the listing inset.
        if (syncedReputation < BOND_REP_THRESHOLD) {
            Component notice = Component.translatable("sylenix.menu.job_office.rep_notice");
            int wrapW = IMG_W - 2 * LISTING_PAD_X;
            // Place just above the bond button, ~3 lines available.
            int ny = topPos + IMG_H - HIRE_BTN_H - 8 - (font.lineHeight + 2) * 3;
            for (net.minecraft.util.FormattedCharSequence line : font.split(notice, wrapW)) {
                gfx.text(font, line, leftPos + LISTING_PAD_X, ny, theme.mutedColor(), shadow);
                ny += font.lineHeight + 1;
            }
        }

        List<com.sylenix.npc.data.JobListing> listings = menu.listings();
        // An empty list returns before painting any rows or scrollbar, with no Hire buttons to
        // place.
        if (listings.isEmpty()) {
            Component empty = Component.translatable("sylenix.menu.job_office.empty");
            int eW = font.width(empty);
            gfx.text(font, empty,
                    leftPos + (imageWidth - eW) / 2,
                    topPos + LISTING_FIRST_Y + 24,
                    theme.mutedColor(), shadow);
            return;
        }

        long gameTime = currentGameTime();
        // Paints only the scroll window: with scrollIndex 2 and 7 listings, rows 2–4 go into slots
        // 0–2.
        int end = Math.min(listings.size(), scrollIndex + VISIBLE_ROWS);
        for (int i = scrollIndex; i < end; i++) {
            paintListingCard(gfx, theme, shadow, listings.get(i), i - scrollIndex, gameTime);
        }
        paintScrollbar(gfx, theme, listings.size());
    }

    private void paintWorkersTab(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        // Drill-in mode — when a row has been opened, the panel renders as a
        // single worker drill-in instead of the list-of-rows.
        if (selectedWorkerId.isPresent()) {
            var entry = findEntry(selectedWorkerId.get()).orElse(null);
            if (entry != null) {
                // leisureTicks is always passed as 0 from here.
                drillIn.paint(gfx, theme, shadow, leftPos, topPos, entry, resolveLiveRole(entry.workerId()), /*leisureTicks*/ 0);
                renderDrillInStatusPill(gfx, theme, entry);
                return;
            }
            // Worker went away mid-drill-in? Fall back to list mode.
            clearSelectedWorker();
        }
        // Empty state — server returned zero employed villagers.
        if (roster.isEmpty()) {
            net.minecraft.network.chat.Component empty =
                    net.minecraft.network.chat.Component.translatable("sylenix.menu.job_office.workers.empty_state");
            // Multi-line: split by \n and render centered.
            String[] lines = empty.getString().split("\n");
            int cy = topPos + LISTING_FIRST_Y + 30;
            for (String line : lines) {
                int w = font.width(line);
                gfx.text(font, net.minecraft.network.chat.Component.literal(line),
                        leftPos + (imageWidth - w) / 2, cy, theme.mutedColor(), shadow);
                cy += 12;
            }
            return;
        }

        // Paints the 5-row roster window from scrollIndex. No scrollbar is drawn for this tab.
        int end = Math.min(roster.size(), scrollIndex + ROSTER_VISIBLE_ROWS);
        for (int i = scrollIndex; i < end; i++) {
            paintWorkerRow(gfx, theme, shadow, roster.get(i), i - scrollIndex);
        }

        // Truncation indicator if the server sent fewer entries than are employed.
        if (rosterTotalEmployed > roster.size()) {
            net.minecraft.network.chat.Component trunc = net.minecraft.network.chat.Component.translatable(
                    "sylenix.menu.job_office.workers.truncated",
                    rosterTotalEmployed - roster.size());
            int tw = font.width(trunc);
            gfx.text(font, trunc, leftPos + (imageWidth - tw) / 2,
                    topPos + IMG_H - 14, theme.mutedColor(), shadow);
        }
    }

    /**
     * Paints a single worker row: pictograph + primary name + status pill +
     * secondary info (class, near-landmark, coords, distance). The pictograph
     * is picked by class via {@link WorkerClassPictograph}. Pill colors come from
     * the entry's status.
     */
    private void paintWorkerRow(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow,
                                 com.sylenix.npc.data.WorkerRosterEntry e, int row) {
        int rowLeft = leftPos + LISTING_PAD_X;
        int rowTop  = topPos + LISTING_FIRST_Y + row * (ROSTER_ROW_HEIGHT + ROSTER_ROW_GAP);
        int rowWidth = IMG_W - 2 * LISTING_PAD_X;

        // Row stripe uses the muted colour's RGB with alpha forced to 0x18, a faint translucent
        // band.
        gfx.fill(rowLeft, rowTop, rowLeft + rowWidth, rowTop + ROSTER_ROW_HEIGHT,
                (theme.mutedColor() & 0x00FFFFFF) | 0x18000000);

        // Class pictograph drawn at (rowLeft+4, rowTop+6).
        int iconX = rowLeft + LISTING_INNER_PAD;
        int iconY = rowTop + 6;
        WorkerClassPictograph.paint(gfx, WorkerClassPictograph.classFromId(e.classId()), iconX, iconY,
                theme.titleColor());

        int textX = iconX + 20;
        // Reserve space on the right for chevron + status pill. The chevron sits
        // at the far right; the pill sits immediately to its left.
        int chevronX = leftPos + IMG_W - LISTING_PAD_X - CHEVRON_COL_W;
        int btnColLeft = chevronX;
        int pillW = 52; int pillH = 10;
        int pillX = chevronX - LISTING_INNER_PAD - pillW;
        int pillY = rowTop + 4;

        // Primary line: worker name (truncated to whatever fits left of the pill).
        int nameMaxW = pillX - LISTING_INNER_PAD - textX;
        gfx.text(font, net.minecraft.network.chat.Component.literal(trimToWidth(e.name(), nameMaxW)),
                textX, rowTop + 4, theme.titleColor(), false);

        // Status pill — fill + 1px transparent corner cuts to read as rectangular
        // chip with subtly rounded corners.
        gfx.fill(pillX + 1, pillY, pillX + pillW - 1, pillY + pillH, e.status().bgColor());
        gfx.fill(pillX, pillY + 1, pillX + 1, pillY + pillH - 1, e.status().bgColor());
        gfx.fill(pillX + pillW - 1, pillY + 1, pillX + pillW, pillY + pillH - 1, e.status().bgColor());
        String pillLabel = e.status().label().getString();
        int plw = font.width(pillLabel);
        gfx.text(font, net.minecraft.network.chat.Component.literal(pillLabel),
                pillX + (pillW - plw) / 2, pillY + 1, e.status().fgColor(), false);

        // Secondary line: class · near-landmark (or dimension) · coords · distance.
        // Class label is the upper-cased last path segment of the classId.
        String classLabel = lastSegment(e.classId().getPath()).toUpperCase(java.util.Locale.ROOT);
        // An empty near-label falls back to the dimension id's path.
        String near = e.nearLabel().isEmpty() ? e.dimensionId().getPath() : e.nearLabel();
        String coords = "x " + e.x() + ", z " + e.z();
        // A negative distance means none is known, and the distance part is left out entirely.
        String dist = e.distanceBlocksOrNeg1() < 0
                ? ""
                : e.distanceBlocksOrNeg1() + "m";
        StringBuilder sub = new StringBuilder(classLabel).append(" · ").append(near).append(" · ").append(coords);
        if (!dist.isEmpty()) sub.append(" · ").append(dist);
        // Allow the secondary text to span the row up to the chevron column.
        int subMaxW = btnColLeft - LISTING_INNER_PAD - textX;
        gfx.text(font, net.minecraft.network.chat.Component.literal(trimToWidth(sub.toString(), subMaxW)),
                textX, rowTop + 16, theme.mutedColor(), false);

        // Chevron — hints that clicking the row opens the drill-in.
        int chevY = rowTop + 9;
        gfx.text(font, net.minecraft.network.chat.Component.literal("›"),
                chevronX + 3, chevY, theme.titleColor(), false);
    }

    /** Truncate {@code s} with an ellipsis so its painted width is at most {@code maxPx} pixels. */
    private String trimToWidth(String s, int maxPx) {
        if (font.width(s) <= maxPx) return s;
        while (s.length() > 1 && font.width(s + "…") > maxPx) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    private static String lastSegment(String path) {
        // Paths without '/' come back whole.
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private void paintGigsTab(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        Level level = Minecraft.getInstance().level;
        if (level == null) return;
        // Offers are re-queried each frame, apart from the list snapshotted into the accept
        // buttons at init.
        List<JobOfficeRotation.GigOffer> offers = JobOfficeRotation.activeOffers(level);
        if (offers.isEmpty()) {
            Component empty = Component.translatable("sylenix.menu.job_office.gig.empty");
            int eW = font.width(empty);
            gfx.text(font, empty,
                    leftPos + (imageWidth - eW) / 2,
                    topPos + LISTING_FIRST_Y + 24,
                    theme.mutedColor(), shadow);
            return;
        }
        long now = level.getGameTime();
        long nextRotation = JobOfficeRotation.nextRotationGameTime(level);
        // Clamped at 0 so an overdue rotation reads "0m" and not a negative time.
        long ticksLeft = Math.max(0L, nextRotation - now);
        for (int i = 0; i < Math.min(offers.size(), GIG_ROWS); i++) {
            paintGigCard(gfx, theme, shadow, offers.get(i), i, ticksLeft);
        }
    }

    private void paintGigCard(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow,
                              JobOfficeRotation.GigOffer offer, int rowIndex, long ticksLeft) {
        int rowY = topPos + LISTING_FIRST_Y + rowIndex * LISTING_HEIGHT;
        int rowX = leftPos + LISTING_PAD_X;
        int rowW = imageWidth - 2 * LISTING_PAD_X;

        if (rowIndex > 0) {
            theme.paintRule(gfx, rowX, rowY, rowW);
        }

        int textX = rowX + LISTING_INNER_PAD;
        int titleY = rowY + LISTING_INNER_PAD;
        int subY = titleY + font.lineHeight + 1;

        // Title — the quest's title key from the client quest state. Falls back
        // to the questId path if the quest isn't known client-side.
        Optional<com.sylenix.quest.Quest> quest = ClientQuestState.quest(offer.questId());
        // Without a client-known quest the title falls back to the quest id's path, untranslated.
        Component title = quest.map(q -> Component.translatable(q.titleKey()))
                .orElseGet(() -> Component.literal(offer.questId().getPath()));
        // Time-left chip at top-right, red-tinted when the rotation is close to
        // refreshing.
        Component chip = Component.translatable("sylenix.menu.job_office.gig.next_refresh",
                formatTimeUntil(ticksLeft));
        // Red when 3000 ticks or fewer remain, which is 3 in-game hours by formatTimeUntil's
        // scale.
        int chipColor = ticksLeft <= 3000L ? 0xFFB23A38 : theme.mutedColor();
        int chipW = font.width(chip);
        // Subtract ACCEPT_BTN_W + LISTING_PAD_X so the chip doesn't sit under
        // the Accept button.
        int chipRight = leftPos + IMG_W - ACCEPT_BTN_W - LISTING_PAD_X - LISTING_INNER_PAD;
        int chipX = chipRight - chipW;
        gfx.text(font, chip, chipX, titleY, chipColor, shadow);

        // The title is trimmed to end 4px before the chip.
        int titleMaxW = chipX - textX - LISTING_INNER_PAD;
        gfx.text(font, Component.literal(trimToWidth(title.getString(), titleMaxW)),
                textX, titleY, theme.titleColor(), shadow);

        // Objective line — show the first objective's description so the player
        // sees the task before clicking Accept. Quests without objectives fall
        // back to a neutral copy. This line only clamps to the Accept button.
        Component objective = quest
                .filter(q -> !q.objectives().isEmpty())
                .map(q -> Component.translatable(q.objectives().getFirst().descriptionKey()))
                .orElseGet(() -> Component.translatable("sylenix.menu.job_office.gig.no_objective"));
        // Unlike the title, the objective line may run under the chip's column and stops only at
        // the Accept button.
        int subMaxW = leftPos + IMG_W - ACCEPT_BTN_W - LISTING_PAD_X - LISTING_INNER_PAD - textX;
        gfx.text(font, Component.literal(trimToWidth(objective.getString(), subMaxW)),
                textX, subY, theme.bodyColor(), shadow);
    }

    /**
     * Format a tick count as in-game hours and minutes
     * (1000 ticks = 1 in-game hour).
     */
    private static String formatTimeUntil(long ticks) {
        // Zero and negative counts both give "0m".
        if (ticks <= 0) return "0m";
        long mcHours = ticks / 1000L;        // 1000 ticks ≈ 1 in-game hour
        // Remainder ticks scale to minutes: 2500 ticks → 2 hours, (500 × 60) / 1000 = 30, so "2h
        // 30m". Under 1000 ticks only minutes show, e.g. 750 → "45m".
        long mcMinutes = (ticks % 1000L * 60L) / 1000L;
        if (mcHours > 0) return mcHours + "h " + mcMinutes + "m";
        return mcMinutes + "m";
    }

    private void paintListingCard(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow,
                                  com.sylenix.npc.data.JobListing listing, int rowIndex, long gameTime) {
        int rowY = topPos + LISTING_FIRST_Y + rowIndex * LISTING_HEIGHT;
        int rowX = leftPos + LISTING_PAD_X;
        int rowW = imageWidth - 2 * LISTING_PAD_X;

        // Hairline separator above each row (skip the first).
        if (rowIndex > 0) {
            theme.paintRule(gfx, rowX, rowY, rowW);
        }

        // Class icon — drawn as a procedural pictograph tinted with the theme's title color.
        int pictoX = rowX + LISTING_INNER_PAD;
        int pictoY = rowY + LISTING_INNER_PAD;
        WorkerClassPictograph.paint(gfx, listing.workerClass(), pictoX, pictoY, theme.titleColor());

        // Text starts after a 12px icon plus 4px padding: rowX + 4 + 12 + 4.
        int textX = pictoX + 12 + LISTING_INNER_PAD;
        int nameY = rowY + LISTING_INNER_PAD;
        int subY = nameY + font.lineHeight + 1;

        // Name + class label
        Component name = Component.literal(listing.name());
        gfx.text(font, name, textX, nameY, theme.titleColor(), shadow);
        Component classLabel = Component.translatable(
                "sylenix.menu.job_office.class." + listing.workerClass().name().toLowerCase(java.util.Locale.ROOT));
        // The class label follows the full name width with a 6px gap and is never trimmed.
        int nameW = font.width(name);
        gfx.text(font, classLabel, textX + nameW + 6, nameY, theme.mutedColor(), shadow);

        // Hire-time chip — right-aligned on the second line; red-tinted when ≤ threshold.
        long daysLeft = computeDaysLeft(listing, gameTime);
        Component daysChip = daysLeftLabel(daysLeft);
        // Red at 1 day left or less. computeDaysLeft floors, so that means fewer than 48000 ticks
        // remain.
        int chipColor = daysLeft <= DAYS_LEFT_RED_THRESHOLD ? 0xFFB23A38 : theme.mutedColor();
        int chipW = font.width(daysChip);
        // The chip's right edge is 4px further left than the Hire button's left edge.
        int chipRight = leftPos + IMG_W - HIRE_BTN_W - LISTING_PAD_X - LISTING_INNER_PAD - SCROLLBAR_W - 4;
        int chipX = chipRight - chipW;
        gfx.text(font, daysChip, chipX, subY, chipColor, shadow);

        // Signing-bonus summary on the second line, left of the chip.
        Component bonus = formatBonus(listing.signingBonus());
        gfx.text(font, bonus, textX, subY, theme.bodyColor(), shadow);
    }

    private void paintScrollbar(GuiGraphicsExtractor gfx, MenuTheme theme, int totalRows) {
        // No scrollbar when every listing fits in the 3-row window.
        if (totalRows <= VISIBLE_ROWS) return;
        // Track is x 249–252 in the panel, ending at the right padding edge.
        int trackX = leftPos + IMG_W - LISTING_PAD_X - SCROLLBAR_W - SCROLLBAR_X_FROM_RIGHT + 4;
        int trackTop = topPos + LISTING_FIRST_Y;
        int trackH = LISTING_HEIGHT * VISIBLE_ROWS;
        gfx.fill(trackX, trackTop, trackX + SCROLLBAR_W, trackTop + trackH, theme.ruleColor());
        // Thumb is proportional but at least 6px. Example: 6 listings → 84 × 3 / 6 = 42px. The
        // long cast keeps the product from overflowing.
        int thumbH = Math.max(6, (int) (trackH * (long) VISIBLE_ROWS / totalRows));
        int maxScroll = totalRows - VISIBLE_ROWS;
        int thumbY = maxScroll <= 0 ? trackTop
                : trackTop + (int) ((long) (trackH - thumbH) * scrollIndex / maxScroll);
        gfx.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, theme.accentColor());
    }

    private Component formatBonus(ItemRequirement bonus) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Entries are joined with ", " as "count× name". No entries gives the prefix alone.
        for (ItemRequirement.Entry e : bonus.entries()) {
            if (!first) sb.append(", ");
            first = false;
            // The ItemStack is built only to get the item's display name for that count.
            ItemStack proto = new ItemStack(e.item(), e.count());
            sb.append(e.count()).append("× ").append(proto.getHoverName().getString());
        }
        return Component.translatable("sylenix.menu.job_office.bonus_prefix").copy()
                .append(Component.literal(sb.toString()));
    }

    private long computeDaysLeft(com.sylenix.npc.data.JobListing listing, long gameTime) {
        long ticksLeft = listing.expiresAtGameTime() - gameTime;
        // Expired and expiring-now listings both give 0, shown as "today".
        if (ticksLeft <= 0) return 0;
        // Floors to whole days: 47999 ticks → 1, 23999 → 0.
        return ticksLeft / TICKS_PER_DAY;
    }

    /**
     * Day pluralisation — switch between {@code .one} and {@code .many}
     * keys so it reads naturally in every locale.
     */
    private Component daysLeftLabel(long daysLeft) {
        // Only the "many" key gets the number; "today" and "one" take no argument.
        if (daysLeft <= 0) {
            return Component.translatable("sylenix.menu.job_office.days_left.today");
        }
        if (daysLeft == 1) {
            return Component.translatable("sylenix.menu.job_office.days_left.one");
        }
        return Component.translatable("sylenix.menu.job_office.days_left.many", daysLeft);
    }

    private long currentGameTime() {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        // With no client level, game time is 0, so days-left is the listing's raw expiry tick
        // divided into days.
        return level == null ? 0L : level.getGameTime();
    }

    /**
     * Send a custom payload from the client to the server, wrapped in a
     * {@link net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket}.
     * Does nothing when there is no connection.
     */
    private static void sendToServer(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        net.minecraft.client.multiplayer.ClientPacketListener conn =
                Minecraft.getInstance().getConnection();
        // With no connection the payload is dropped without any notice.
        if (conn != null) {
            conn.send(new net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket(payload));
        }
    }
}
