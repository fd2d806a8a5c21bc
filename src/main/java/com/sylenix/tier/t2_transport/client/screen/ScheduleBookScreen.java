package com.sylenix.tier.t2_transport.client.screen;

import com.sylenix.codex.widget.CodexEditBox;
import com.sylenix.tier.t2_transport.data.ScheduleData;
import com.sylenix.tier.t2_transport.data.ScheduleStop;
import com.sylenix.tier.t2_transport.item.ScheduleBookItem;
import com.sylenix.tier.t2_transport.network.ScheduleBookUpdatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Schedule book reader/editor.
 *
 * <p>Each visible row shows a numbered index, a station-name input, a duration input (seconds)
 * and ↑ ↓ ✗ action buttons. Odd rows are zebra-striped, and the current stop gets a left accent
 * bar plus a <em>▶</em> chevron. The footer holds a loop chip with a dot indicator and a close
 * hint.</p>
 *
 * <ul>
 *   <li>Rows are seeded from {@link ScheduleBookItem#getSchedule} on open.</li>
 *   <li>Rows with an empty name do NOT persist on close — {@link #onClose} filters them.</li>
 *   <li>Per-row ✗ button removes a single stop.</li>
 *   <li>↑ ↓ buttons reorder stops.</li>
 * </ul>
 */
public final class ScheduleBookScreen extends Screen {
    // ---- Viewport
    private static final int WIDTH = 240;
    private static final int HEIGHT = 214;
    private static final int PAD_X = 10;

    private static final int EYEBROW_Y = 7;    // eyebrow · bound only
    private static final int TITLE_Y = 16;
    private static final int RULE_Y = 30;      // hairline rule
    private static final int META_Y = 35;      // stop count · loop + total duration

    private static final int LIST_TOP_OFFSET = 50;  // relative to frameTop
    private static final int VISIBLE_ROWS = 6; // scrollable if more
    private static final int ROW_HEIGHT = 20;  // 6×20 = 120 px

    // Row internals
    private static final int CHEV_W = 8;    // ▶ column reserved for current-stop indicator
    private static final int IDX_W = 12;    // "1." index
    private static final int NAME_BOX_W = 110;
    private static final int DUR_BOX_W = 26;
    private static final int BOX_H = 16;
    private static final int ROW_BTN_W = 10;
    private static final int ROW_BTN_GAP = 1;
    private static final int SCROLL_GUTTER_W = 4; // reserved for scroll indicator bar even when not scrolling

    // ---- Footer
    // Footer rule at y above Close hint gives us room for loop chip at left + hint at right
    private static final int FOOTER_RULE_Y = 188;
    private static final int LOOP_CHIP_W = 64;
    private static final int LOOP_CHIP_H = 14;

    private static final int CHIP_DOT_GREEN = 0xFF6CB85A;  // loop-on indicator

    private final ItemStack stack;
    private final InteractionHand hand;

    // In-memory state seeded from the item, mutated by row interactions, persisted on close.
    // Rows MAY contain empty-name entries (typing into an empty row) — {@link #onClose} filters
    // those out before persisting so only named stops are stored.
    private final List<ScheduleStop> stops;
    private boolean loop;
    private int currentStopIndex;

    private int scroll = 0;
    private int frameLeft;
    private int frameTop;

    // Row widgets for the visible rows, rebuilt on scroll / reorder / remove.
    private final List<CodexEditBox> nameBoxes = new ArrayList<>();
    private final List<CodexEditBox> durBoxes = new ArrayList<>();

    // Per-frame clickable rows (recomputed every render; click dispatch uses the latest).
    private final List<RowHit> rowHits = new ArrayList<>();
    private final List<RowHit> chromeHits = new ArrayList<>();  // loop chip

    // Bound-entity / resolution state
    @Nullable private Component cachedTitleOverride;

    private record RowHit(int x, int y, int w, int h, Runnable action) {
        boolean contains(int mx, int my) {
            // Bounds are half-open: the right and bottom edges are outside the hit area.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    public ScheduleBookScreen(ItemStack stack, InteractionHand hand) {
        super(Component.translatable("item.sylenix.schedule_book"));
        this.stack = stack;
        this.hand = hand;
        ScheduleData seed = ScheduleBookItem.getSchedule(stack);
        // Stops are copied into a new list so that edits here change only this list until onClose.
        this.stops = new ArrayList<>(seed.stops());
        this.loop = seed.loop();
        this.currentStopIndex = seed.currentStopIndex();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means the game keeps running while the book is open.
        return false;
    }

    @Override
    protected void init() {
        super.init();
        // These values center the frame and are recomputed on every init, for example after a
        // resize. Widgets are then rebuilt at the new origin.
        this.frameLeft = (width - WIDTH) / 2;
        this.frameTop = (height - HEIGHT) / 2;
        rebuildRowWidgets();
    }

    /**
     * Build the 6 visible row widgets from current scroll offset.
     *
     * <p>Row anatomy left → right: chevron col (8 reserved) · index "1." (12) · 2px gap ·
     * name input (110) · 4px gap · duration input (26) · 3px gap · "s" suffix · flex gap ·
     * ↑ ↓ ✗ action buttons (10 each, 1px gap).</p>
     */
    private void rebuildRowWidgets() {
        // Dropping the old boxes also drops their responders, which hold stale row indices.
        clearWidgets();
        nameBoxes.clear();
        durBoxes.clear();

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            final int rowIdx = scroll + i;
            int rowY = frameTop + LIST_TOP_OFFSET + i * ROW_HEIGHT;

            // X cursors — rows are laid out left→right from the row's content origin.
            int rowStartX = frameLeft + PAD_X;
            // Inside row: reserve chevron + index widths, then the two inputs and "s".
            int nameX = rowStartX + CHEV_W + IDX_W + 2;  // +2 breathing room after "1."
            // With PAD_X 10, name starts at frameLeft + 32 and duration at frameLeft + 146.
            // renderRow repeats this math to paint the chrome, so both places must change
            // together.
            int durX = nameX + NAME_BOX_W + 4;
            // A 16 px box in a 20 px row leaves 2 px above and 2 px below.
            int boxY = rowY + 2;  // offset for 16px box in 20px row

                // Name input — borderless; the chrome behind it is painted in renderRow.
                CodexEditBox name = new CodexEditBox(
                        this.font,
                        nameX, boxY, NAME_BOX_W, BOX_H,
                        Component.translatable("sylenix.menu.schedule_book.row_name")
                );
                name.setMaxLength(32);
                name.setBordered(false);
                name.setHint(Component.translatable("sylenix.menu.schedule_book.row_name_hint"));
                name.setTextColor(0xFF231510);
                name.setTextColorUneditable(0xFFA89066);
                // The value is seeded before setResponder is attached, so seeding cannot reach
                // updateRowName or pad the list.
                name.setValue(rowIdx < stops.size() ? stops.get(rowIdx).targetStationName() : "");
                // rowIdx is the absolute stop index (scroll + i) captured when the widget is
                // built. Every scroll, swap or removal must rebuild the widgets or typing would
                // edit the wrong stop.
                name.setResponder(value -> updateRowName(rowIdx, value));
                addRenderableWidget(name);
                nameBoxes.add(name);

                // Duration input: the filter accepts up to 4 digits with an optional single
                // decimal place. Players see the "s" suffix to the right of the box.
                CodexEditBox dur = new CodexEditBox(
                        this.font,
                        durX, boxY, DUR_BOX_W, BOX_H,
                        Component.translatable("sylenix.menu.schedule_book.row_duration")
                );
                // Six characters is the longest string the filter allows, for example "1234.5".
                dur.setMaxLength(6);
                dur.setBordered(false);
                // Accepts "", "1234", "12." and "12.3" but rejects "12.34". A lone "." also
                // matches, which is why the parser has a fallback.
                dur.setFilter(s -> s.isEmpty() || s.matches("\\d{0,4}(\\.\\d{0,1})?"));
                // secondsLabel(100) is "5", matching the 100-tick default that ensureSize and the
                // parser fall back to.
                dur.setHint(Component.literal(secondsLabel(100)));
                dur.setTextColor(0xFF231510);
                dur.setTextColorUneditable(0xFFA89066);
                dur.setValue(rowIdx < stops.size()
                        ? secondsLabel(stops.get(rowIdx).stopDurationTicks())
                        : "");
                dur.setResponder(value -> updateRowDuration(rowIdx, value));
                addRenderableWidget(dur);
                durBoxes.add(dur);

            // ↑ ↓ ✗ action buttons are click-dispatched manually in mouseClicked (they're
            // painted rects with borders, not vanilla widgets) — see render + click hookup
            // in the render pass + mouseClicked override below.
        }
    }

    private void updateRowName(int rowIdx, String value) {
        // Slots run from 0 to 15 and any index at or past 16 is ignored. With scroll clamped to 10
        // and 6 visible rows, the highest index built is 15 (10 + 5).
        if (rowIdx >= 16) return;
        // Typing into a row past the end pads the list with placeholder stops. For example, typing
        // into row 3 of a 1-stop list adds blank stops at 1, 2 and 3. Blanks still unnamed at
        // close are dropped by onClose.
        ensureSize(rowIdx);
        ScheduleStop existing = stops.get(rowIdx);
        stops.set(rowIdx, new ScheduleStop(value, existing.stopDurationTicks()));
    }

    private void updateRowDuration(int rowIdx, String value) {
        if (rowIdx >= 16) return;
        ensureSize(rowIdx);
        ScheduleStop existing = stops.get(rowIdx);
        // An empty box falls back to 100 ticks (5 s). "2.5" gives 50 ticks. "." passes the input
        // filter but fails Double.parseDouble, so it also falls back to 100.
        int ticks = parseSecondsToTicks(value, 100);
        // A value of "0" rounds to 0 ticks; a stop always keeps at least 1 tick.
        if (ticks < 1) ticks = 1;
        stops.set(rowIdx, new ScheduleStop(existing.targetStationName(), ticks));
    }

    private void ensureSize(int rowIdx) {
        while (stops.size() <= rowIdx) {
            stops.add(new ScheduleStop("", 100));
        }
    }

    private void removeAt(int idx) {
        if (idx < 0 || idx >= stops.size()) return;
        stops.remove(idx);
        if (idx < currentStopIndex) currentStopIndex--;
        // Scroll is clamped before the rebuild so the widgets are laid out from a valid offset.
        clampScroll();
        rebuildRowWidgets();
    }

    private void swap(int a, int b) {
        if (a < 0 || b < 0 || a >= stops.size() || b >= stops.size()) return;
        ScheduleStop tmp = stops.get(a);
        stops.set(a, stops.get(b));
        stops.set(b, tmp);
        if (currentStopIndex == a) currentStopIndex = b;
        else if (currentStopIndex == b) currentStopIndex = a;
        rebuildRowWidgets();
    }

    private void toggleLoop() {
        this.loop = !this.loop;
    }

    private void clampScroll() {
        // 16 editable row slots, VISIBLE_ROWS shown at a time.
        int max = Math.max(0, 16 - VISIBLE_ROWS);
        this.scroll = Math.max(0, Math.min(max, this.scroll));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        resolveBoundTitle();
        // Frame — 2px dark border around the paper (drop shadow fake).
        gfx.fill(frameLeft - 2, frameTop - 2, frameLeft + WIDTH + 2, frameTop + HEIGHT + 2, 0xFF140A04);
        gfx.fill(frameLeft, frameTop, frameLeft + WIDTH, frameTop + HEIGHT, 0xFFF3E9D2);
        gfx.outline(frameLeft, frameTop, WIDTH, HEIGHT, 0xFFBFA672);

        renderHeader(gfx);
        renderRows(gfx);
        renderScrollGutter(gfx);
        renderFooter(gfx);

        // The frame and chrome are painted first so the edit boxes draw on top of them.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    // ---- Header: eyebrow (bound only) + title + rule + meta line

    private void renderHeader(GuiGraphicsExtractor gfx) {
        boolean bound = cachedTitleOverride != null;
        if (bound) {
            Component eyebrow = Component.translatable("sylenix.menu.schedule_book.eyebrow");
            int eyebrowW = font.width(eyebrow);
            gfx.text(font, eyebrow, frameLeft + (WIDTH - eyebrowW) / 2, frameTop + EYEBROW_Y, 0xFF7A6648, false);
        }

        Component title = bound ? cachedTitleOverride : this.getTitle();
        // Titles are limited to 216 px: 240 minus padding on both sides minus 4.
        Component trimmedTitle = truncate(title, WIDTH - PAD_X * 2 - 4);
        int titleW = font.width(trimmedTitle);
        gfx.text(font, trimmedTitle, frameLeft + (WIDTH - titleW) / 2, frameTop + TITLE_Y, 0xFF1B1008, false);

        // Hairline rule.
        gfx.fill(frameLeft + PAD_X, frameTop + RULE_Y,
                frameLeft + WIDTH - PAD_X, frameTop + RULE_Y + 1, 0xFFD4C094);

        // Meta line. Left: "N stops · loop-on-or-off flag".
        Component metaLeft = Component.translatable("sylenix.menu.schedule_book.meta_stops_loop",
                nonEmptyStopCount(),
                loop
                        ? Component.translatable("sylenix.menu.schedule_book.loop_on_short")
                        : Component.translatable("sylenix.menu.schedule_book.loop_off_short"));
        gfx.text(font, metaLeft, frameLeft + PAD_X, frameTop + META_Y, 0xFF7A6648, false);

        int totalTicks = totalDurationTicks();
        // The total is hidden while no stop has a name.
        if (totalTicks > 0) {
            Component metaRight = Component.translatable("sylenix.menu.schedule_book.meta_total",
                    formatMinSec(totalTicks));
            int metaRightW = font.width(metaRight);
            gfx.text(font, metaRight, frameLeft + WIDTH - PAD_X - metaRightW, frameTop + META_Y,
                    0xFFB96A28, false);
        }
    }

    // ---- Rows: zebra bg + chevron + index + input chrome + action buttons

    private void renderRows(GuiGraphicsExtractor gfx) {
        rowHits.clear();  // widget-based text areas handle clicks; action buttons re-register below

        // Every visible row is painted, whether or not a schedule stop occupies it; the empty
        // rows past the last populated slot are where new stops can be typed.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int rowIdx = scroll + i;
            int rowY = frameTop + LIST_TOP_OFFSET + i * ROW_HEIGHT;
            renderRow(gfx, rowIdx, rowY);
        }
    }

    private void renderRow(GuiGraphicsExtractor gfx, int rowIdx, int rowY) {
        int rowStartX = frameLeft + PAD_X;
        // Relative to frameLeft this is 224, which puts ✗ at 214, ↓ at 203 and ↑ at 192.
        int rowEndX = frameLeft + WIDTH - PAD_X - SCROLL_GUTTER_W - 2;
        boolean rowHasContent = rowIdx < stops.size() && !stops.get(rowIdx).targetStationName().isEmpty();
        // A current-stop marker is only drawn on a named row.
        boolean isCurrent = rowIdx == currentStopIndex && rowHasContent;

        // Zebra fill on odd row indices — full-width stripe behind the row's content (chevron
        // + index + inputs + buttons). Applied whether or not the row is populated.
        if ((rowIdx & 1) == 1) {
            // Striping uses the absolute index, so stripes stay attached to the same slots while
            // scrolling.
            gfx.fill(rowStartX, rowY, rowEndX, rowY + ROW_HEIGHT - 2, 0xFFD8C394);
        }

        // Current-stop row: 2px accent bar on the left edge.
        if (isCurrent) {
            gfx.fill(rowStartX, rowY, rowStartX + 2, rowY + ROW_HEIGHT - 2, 0xFFB96A28);
        }

        // Chevron ▶ in the reserved column if this row is the current stop.
        int chevX = rowStartX + 2;
        if (isCurrent) {
            gfx.text(font, Component.literal("▶"), chevX, rowY + 4, 0xFFB96A28, false);
        }

        // Index "1." left-aligned in the index column.
        int idxX = rowStartX + CHEV_W;
        Component idxLabel = Component.literal((rowIdx + 1) + ".");
        gfx.text(font, idxLabel, idxX, rowY + 4, isCurrent ? 0xFF1B1008 : 0xFF7A6648, false);

        // Name + duration inputs are the textbox widgets laid out by rebuildRowWidgets.
        // We paint three things around them: (a) a soft tinted fill across the whole name
        // field so it reads as an input even when empty, (b) a 1px outline to anchor the edges,
        // (c) the "s" suffix next to the duration field.
        int nameX = idxX + IDX_W + 2;
        int durX = nameX + NAME_BOX_W + 4;
        int boxY = rowY + 2;
        // The chrome extends 2 px beyond the text box on each side and starts 1 px above it.
        paintInputChrome(gfx, nameX - 2, boxY - 1, NAME_BOX_W + 4, BOX_H);
        // Duration: same chrome, sized to the smaller duration box.
        paintInputChrome(gfx, durX - 2, boxY - 1, DUR_BOX_W + 4, BOX_H);
        gfx.text(font, Component.literal("s"), durX + DUR_BOX_W + 3, rowY + 4, 0xFF7A6648, false);

        // Action buttons on the right. Compute X positions from the right edge inward:
        // [↑][↓][✗] with ROW_BTN_GAP between each.
        int delX = rowEndX - ROW_BTN_W;
        int downX = delX - ROW_BTN_W - ROW_BTN_GAP;
        int upX = downX - ROW_BTN_W - ROW_BTN_GAP;
        int btnY = boxY;

        // Padding stops with empty names count as stops, so they can be moved or deleted like
        // named ones. Rows past stops.size() get no enabled buttons.
        boolean canUp = rowIdx > 0 && rowIdx < stops.size();
        boolean canDown = rowIdx + 1 < stops.size();
        boolean canDelete = rowIdx < stops.size();  // always available for existing rows

        paintRowButton(gfx, upX, btnY, "↑", canUp, /*danger*/ false);
        paintRowButton(gfx, downX, btnY, "↓", canDown, /*danger*/ false);
        paintRowButton(gfx, delX, btnY, "✗", canDelete, /*danger*/ true);

        // The lambdas capture this frame's absolute index. rowHits is cleared and refilled on
        // every render, so clicks always use the latest layout.
        int captured = rowIdx;
        if (canUp) rowHits.add(new RowHit(upX, btnY, ROW_BTN_W, BOX_H, () -> swap(captured, captured - 1)));
        if (canDown) rowHits.add(new RowHit(downX, btnY, ROW_BTN_W, BOX_H, () -> swap(captured, captured + 1)));
        if (canDelete) rowHits.add(new RowHit(delX, btnY, ROW_BTN_W, BOX_H, () -> removeAt(captured)));
    }

    /** Soft paper-input chrome: fill, 1px edge, lets the inner CodexEditBox draw its own text. */
    private void paintInputChrome(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFFEAD9B0);
        gfx.outline(x, y, w, h, 0xFFD4C094);
    }

    /** Row-local action button: small glyph (↑ ↓ ✗) on a paper fill with 1px edge. */
    private void paintRowButton(GuiGraphicsExtractor gfx, int x, int y,
                                String glyph, boolean enabled, boolean isDelete) {
        int fill = enabled ? 0xFFD4BC82 : 0xFFD8C394;
        int outline = enabled ? 0xFFBFA672 : 0xFFD4C094;
        int ink = enabled
                ? (isDelete ? 0xFFA8281A : 0xFF3A2918)      // danger-red for delete / ink muted otherwise
                : 0xFFA89066;                                // disabled
        gfx.fill(x, y, x + ROW_BTN_W, y + BOX_H, fill);
        gfx.outline(x, y, ROW_BTN_W, BOX_H, outline);
        int glyphW = font.width(glyph);
        gfx.text(font, Component.literal(glyph), x + (ROW_BTN_W - glyphW) / 2, y + 4, ink, false);
    }

    /** Subtle scroll gutter — thin track + thumb painted at the frame's right edge, next to rows. */
    private void renderScrollGutter(GuiGraphicsExtractor gfx) {
        // Relative to frameLeft this is 232, just right of the row area that ends at 224.
        int gutterX = frameLeft + WIDTH - PAD_X + SCROLL_GUTTER_W - 2;
        int gutterTop = frameTop + LIST_TOP_OFFSET;
        int gutterH = VISIBLE_ROWS * ROW_HEIGHT - 2;
        gfx.fill(gutterX, gutterTop, gutterX + 2, gutterTop + gutterH, 0xFFD4C094);

        // Always paint the track so the user sees the viewport even on a perfectly-fit list.
        int maxScroll = Math.max(1, 16 - VISIBLE_ROWS);  // 16 row slots
        // 118 * 6 / 16 gives a 44 px thumb. At scroll 10 it sits at gutterTop + 74.
        int thumbH = Math.max(8, gutterH * VISIBLE_ROWS / 16);
        int thumbY = gutterTop + (gutterH - thumbH) * scroll / maxScroll;
        gfx.fill(gutterX, thumbY, gutterX + 2, thumbY + thumbH, 0xFFBFA672);
    }

    /** Thin full-width rule + loop chip at left + Close hint right-aligned. */
    private void renderFooter(GuiGraphicsExtractor gfx) {
        chromeHits.clear();

        // Subtle full-width rule hinting the footer strip.
        gfx.fill(frameLeft + PAD_X, frameTop + FOOTER_RULE_Y,
                frameLeft + WIDTH - PAD_X, frameTop + FOOTER_RULE_Y + 1, 0xFFD4C094);

        // Loop chip — left-aligned. Dot + text communicates state.
        int chipX = frameLeft + PAD_X;
        // Relative to frameTop the chip sits at 195, below the footer rule at 188.
        int chipY = frameTop + HEIGHT - LOOP_CHIP_H - 5;
        paintLoopChip(gfx, chipX, chipY);
        chromeHits.add(new RowHit(chipX, chipY, LOOP_CHIP_W, LOOP_CHIP_H, this::toggleLoop));

        // Close hint — right-aligned in the footer strip.
        Component esc = Component.translatable("sylenix.menu.schedule_book.close_hint");
        int escW = font.width(esc);
        gfx.text(font, esc, frameLeft + WIDTH - PAD_X - escW, frameTop + HEIGHT - 16, 0xFF7A6648, false);
    }

    private void paintLoopChip(GuiGraphicsExtractor gfx, int x, int y) {
        // Filled with a green dot when loop is ON; paper fill with a muted dot when OFF.
        int fill = loop ? 0xFFC8883E : 0xFFD4BC82;
        int outline = loop ? 0xFF6A4418 : 0xFFBFA672;
        int ink = loop ? 0xFFF3E9D2 : 0xFF3A2918;
        int dotColor = loop ? CHIP_DOT_GREEN : 0xFF8B7E6A;
        gfx.fill(x, y, x + LOOP_CHIP_W, y + LOOP_CHIP_H, fill);
        gfx.outline(x, y, LOOP_CHIP_W, LOOP_CHIP_H, outline);
        // Leading dot indicator so the two states read at a glance without relying on text read.
        gfx.fill(x + 4, y + (LOOP_CHIP_H - 4) / 2, x + 4 + 4, y + (LOOP_CHIP_H - 4) / 2 + 4, dotColor);
        Component label = Component.translatable(loop
                ? "sylenix.menu.schedule_book.loop_on"
                : "sylenix.menu.schedule_book.loop_off");
        gfx.text(font, label, x + 12, y + 4, ink, false);
    }

    // ---- Input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            int mx = (int) event.x();
            int my = (int) event.y();

            // Only the left button hits painted buttons. Row buttons are checked before the loop
            // chip. Unmatched clicks fall through to super so the edit boxes can take focus.
            for (RowHit hit : rowHits) {
                if (hit.contains(mx, my)) {
                    hit.action.run();
                    return true;
                }
            }
            for (RowHit hit : chromeHits) {
                if (hit.contains(mx, my)) {
                    hit.action.run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = Math.max(0, 16 - VISIBLE_ROWS);
        // Any wheel delta moves exactly one row. Scrolling up (positive scrollY) lowers the
        // offset.
        int newScroll = Math.max(0, Math.min(max, this.scroll - (int) Math.signum(scrollY)));
        // Widgets are rebuilt only when the offset actually changes. At either end the event
        // passes on to super.
        if (newScroll != this.scroll) {
            this.scroll = newScroll;
            rebuildRowWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) {  // Escape
            // Escape goes through onClose so the schedule is saved and sent, not discarded.
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    // ---- Bound resolution

    private void resolveBoundTitle() {
        // This runs every frame. A bound locomotive that is not among the loaded client entities
        // shows the "offline" title instead.
        UUID bound = ScheduleBookItem.getBoundLocomotiveUuid(stack);
        if (bound == null) {
            cachedTitleOverride = null;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level != null) {
            for (Entity e : level.entitiesForRendering()) {
                if (e.getUUID().equals(bound)) {
                    cachedTitleOverride = e.getName().copy();
                    return;
                }
            }
        }
        cachedTitleOverride = Component.translatable("sylenix.menu.schedule_book.bound_offline");
    }

    private int nonEmptyStopCount() {
        int n = 0;
        for (ScheduleStop s : stops) if (!s.targetStationName().isEmpty()) n++;
        return n;
    }

    private int totalDurationTicks() {
        int sum = 0;
        // Only named stops are summed, matching what onClose will persist.
        for (ScheduleStop s : stops) if (!s.targetStationName().isEmpty()) sum += s.stopDurationTicks();
        return sum;
    }

    private static String formatMinSec(int ticks) {
        // At 20 ticks per second, 2450 ticks is 122 s, shown as "2:02". Leftover ticks under a
        // second are truncated.
        int totalSec = ticks / 20;
        int min = totalSec / 60;
        int sec = totalSec % 60;
        return String.format("%d:%02d", min, sec);
    }

    private static String secondsLabel(int ticks) {
        double sec = ticks / 20.0;
        long whole = Math.round(sec);
        // Near-whole values drop the decimal: 100 ticks is "5", while 102 ticks is 5.1 s and is
        // shown as "5.1".
        if (Math.abs(sec - whole) < 0.05) return String.valueOf(whole);
        return String.format(Locale.ROOT, "%.1f", sec);
    }

    private static int parseSecondsToTicks(String value, int fallbackTicks) {
        if (value.isEmpty()) return fallbackTicks;
        try {
            double sec = Double.parseDouble(value);
            // Seconds are converted at 20 ticks each and rounded: "0.1" gives 2 ticks and "2.5"
            // gives 50.
            int ticks = (int) Math.round(sec * 20.0);
            return Math.max(1, ticks);
        } catch (NumberFormatException e) {
            return fallbackTicks;
        }
    }

    private Component truncate(Component src, int maxWidth) {
        if (font.width(src) <= maxWidth) return src;
        String raw = src.getString();
        // One character is trimmed at a time until text plus "…" fits, keeping at least one
        // character. The result is a plain literal, so the source styling is lost.
        while (raw.length() > 1 && font.width(raw + "…") > maxWidth) {
            raw = raw.substring(0, raw.length() - 1);
        }
        return Component.literal(raw + "…");
    }

    /**
     * Persist state to the book on close and send it to the server. Rows whose stop name is
     * empty are dropped here, so only named stops are stored.
     */
    @Override
    public void onClose() {
        // Unnamed rows are removed from this.stops in place before the snapshot is taken. The
        // screen's own list is therefore also changed.
        stops.removeIf(s -> s.targetStationName().isEmpty());
        ScheduleData snapshot = new ScheduleData(
                List.copyOf(stops),
                loop,
                Math.min(currentStopIndex, Math.max(0, stops.size() - 1))
        );
        // The client-side stack is updated first, then the same snapshot is sent with the hand so
        // the server can find the book.
        ScheduleBookItem.setSchedule(stack, snapshot);

        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // With no connection only the local stack changes.
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(
                    new ScheduleBookUpdatePayload(hand, snapshot)
            ));
        }
        // Closing happens last, after the snapshot has been stored and sent.
        super.onClose();
    }
}
