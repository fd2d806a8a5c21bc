/*
 * Shows a themed panel listing the blueprints the server reports for one projector position, and
 * lets the player activate one of them. init centres the panel, adds a cancel button and sends the
 * enumeration request, and receiveBlueprints later swaps in the reply. Each render pass rebuilds
 * rowHits from the visible window of entries, from scrollIndex up to five rows on. mouseClicked
 * tests clicks against those rectangles, so a click maps to what was drawn on the last frame.
 * Picking a row sends that entry's data to the server and then closes to the parent screen, or to
 * the base close if there is none.
 */
package com.sylenix.construction.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.network.BlueprintEnumerationRequestPayload;
import com.sylenix.construction.network.BlueprintEnumerationResponsePayload;
import com.sylenix.construction.network.ProjectorActivatePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

/**
 * Read-only blueprint picker for a projector. The screen takes no slots:
 * it just presents the entries the server enumerated and sends a
 * {@link ProjectorActivatePayload} when a row is clicked.
 *
 * <p><strong>Round-trip</strong>:
 * <ol>
 *   <li>This screen opens with an empty entry list.</li>
 *   <li>{@link #init()} sends {@link BlueprintEnumerationRequestPayload}.</li>
 *   <li>The server's {@link BlueprintEnumerationResponsePayload} is passed
 *       to {@link #receiveBlueprints(List)} here, which refills the list.</li>
 *   <li>Player clicks a row → this screen sends
 *       {@link ProjectorActivatePayload} → screen closes.</li>
 * </ol>
 */
public class BlueprintChooserScreen extends Screen {

    /** Panel dimensions. */
    private static final int IMG_W = 240;
    /**
     * With height 210, the cancel button's top sits at topPos+178, below the list, which spans
     * topPos+30 to topPos+150 (5 rows of 24).
     */
    private static final int IMG_H = 210;

    /** Layout offsets relative to {@code leftPos}/{@code topPos}. */
    private static final int LIST_FIRST_Y = 30;
    /**
     * Each tile is drawn and hit-tested at LIST_ROW_H - 2 = 22 px, which leaves a 2 px gap between
     * rows.
     */
    private static final int LIST_ROW_H = 24;
    /**
     * Sets the render window, the scroll clamp and the scrollbar thumb size, so changing it
     * affects all three.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final int LIST_PAD_X = 10;
    /**
     * Track x offset is 240 - 10 - 6 = 224 and it is 3 wide, while rows end at 10 + 211 = 221, so
     * a 3 px gap separates rows from the bar.
     */
    private static final int SCROLLBAR_X_FROM_RIGHT = 6;
    private static final int SCROLLBAR_W = 3;

    private static final int BTN_CANCEL_W = 80;
    private static final int BTN_H = 20;

    /**
     * Sent in both the enumeration request and the activation payload.
     */
    private final BlockPos projectorPos;
    /**
     * Screen that onClose returns to when non-null.
     */
    private final @Nullable Screen parent;

    /** Most-recent snapshot from the server. Empty until the round-trip lands. */
    private List<BlueprintEnumerationResponsePayload.Entry> entries = List.of();
    /**
     * Index of the first visible entry, kept within 0..max(0, size-5) by clampScroll and reset to
     * 0 on each new reply.
     */
    private int scrollIndex = 0;

    /**
     * Computed in init and shared by rendering and the row hit rectangles.
     */
    private int leftPos;
    private int topPos;

    /** Click-target metadata gathered during {@link #extractRenderState}. */
    private final List<RowHit> rowHits = new ArrayList<>();

