package com.sylenix.correspondence.client.menu;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.client.menu.widget.ThemedButton;
import com.sylenix.correspondence.block.LetterboxMenu;
import com.sylenix.correspondence.client.ClientLetterboxState;
import com.sylenix.quest.Quest;
import com.sylenix.quest.client.ClientQuestState;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Letterbox block inventory — custom GUI layout. Three stacked regions:
 *
 * <ol>
 *   <li><b>Box status header</b> (9 container slots in a 3x3 grid on the left, with the
 *       outbound completion-pouch slot to the right of them). Status text below explains
 *       current state: empty / no quest / no box / ready / in transit / ready for completion.</li>
 *   <li><b>Send controls</b> — quest selector (Send Quest) + completion-pouch selector
 *       (Send Completion + pouch picker) + two Send buttons. Hidden when not applicable.</li>
 *   <li><b>Player inventory + hotbar</b> with slot insets painted by the theme.</li>
 * </ol>
 *
 * <h2>Layout notes</h2>
 *
 * <ul>
 *   <li><b>Title hidden</b> — {@link #titleLabelY} pushed off-screen. The header bar
 *       conveys context instead.</li>
 *   <li><b>Background pass removed</b> — {@link #extractBackground} not overridden.
 *       No vanilla-style slot grey-rectangles painted over the container area.</li>
 *   <li><b>Inventory draws manually</b> — no chunky slot-grid backdrops
 *       on player inventory cells either.</li>
 *   <li><b>Status text below slots</b> — gives the long status string room to breathe.</li>
 *   <li><b>Quest / Completion selectors share one row</b> above their send buttons.</li>
 * </ul>
 *
 * <p>Pure presentation — every interaction is a button click forwarded to the server
 * via {@link ServerboundContainerButtonClickPacket}. Cycle-button presses are handled
 * in {@link LetterboxMenu#clickMenuButton}; refreshing happens through the menu's
 * data slots.</p>
 */
public class LetterboxScreen extends AbstractContainerScreen<LetterboxMenu> {

    /**
     * Passed to the superclass as the panel size. The hotbar row ends at 210 + 18 = 228, inside
     * the 234-pixel height.
     */
    private static final int IMG_W = 176;
    private static final int IMG_H = 234;

    // ── Geometry — box status header (3x3 letterbox slots + 1 outbound slot) ──

    private static final int INBOUND_GRID_X = 8;       // 3x3 slots starting at (8, 22)
    private static final int INBOUND_GRID_Y = 22;
    /**
     * Sits right of the 3x3 grid, which spans x 8 to 62. Its y of 40 equals INBOUND_GRID_Y + 18,
     * so the slot lines up with the grid's middle row.
     */
    private static final int OUTBOUND_SLOT_X = 116;    // production pouch slot
    private static final int OUTBOUND_SLOT_Y = 40;

    /**
     * The grid's bottom edge is at 22 + 3 * 18 = 76, so status text starts 4 pixels below it. The
     * three text lines are 10 pixels apart.
     */
    private static final int STATUS_TEXT_Y = 80;
    private static final int INFLIGHT_TEXT_Y = 90;
    private static final int ETA_TEXT_Y = 100;

    // ── Geometry — send controls (selectors + buttons) ────────────────────────

    private static final int SELECTOR_ROW_Y = 110;       // shared row for both selectors
    /**
     * Arrows take both ends of a selector. That leaves the label 64 - 2 * 10 = 44 pixels on the
     * Send side and 88 - 20 = 68 on the Completion side.
     */
    private static final int SELECTOR_ARROW_W = 10;
    private static final int SELECTOR_H = 14;
    private static final int SEND_SELECTOR_X = 8;
    private static final int SEND_SELECTOR_W = 64;       // half-row: Send Quest selector
    /**
     * The Send selector ends at 8 + 64 = 72, leaving an 8-pixel gap. This one ends at 80 + 88 =
     * 168, which keeps the same 8-pixel margin on the right of IMG_W as on the left.
     */
    private static final int COMPLETION_SELECTOR_X = 80;
    private static final int COMPLETION_SELECTOR_W = 88; // half-row: Send Completion selector

    /**
     * The Send buttons reuse the selector columns' x and widths, so each button sits directly
     * below its selector.
     */
    private static final int SEND_BTN_X = 8;
    private static final int SEND_BTN_Y = 128;
    private static final int SEND_BTN_W = 64;
    private static final int SEND_BTN_H = 18;

    private static final int SEND_COMPLETION_BTN_X = 80;
    private static final int SEND_COMPLETION_BTN_Y = 128;
    private static final int SEND_COMPLETION_BTN_W = 88;
    private static final int SEND_COMPLETION_BTN_H = 18;

    // Player inventory grid starts at y=152
    private static final int PLAYER_INV_Y = 152;
    /**
     * The three inventory rows end at 152 + 3 * 18 = 206, so the hotbar starts 4 pixels lower.
     */
    private static final int HOTBAR_Y = 210;

    // ── In-transit time conversions ──────────────────────────────────────────

    private static final long TICKS_PER_DAY = 24_000L;
    private static final long TICKS_PER_HOUR = 1_000L;

    // ── Theme-aware buttons (created in init) ─────────────────────────────────

    private ThemedButton sendButton;
    private ThemedButton sendCompletionButton;
    private ThemedButton sendPrevButton;
    private ThemedButton sendNextButton;
    private ThemedButton completionPrevButton;
    private ThemedButton completionNextButton;
    private ThemedButton catalogButton;

    public LetterboxScreen(LetterboxMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Hide the title — the custom paint provides its own header label.
        this.titleLabelY = -1000;
        // Hide vanilla's "Inventory" label too.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        // Must run first: super.init() sets leftPos and topPos, and every button position below
        // depends on them.
        super.init();

        // Button ids: 0 send, 1 send completion, 2/3 quest prev/next,
        // 4/5 completion prev/next, 6 open catalog.
        this.sendButton = new ThemedButton(
                leftPos + SEND_BTN_X, topPos + SEND_BTN_Y, SEND_BTN_W, SEND_BTN_H,
                Component.translatable("sylenix.menu.letterbox.send"),
                b -> sendButtonPressed(0));
        addRenderableWidget(this.sendButton);

        this.sendCompletionButton = new ThemedButton(
                leftPos + SEND_COMPLETION_BTN_X, topPos + SEND_COMPLETION_BTN_Y,
                SEND_COMPLETION_BTN_W, SEND_COMPLETION_BTN_H,
                Component.translatable("sylenix.menu.letterbox.send_completion"),
                b -> sendButtonPressed(1));
        addRenderableWidget(this.sendCompletionButton);

        // Send Quest cycle row — left half on top of the SEND_BTN_X column
        this.sendPrevButton = new ThemedButton(
                leftPos + SEND_SELECTOR_X, topPos + SELECTOR_ROW_Y,
                SELECTOR_ARROW_W, SELECTOR_H,
                Component.literal("◀"),
                b -> sendButtonPressed(2));
        addRenderableWidget(this.sendPrevButton);
        this.sendNextButton = new ThemedButton(
                leftPos + SEND_SELECTOR_X + SEND_SELECTOR_W - SELECTOR_ARROW_W, topPos + SELECTOR_ROW_Y,
                SELECTOR_ARROW_W, SELECTOR_H,
                Component.literal("▶"),
                b -> sendButtonPressed(3));
        addRenderableWidget(this.sendNextButton);

        // Completion pouch cycle row — sits above the Send Completion button
        this.completionPrevButton = new ThemedButton(
                leftPos + COMPLETION_SELECTOR_X, topPos + SELECTOR_ROW_Y,
                SELECTOR_ARROW_W, SELECTOR_H,
                Component.literal("◀"),
                b -> sendButtonPressed(4));
        addRenderableWidget(this.completionPrevButton);
        this.completionNextButton = new ThemedButton(
                leftPos + COMPLETION_SELECTOR_X + COMPLETION_SELECTOR_W - SELECTOR_ARROW_W, topPos + SELECTOR_ROW_Y,
                SELECTOR_ARROW_W, SELECTOR_H,
                Component.literal("▶"),
                b -> sendButtonPressed(5));
        addRenderableWidget(this.completionNextButton);

        // Catalog button — top-right of box-status header. Visible/active gated
        // by data slot 7. Position fixed; only the visible/active state changes
        // via {@link #applyButtonGating()}.
        this.catalogButton = new ThemedButton(
                leftPos + 116, topPos + 6,
                52, 14,
                Component.translatable("sylenix.menu.letterbox.catalog"),
                b -> sendButtonPressed(6));
        addRenderableWidget(this.catalogButton);

        // Sets visible and active from the current data slots, so buttons never show in their
        // default state before the first frame.
        applyButtonGating();
    }

    @Override
    public void removed() {
        // Clears the client-side candidate cache on close. The container id check in
        // extractRenderState also stops a cache left by another letterbox from labelling this one.
        ClientLetterboxState.clear();
        super.removed();
    }

    /**
     * Ids must match the cases handled in LetterboxMenu#clickMenuButton. With no connection the
     * press is dropped without feedback.
     */
    private void sendButtonPressed(int buttonId) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new ServerboundContainerButtonClickPacket(menu.containerId, buttonId));
        }
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Re-run every frame because the data slots change as the server syncs them.
        applyButtonGating();

        // 1) Chrome — panel + corner brackets + base title + rule. No vanilla
        //    container background pass.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        // The vanilla title label is moved off-screen in the constructor, so the title is drawn
        // here instead.
        gfx.text(font, title, leftPos + 8, topPos + 8, theme.titleColor(), shadow);
        theme.paintRule(gfx, leftPos + 8, topPos + 18, imageWidth - 16);

        // 2) Letterbox slot frames in a 3x3 grid + the outbound
        //    completion-pouch slot to the right.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Slots are on an 18-pixel pitch.
                theme.paintSlotInset(gfx, leftPos + INBOUND_GRID_X + col * 18, topPos + INBOUND_GRID_Y + row * 18);
            }
        }
        theme.paintSlotInset(gfx, leftPos + OUTBOUND_SLOT_X, topPos + OUTBOUND_SLOT_Y);

        // 3) Status text below slot grid (status / in-flight / ETA stacked).
        //    Data slots: 0 status, 2 in-flight count, 3 ETA ticks.
        Component statusLine = statusLineFor(menu.data().get(0));
        gfx.text(font, statusLine, leftPos + INBOUND_GRID_X, topPos + STATUS_TEXT_Y, theme.bodyColor(), shadow);

        int inflight = menu.data().get(2);
        // The in-flight count and ETA lines appear only while something is in transit; data slot 3
        // is not read otherwise.
        if (inflight > 0) {
            int etaTicks = menu.data().get(3);
            Component countLine = Component.translatable(
                    "sylenix.menu.letterbox.in_transit_count", inflight);
            gfx.text(font, countLine, leftPos + INBOUND_GRID_X, topPos + INFLIGHT_TEXT_Y, theme.mutedColor(), shadow);
            Component etaLine = Component.translatable(
                    "sylenix.menu.letterbox.eta_line", etaPiece(etaTicks));
            gfx.text(font, etaLine, leftPos + INBOUND_GRID_X, topPos + ETA_TEXT_Y, theme.mutedColor(), shadow);
        }

        // 4) Selector labels (centred between the prev/next arrow buttons).
        //    Single text row sits at SELECTOR_ROW_Y + 3 to align with the
        //    14px-tall arrow buttons; isolated row above the action buttons.
        //    Data slots: 4 send candidates, 5 send index, 1 completion count, 6 completion index.
        boolean cacheMatches = ClientLetterboxState.containerId() == menu.containerId;
        // Uses the same >= 2 threshold as the arrow gating, so labels and arrows appear together.
        if (cacheMatches && menu.data().get(4) >= 2) {
            int idx = menu.data().get(5);
            paintSelectorLabel(gfx, theme, shadow,
                    SEND_SELECTOR_X + SELECTOR_ARROW_W, SEND_SELECTOR_W - 2 * SELECTOR_ARROW_W,
                    questTitle(ClientLetterboxState.sendCandidates(), idx));
        }
        if (cacheMatches && menu.data().get(1) >= 2) {
            int idx = menu.data().get(6);
            paintSelectorLabel(gfx, theme, shadow,
                    COMPLETION_SELECTOR_X + SELECTOR_ARROW_W, COMPLETION_SELECTOR_W - 2 * SELECTOR_ARROW_W,
                    questTitle(ClientLetterboxState.completionCandidates(), idx));
        }

        // 5) Player inventory grid + hotbar — manually paint each slot's inset;
        //    skip vanilla's big chunky grid-backdrop blit.
        for (int row = 0; row < 3; row++) {
            int yy = topPos + PLAYER_INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + 8 + col * 18, yy);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + 8 + col * 18, topPos + HOTBAR_Y);
        }

        // 6) Let vanilla draw items in slots, hover-tooltips, and our
        //    ThemedButtons. Items render on top of the insets painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Paints a single-line label centred inside the selector row, between the
     * prev/next arrow buttons, vertically centred at
     * {@link #SELECTOR_ROW_Y} + (SELECTOR_H - 8) / 2 plus one pixel.
     */
    private void paintSelectorLabel(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow,
                                    int innerX, int innerW, Component label) {
        // Leaves 2 pixels of margin on each side of the label.
        Component trimmed = truncateToWidth(label, innerW - 4);
        int textW = font.width(trimmed);
        // For example, a 44-pixel label area with 30-pixel text starts the text 7 pixels in.
        int textX = leftPos + innerX + (innerW - textW) / 2;
        // With SELECTOR_H at 14, the text top lands at SELECTOR_ROW_Y + 3 + 1, which is 114 from
        // topPos.
        int textY = topPos + SELECTOR_ROW_Y + (SELECTOR_H - 8) / 2 + 1;
        gfx.text(font, trimmed, textX, textY, theme.bodyColor(), shadow);
    }

    /**
     * Truncates a Component to fit within {@code maxWidth} pixels, appending
     * an ellipsis if any chars were dropped. Uses the screen's font for
     * measurement.
     */
    private Component truncateToWidth(Component source, int maxWidth) {
        // Text that fits is returned unchanged and keeps its style; a truncated result is a plain
        // literal.
        if (font.width(source) <= maxWidth) return source;
        String raw = source.getString();
        String ellipsis = "…";
        int eW = font.width(ellipsis);
        StringBuilder out = new StringBuilder();
        // Grows one char at a time until the text plus the ellipsis would overflow. If even the
        // first char overflows, the result is the ellipsis alone.
        for (int i = 0; i < raw.length(); i++) {
            out.append(raw.charAt(i));
            if (font.width(out.toString()) + eW > maxWidth) {
                // Drop the last char we just appended and stop.
                out.deleteCharAt(out.length() - 1);
                break;
            }
        }
        return Component.literal(out.toString() + ellipsis);
    }

    private static Component questTitle(List<Identifier> candidates, int idx) {
        // An out-of-range index, such as one read before the candidate list arrives, yields an
        // empty label instead of throwing.
        if (idx < 0 || idx >= candidates.size()) return Component.literal("");
        Identifier qid = candidates.get(idx);
        Optional<Quest> quest = ClientQuestState.quest(qid);
        // Falls back to the raw id string when the quest is not in the client quest state.
        return quest.map(q -> Component.translatable(q.titleKey()))
                .orElseGet(() -> Component.literal(qid.toString()));
    }

    private void applyButtonGating() {
        // Guards against calls made before init creates the buttons.
        if (sendButton == null || sendCompletionButton == null) return;  // pre-init
        int status = menu.data().get(0);
        // Status 3 is "ready"; any other status disables Send.
        sendButton.active = status == 3;  // ready
        // Data slot 1 counts completion candidates, and Send Completion needs at least one.
        sendCompletionButton.active = menu.data().get(1) > 0;

        // Quest-selector row gates on data slot 4; hidden when fewer than two quests to cycle.
        boolean sendSelectorShown = menu.data().get(4) >= 2;
        sendPrevButton.visible = sendSelectorShown;
        sendNextButton.visible = sendSelectorShown;
        sendPrevButton.active  = sendSelectorShown;
        sendNextButton.active  = sendSelectorShown;

        boolean completionSelectorShown = menu.data().get(1) >= 2;
        completionPrevButton.visible = completionSelectorShown;
        completionNextButton.visible = completionSelectorShown;
        completionPrevButton.active  = completionSelectorShown;
        completionNextButton.active  = completionSelectorShown;

        if (catalogButton != null) {
            // Button is invisible unless data slot 7 reports the catalog route as available.
            boolean routeAvailable = menu.data().get(7) == 1;
            catalogButton.visible = routeAvailable;
            catalogButton.active  = routeAvailable;
        }
    }

    private static Component etaPiece(int etaTicks) {
        // Negative ETAs clamp to zero.
        long ticks = Math.max(0, etaTicks);
        if (ticks >= TICKS_PER_DAY) {
            // Integer division floors the result, so 47999 ticks show as 1 day.
            return Component.translatable("sylenix.menu.letterbox.eta_days", ticks / TICKS_PER_DAY);
        }
        // Values from 1000 to 23999 ticks give 1 to 23 hours.
        long hours = ticks / TICKS_PER_HOUR;
        if (hours >= 1) {
            return Component.translatable("sylenix.menu.letterbox.eta_hours", hours);
        }
        // Under 1000 ticks, minutes = ticks * 60 / 1000, so 500 ticks give 30. The floor of 1
        // means zero or a few ticks still read as 1 minute.
        long minutes = Math.max(1, ticks * 60L / TICKS_PER_HOUR);
        return Component.translatable("sylenix.menu.letterbox.eta_minutes", minutes);
    }

    private static Component statusLineFor(int status) {
        // Status 0 and any unknown value fall through to the "empty" line.
        return switch (status) {
            case 1 -> Component.translatable("sylenix.menu.letterbox.status.no_quest");
            case 2 -> Component.translatable("sylenix.menu.letterbox.status.no_box");
            case 3 -> Component.translatable("sylenix.menu.letterbox.status.ready");
            case 4 -> Component.translatable("sylenix.menu.letterbox.status.in_transit");
            case 5 -> Component.translatable("sylenix.menu.letterbox.status.ready_completion");
            default -> Component.translatable("sylenix.menu.letterbox.status.empty");
        };
    }
}