    /**
     * entryIndex is the absolute index into entries, not the visible row number.
     */
    private record RowHit(int x, int y, int w, int h, int entryIndex) {
        boolean contains(int mx, int my) {
            // Right and bottom edges are exclusive, e.g. x=10, w=211 covers columns 10 through
            // 220.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * No request is sent here; the enumeration starts from init.
     */
    public BlueprintChooserScreen(BlockPos projectorPos, @Nullable Screen parent) {
        super(Component.translatable("sylenix.menu.blueprint_chooser.title"));
        this.projectorPos = projectorPos;
        this.parent = parent;
    }

    // ── Lifecycle ───────────────────────────────────────────────────────

    @Override
    protected void init() {
        super.init();
        // Centres the panel, e.g. a 480-wide screen gives leftPos (480-240)/2 = 120.
        this.leftPos = (this.width - IMG_W) / 2;
        this.topPos = (this.height - IMG_H) / 2;

        // Centred horizontally at offset (240-80)/2 = 80, and placed 12 px above the panel's
        // bottom edge.
        var cancel = Button.builder(
                        Component.translatable("sylenix.menu.blueprint_chooser.cancel"),
                        b -> onClose())
                .bounds(leftPos + (IMG_W - BTN_CANCEL_W) / 2, topPos + IMG_H - BTN_H - 12, BTN_CANCEL_W, BTN_H)
                .build();
        addRenderableWidget(cancel);

        // Fire the round-trip request. The server's reply lands in
        // {@link #receiveBlueprints(List)}.
        sendToServer(new BlueprintEnumerationRequestPayload(projectorPos));
    }

    /**
     * Returning false keeps the game running while the picker is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Replaces the entry list with the server's enumeration response and
     * resets the scroll cursor so the player sees row 0.
     */
    public void receiveBlueprints(List<BlueprintEnumerationResponsePayload.Entry> received) {
        // List.copyOf takes an unmodifiable copy, so later changes to the caller's list do not
        // reach the screen; it throws on a null list or null elements.
        this.entries = List.copyOf(received);
        // Resetting also keeps a shorter reply from leaving scrollIndex past its new maximum.
        this.scrollIndex = 0;
    }

    @Override
    public void onClose() {
        // Falls back to the base close when there is no parent or no client reference.
        if (parent != null && minecraft != null) {
            minecraft.setScreen(parent);
        } else {
            super.onClose();
        }
    }

    // ── Input ───────────────────────────────────────────────────────────

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events are left to the base class when the list already fits in five rows.
        if (scrollY == 0 || entries.size() <= VISIBLE_ROWS) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Positive scrollY (wheel up) moves toward earlier entries, one row per event whatever its
        // magnitude.
        int delta = (scrollY > 0) ? -1 : 1;
        int prev = scrollIndex;
        scrollIndex += delta;
        clampScroll();
        // Reports the event as handled only if the index actually moved, so scrolling past either
        // end returns false.
        return scrollIndex != prev;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button picks a row.
        if (event.button() == 0) {
            int mx = (int) event.x();
            int my = (int) event.y();
            // rowHits holds the previous frame's rows, so before the first render or with no
            // entries, no row can be picked.
            for (RowHit hit : rowHits) {
                if (hit.contains(mx, my)) {
                    pick(hit.entryIndex());
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // 256 = Escape
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    private void clampScroll() {
        // E.g. 8 entries give a maximum of 3, showing entries 3 to 7 at the bottom.
        int max = Math.max(0, entries.size() - VISIBLE_ROWS);
        if (scrollIndex < 0) scrollIndex = 0;
        if (scrollIndex > max) scrollIndex = max;
    }

    private void pick(int entryIndex) {
        // Out-of-range indices are ignored, which covers rowHits left over from a longer list
        // replaced by receiveBlueprints before the next render.
        if (entryIndex < 0 || entryIndex >= entries.size()) return;
        BlueprintData data = entries.get(entryIndex).data();
        // The payload carries the full blueprint data along with the projector position, not the
        // list index.
        sendToServer(new ProjectorActivatePayload(projectorPos, data));
        onClose();
    }

    private static void sendToServer(CustomPacketPayload payload) {
        // With no connection the payload is dropped without error.
        var conn = Minecraft.getInstance().getConnection();
        if (conn != null) conn.send(new ServerboundCustomPayloadPacket(payload));
    }

    // ── Rendering ───────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // The theme is read every frame, so a theme change shows on the next render.
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Theme panel chrome
        theme.paintPanel(gfx, leftPos, topPos, IMG_W, IMG_H);
        theme.paintCornerBrackets(gfx, leftPos, topPos, IMG_W, IMG_H);

        // Title
        Component title = Component.translatable("sylenix.menu.blueprint_chooser.title");
        int titleW = this.font.width(title);
        gfx.text(this.font, title, leftPos + (IMG_W - titleW) / 2, topPos + 10,
                theme.titleColor(), shadow);

        // Horizontal rule under the title, inset 8 px on each side.
        theme.paintRule(gfx, leftPos + 8, topPos + 22, IMG_W - 2 * 8);

        // ── Scrollable entry list ───────────────────────────────────
        rowHits.clear();

        // rowHits was just cleared, so an empty list leaves no click targets.
        if (entries.isEmpty()) {
            Component empty = Component.translatable("sylenix.menu.blueprint_chooser.empty");
            int eW = this.font.width(empty);
            // Vertically centres the message in the list area: topPos + 30 + 60 - lineHeight/2.
            gfx.text(this.font, empty,
                    leftPos + (IMG_W - eW) / 2,
                    topPos + LIST_FIRST_Y + (VISIBLE_ROWS * LIST_ROW_H) / 2 - this.font.lineHeight / 2,
                    theme.mutedColor(), shadow);
        } else {
            int rowX = leftPos + LIST_PAD_X;
            // 240 - 20 - 6 - 3 = 211 px wide, leaving room for the scrollbar.
            int rowW = IMG_W - 2 * LIST_PAD_X - SCROLLBAR_X_FROM_RIGHT - SCROLLBAR_W;
            // Stops at the list end when fewer than five entries remain below scrollIndex.
            int end = Math.min(entries.size(), scrollIndex + VISIBLE_ROWS);

            for (int i = scrollIndex; i < end; i++) {
                int row = i - scrollIndex;
                // E.g. scrollIndex 2, i = 3 gives visible row 1 at topPos + 54.
                int rowY = topPos + LIST_FIRST_Y + row * LIST_ROW_H;
                BlueprintEnumerationResponsePayload.Entry entry = entries.get(i);

                // Hover uses the same 22 px tile as RowHit; non-hovered tiles get the body colour
                // with its alpha byte ANDed with 0x33, so they are faint.
                boolean hover = mouseX >= rowX && mouseX < rowX + rowW
                        && mouseY >= rowY && mouseY < rowY + LIST_ROW_H - 2;

                // Hover wash
                gfx.fill(rowX, rowY, rowX + rowW, rowY + LIST_ROW_H - 2,
                        hover ? theme.ruleColor() : (theme.bodyColor() & 0x33FFFFFF));
                gfx.outline(rowX, rowY, rowW, LIST_ROW_H - 2, theme.ruleColor());

                // Title row inside the tile
                Component title1 = formatTitle(entry.data());
                gfx.text(this.font, title1, rowX + 6, rowY + 4, theme.titleColor(), shadow);

                // Subtitle: dims · block count · source label
                Component sub = formatSubtitle(entry.data(), entry.sourceLabel());
                // The subtitle sits one line height plus 1 px below the title line.
                gfx.text(this.font, sub, rowX + 6, rowY + 4 + this.font.lineHeight + 1,
                        theme.mutedColor(), shadow);

                // The click target matches the drawn tile exactly.
                rowHits.add(new RowHit(rowX, rowY, rowW, LIST_ROW_H - 2, i));
            }

            // Scrollbar
            paintScrollbar(gfx, theme);
        }

        // Called last, so whatever the base screen draws lands over the panel.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void paintScrollbar(GuiGraphicsExtractor gfx, MenuTheme theme) {
        int total = entries.size();
        // No bar is drawn when every entry fits.
        if (total <= VISIBLE_ROWS) return;
        int trackX = leftPos + IMG_W - LIST_PAD_X - SCROLLBAR_X_FROM_RIGHT;
        int trackTop = topPos + LIST_FIRST_Y;
        // 5*24 - 2 = 118 px, matching the bottom of the last tile.
        int trackH = VISIBLE_ROWS * LIST_ROW_H - 2;
        gfx.fill(trackX, trackTop, trackX + SCROLLBAR_W, trackTop + trackH, theme.ruleColor());

        // Thumb is proportional to the visible share, e.g. 10 entries give 118*5/10 = 59 px, never
        // under 6; the long cast avoids overflow.
        int thumbH = Math.max(6, (int) ((long) trackH * VISIBLE_ROWS / total));
        int maxScroll = total - VISIBLE_ROWS;
        // Thumb travels the free track in proportion, e.g. maxScroll 5 at scrollIndex 5 gives
        // trackTop + 59, the bottom; the check guards the division.
        int thumbY = maxScroll <= 0 ? trackTop
                : trackTop + (int) ((long) (trackH - thumbH) * scrollIndex / maxScroll);
        gfx.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, theme.accentColor());
    }

    // ── Formatting ──────────────────────────────────────────────────────

    /**
     * Title row: the blueprint's metadata title if set and not blank,
     * else the localised "untitled" placeholder.
     */
    private static Component formatTitle(BlueprintData data) {
        // Blank titles count as missing and get the translated placeholder.
        return data.metadata().title()
                .filter(s -> !s.isBlank())
                .map(Component::literal)
                .orElseGet(() -> Component.translatable("sylenix.menu.blueprint_chooser.untitled"));
    }

    /**
     * Subtitle row: dims + block-count + the source label. For inventory
     * entries the source is "inventory"; otherwise the label is shown
     * without its "cabinet@" prefix.
     */
    private static Component formatSubtitle(BlueprintData data, String sourceLabel) {
        net.minecraft.core.BlockPos size = data.size();
        int blocks = data.blocks().size();
        Component sourceComp;
        // Any label other than exactly "inventory" is treated as a cabinet label.
        if (sourceLabel.equals("inventory")) {
            sourceComp = Component.translatable("sylenix.menu.blueprint_chooser.source.inventory");
        } else {
            // Strip the "cabinet@" prefix
            sourceComp = Component.translatable("sylenix.menu.blueprint_chooser.source.cabinet",
                    sourceLabel.substring("cabinet@".length()));
        }
        // Arguments fill the translation in order: x, y, z size, block count, then the source
        // component.
        return Component.translatable("sylenix.menu.blueprint_chooser.subtitle",
                size.getX(), size.getY(), size.getZ(), blocks, sourceComp);
    }
}
