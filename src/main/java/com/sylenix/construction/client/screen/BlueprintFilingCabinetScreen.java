/*
 * Shows the blueprints stored in a cabinet menu as a scrollable list of four rows, and lets the
 * player pick a row or rename, duplicate or delete it. rebuildVisibleSlots scans cabinet slots 0
 * to 63 and builds visibleSlots by applying the search text, the mine toggle and the block-count
 * band, then sorting by name, newest date or largest size. It runs again on every widget change,
 * pick and container tick. Each frame, extractRenderState paints the rows of visibleSlots from
 * scrollIndex and refills rowHits and iconHits, and mouseClicked reads those lists to turn a click
 * back into a cabinet slot.
 */
package com.sylenix.construction.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.client.BlueprintThumbnailCache;
import com.sylenix.construction.client.ClientBlueprintFilingCabinet;
import com.sylenix.construction.menu.BlueprintFilingCabinetMenu;
import com.sylenix.construction.network.CabinetRowActionPayload;
import com.sylenix.platform.data.PlatformDataComponents;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class BlueprintFilingCabinetScreen extends AbstractContainerScreen<BlueprintFilingCabinetMenu> {

    /**
     * Panel size in pixels, passed to the superclass as the image size; leftPos and topPos mark
     * its corner, and every offset below is measured from that corner.
     */
    private static final int IMG_W = 220;
    private static final int IMG_H = 248;

    /**
     * The sort button reuses SEARCH_X as its right margin and sits one pixel above SEARCH_Y, so
     * its left edge is at 220 - 44 - 8 = 168.
     */
    private static final int SEARCH_X = 8;
    private static final int SEARCH_Y = 24;
    private static final int SEARCH_H = 14;

    private static final int SORT_BTN_W = 44;
    private static final int SORT_BTN_H = 14;

    /**
     * Chips are CHIP_H tall, and each is as wide as its measured label plus CHIP_PAD_X plus 2.
     */
    private static final int CHIP_Y = 42;
    private static final int CHIP_H = 12;
    private static final int CHIP_PAD_X = 8;
    private static final int CHIP_GAP = 4;

    /**
     * First row's top; the list shows {@link #VISIBLE_ROWS} rows at a time.
     */
    private static final int LIST_FIRST_Y = 58;
    /**
     * Rows are spaced 22 px apart but painted 20 px tall (LIST_ROW_H - 2), which leaves a 2 px
     * gap; four rows span y 58 to 146, just above INV_LABEL_Y.
     */
    private static final int LIST_ROW_H = 22;
    private static final int VISIBLE_ROWS = 4;
    /**
     * Row width works out to 220 - 16 - 3 - 6 = 195 px, and the scrollbar track starts at 220 - 8
     * - 3 = 209.
     */
    private static final int LIST_PAD_X = 8;
    private static final int SCROLLBAR_W = 3;
    private static final int SCROLLBAR_PAD = 6;

    /**
     * Row metadata thumbnail.
     */
    private static final int ROW_THUMB_SIZE = 16;
    /**
     * The thumbnail block is 16 + 4 * 2 = 24 px wide.
     */
    private static final int ROW_THUMB_PAD = 4;
    /** Text starts to the right of the thumbnail. */
    private static final int ROW_THUMB_BLOCK_W = ROW_THUMB_SIZE + ROW_THUMB_PAD * 2;

    /**
     * Inventory label sits below the 4 visible rows.
     */
    private static final int INV_LABEL_Y = 150;

    /**
     * Quick-action icons inside each row (rename / duplicate / delete).
     * Each is a 16×16 icon anchored to the right side of the row.
     */
    private static final int ROW_ICON_SIZE = 16;
    /**
     * The icon block is 48 + 4 + 4 = 56 px; row text is clipped to end this far from the row's
     * right edge, even when the icons are not shown.
     */
    private static final int ROW_ICON_GAP = 2;
    private static final int ROW_ICON_PAD_RIGHT = 4;
    private static final int ROW_ICON_BLOCK_W = ROW_ICON_SIZE * 3 + ROW_ICON_GAP * 2 + ROW_ICON_PAD_RIGHT;
    /**
     * Each icon texture is drawn whole at 16 by 16 by paintRowIcon.
     */
    private static final Identifier ICON_RENAME = Identifier.fromNamespaceAndPath("sylenix",
            "textures/gui/icon/cabinet_row_rename.png");
    private static final Identifier ICON_DUPLICATE = Identifier.fromNamespaceAndPath("sylenix",
            "textures/gui/icon/cabinet_row_duplicate.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("sylenix",
            "textures/gui/icon/cabinet_row_delete.png");

    /**
     * The sort button cycles through these in declared order by ordinal, and each constant's
     * lowercased name is the suffix of its label key.
     */
    enum SortMode {
        NAME,
        DATE,
        SIZE
    }

    /**
     * Stored in each IconHit so that handleIcon knows which action a click belongs to.
     */
    enum RowIconKind {
        RENAME, DUPLICATE, DELETE
    }

    /**
     * Size filter so the operator can quickly find small / medium / large
     * blueprints. Thresholds use block count.
     */
    enum SizeFilter {
        /**
         * matchesSizeFilter sets the bands: SMALL is up to 100 blocks, MEDIUM is 101 to 1000, and
         * LARGE is above 1000; the chip cycles in this order.
         */
        ALL, SMALL, MEDIUM, LARGE
    }

    /**
     * These widgets are created in init; before that searchBox is null, and rebuildVisibleSlots
     * then treats the query as empty.
     */
    private EditBox searchBox;
    private Button sortButton;
    private Button mineChip;
    private Button sizeChip;
    /**
     * The labels in init are built from these fields, so recreated widgets show the current sort
     * and filter state.
     */
    private SortMode sortMode = SortMode.NAME;
    private boolean filterMine = false;
    private SizeFilter sizeFilter = SizeFilter.ALL;

    /**
     * Index into visibleSlots of the top painted row; clampScroll keeps it between 0 and size -
     * VISIBLE_ROWS.
     */
    private int scrollIndex = 0;

    /**
     * Ordered list of cabinet slot indices that match current search + sort.
     * Rebuilt on search-change, sort-change, and every container tick.
     */
    private List<Integer> visibleSlots = List.of();

    /**
     * Last frame's hit-test cache. One entry per rendered row. Used by
     * {@link #mouseClicked}
     * to convert clicks back into slot picks.
     */
    private record RowHit(int x, int y, int w, int h, int cabinetSlot) {
        /**
         * Half-open bounds: the right and bottom edges are excluded, so rectangles that touch
         * never both match a point.
         */
        boolean contains(int mx, int my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Per-row icon hit-zones — populated during render, consulted on click.
     */
    private record IconHit(int x, int y, int cabinetSlot, RowIconKind kind) {
        /**
         * The hit zone is a fixed ROW_ICON_SIZE square measured from the stored corner.
         */
        boolean contains(int mx, int my) {
            return mx >= x && mx < x + ROW_ICON_SIZE && my >= y && my < y + ROW_ICON_SIZE;
        }
    }

    /**
     * Both lists are cleared and refilled on each frame, so a click is tested against the geometry
     * of the last painted frame; icons are recorded only for the hovered row.
     */
    private final List<RowHit> rowHits = new ArrayList<>();
    private final List<IconHit> iconHits = new ArrayList<>();

    public BlueprintFilingCabinetScreen(BlueprintFilingCabinetMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        this.titleLabelY = -1000; // skip vanilla title; we paint our own small title above brackets
        // Moves the inventory label below the four list rows.
        this.inventoryLabelY = INV_LABEL_Y;
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, so every widget position below depends on it being
        // called first.
        super.init();

        // At 152 px wide the box spans x 8 to 160, which leaves an 8 px gap before the sort button
        // at 168.
        searchBox = new EditBox(this.font,
                this.leftPos + SEARCH_X,
                this.topPos + SEARCH_Y,
                152,
                SEARCH_H,
                Component.translatable("sylenix.menu.blueprint_filing_cabinet.search"));
        searchBox.setMaxLength(64);
        searchBox.setBordered(true);
        searchBox.setHint(Component.translatable("sylenix.menu.blueprint_filing_cabinet.search_hint"));
        // Every text change rebuilds the list at once, so filtering follows each keystroke.
        searchBox.setResponder(s -> rebuildVisibleSlots());
        this.addRenderableWidget(searchBox);

        sortButton = Button.builder(sortLabel(), b -> cycleSortMode())
                .bounds(this.leftPos + IMG_W - SORT_BTN_W - SEARCH_X, this.topPos + SEARCH_Y - 1, SORT_BTN_W, 16)
                .build();
        this.addRenderableWidget(sortButton);

        // Filter chip row: mine / size.
        int chipY = this.topPos + CHIP_Y;
        // The mine chip's width is measured from the mine_on label only and fixed here; toggling
        // later changes just the message.
        int mineW = this.font.width(Component.translatable(
                "sylenix.menu.blueprint_filing_cabinet.chip.mine_on")) + CHIP_PAD_X + 2;
        mineChip = Button.builder(mineLabel(), b -> toggleMine())
                .bounds(this.leftPos + SEARCH_X, chipY, mineW, CHIP_H)
                .build();
        this.addRenderableWidget(mineChip);

        // The size chip is sized to the widest of the four size labels so that no label is clipped
        // while cycling, and it is placed CHIP_GAP to the right of the mine chip.
        int sizeW = widestSizeLabel() + CHIP_PAD_X + 2;
        sizeChip = Button.builder(sizeLabel(), b -> cycleSizeFilter())
                .bounds(this.leftPos + SEARCH_X + mineW + CHIP_GAP, chipY, sizeW, CHIP_H)
                .build();
        this.addRenderableWidget(sizeChip);

        // Built only after searchBox exists, so the first pass reads its (empty) text.
        rebuildVisibleSlots();
    }

    private Component mineLabel() {
        return Component.translatable(filterMine
                ? "sylenix.menu.blueprint_filing_cabinet.chip.mine_on"
                : "sylenix.menu.blueprint_filing_cabinet.chip.mine");
    }

    private Component sizeLabel() {
        return Component.translatable("sylenix.menu.blueprint_filing_cabinet.chip.size."
                + sizeFilter.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Measures each SizeFilter label and returns the largest width.
     */
    private int widestSizeLabel() {
        int max = 0;
        for (SizeFilter s : SizeFilter.values()) {
            int w = this.font.width(Component.translatable(
                    "sylenix.menu.blueprint_filing_cabinet.chip.size." + s.name().toLowerCase(Locale.ROOT)));
            if (w > max)
                max = w;
        }
        return max;
    }

    private void toggleMine() {
        filterMine = !filterMine;
        // The label is updated before the rebuild so the chip and the list always reflect the same
        // state.
        mineChip.setMessage(mineLabel());
        rebuildVisibleSlots();
    }

    private void cycleSizeFilter() {
        // Modulo wraps the last constant back to the first, so LARGE is followed by ALL.
        sizeFilter = SizeFilter.values()[(sizeFilter.ordinal() + 1) % SizeFilter.values().length];
        sizeChip.setMessage(sizeLabel());
        rebuildVisibleSlots();
    }

    private Component sortLabel() {
        return Component.translatable("sylenix.menu.blueprint_filing_cabinet.sort."
                + sortMode.name().toLowerCase(Locale.ROOT));
    }

    private void cycleSortMode() {
        sortMode = SortMode.values()[(sortMode.ordinal() + 1) % SortMode.values().length];
        sortButton.setMessage(sortLabel());
        rebuildVisibleSlots();
    }

    /**
     * Rebuilds visibleSlots from the menu's current slots and the active filters, then clamps
     * scrollIndex because the list may have shrunk.
     */
    private void rebuildVisibleSlots() {
        // Matching is a case-insensitive substring test against the title or the description; an
        // empty query keeps every blueprint. Locale.ROOT keeps case mapping independent of the
        // user's locale.
        String query = searchBox == null ? "" : searchBox.getValue().toLowerCase(Locale.ROOT);
        UUID localUuid = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID()
                : null;

        List<Integer> result = new ArrayList<>();
        // Scans a fixed 64 cabinet slots; a slot whose stack has no blueprint data component is
        // skipped.
        for (int i = 0; i < 64; i++) {
            ItemStack stack = this.menu.cabinetSlotItem(i);
            BlueprintData d = stack.get(PlatformDataComponents.BLUEPRINT_DATA.get());
            if (d == null)
                continue;
            String name = d.metadata().title().orElse("").toLowerCase(Locale.ROOT);
            String desc = d.metadata().description().orElse("").toLowerCase(Locale.ROOT);
            if (!query.isEmpty() && !name.contains(query) && !desc.contains(query))
                continue;
            // With the mine toggle on, a blueprint is kept only if its author equals the local
            // player's UUID, so author-less blueprints drop out; with no local player, the toggle
            // filters nothing.
            if (filterMine && localUuid != null && !d.metadata().author().map(localUuid::equals).orElse(false))
                continue;
            if (!matchesSizeFilter(d))
                continue;
            result.add(i);
        }
        // NAME sorts ascending by lowercased title, with a missing title treated as "". DATE puts
        // the newest first, and a missing date counts as 0, so undated entries sort last. SIZE
        // puts the largest block count first. List.sort is stable, so ties keep slot order; for
        // example, two untitled blueprints in slots 3 and 7 stay 3, 7.
        Comparator<Integer> cmp = switch (sortMode) {
            case NAME -> Comparator.comparing((Integer i) -> {
                BlueprintData d = blueprintAt(i);
                return d == null ? "" : d.metadata().title().orElse("").toLowerCase(Locale.ROOT);
            });
            case DATE -> Comparator
                    .<Integer, Long>comparing(i -> {
                        BlueprintData d = blueprintAt(i);
                        return d == null ? 0L : d.metadata().createdAtEpochMillis().orElse(0L);
                    })
                    .reversed();
            case SIZE -> Comparator
                    .<Integer, Integer>comparing(i -> {
                        BlueprintData d = blueprintAt(i);
                        return d == null ? 0 : d.blocks().size();
                    })
                    .reversed();
        };
        result.sort(cmp);
        visibleSlots = result;
        clampScroll();
    }

    /**
     * Reads the slot fresh from the menu, so it can return null if the slot changed after
     * visibleSlots was built; every caller checks for that.
     */
    private BlueprintData blueprintAt(int cabinetSlot) {
        return this.menu.cabinetSlotItem(cabinetSlot).get(PlatformDataComponents.BLUEPRINT_DATA.get());
    }

    /**
     * Example: 100 blocks counts as SMALL, 101 as MEDIUM and 1001 as LARGE.
     */
    private boolean matchesSizeFilter(BlueprintData d) {
        int n = d.blocks().size();
        return switch (sizeFilter) {
            case ALL -> true;
            case SMALL -> n <= 100;
            case MEDIUM -> n > 100 && n <= 1000;
            case LARGE -> n > 1000;
        };
    }

    /**
     * With 10 results max is 6, so scrollIndex stays in 0..6; with 3 results max is 0.
     */
    private void clampScroll() {
        int max = Math.max(0, visibleSlots.size() - VISIBLE_ROWS);
        if (scrollIndex < 0)
            scrollIndex = 0;
        if (scrollIndex > max)
            scrollIndex = max;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolls only when there are more than four rows, moving one row per event whatever the
        // magnitude; a positive scrollY moves toward the top. It returns true only when the index
        // actually changed.
        if (scrollY != 0 && visibleSlots.size() > VISIBLE_ROWS) {
            int prev = scrollIndex;
            scrollIndex += scrollY > 0 ? -1 : 1;
            clampScroll();
            return scrollIndex != prev;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; other buttons, and clicks that hit nothing, fall
        // through to super.
        if (event.button() == 0) {
            // Truncates the double coordinates to match the integer hit rectangles.
            int mx = (int) event.x();
            int my = (int) event.y();
            // Icon clicks fire before row clicks because the icon sits
            // inside the row bounds and we want the action, not the pick.
            for (IconHit icon : iconHits) {
                if (icon.contains(mx, my)) {
                    handleIcon(icon.cabinetSlot(), icon.kind());
                    return true;
                }
            }
            for (RowHit hit : rowHits) {
                if (hit.contains(mx, my)) {
                    pick(hit.cabinetSlot());
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Sends the cabinet slot index as the container button id through the game mode, and the menu
     * decides what that click does; the list is rebuilt at once and again on the next tick.
     */
    private void pick(int cabinetSlot) {
        if (minecraft == null || minecraft.gameMode == null)
            return;
        minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, cabinetSlot);
        rebuildVisibleSlots();
    }

    /**
     * Per-row action dispatch. Rename + Delete open separate screens
     * (rename for the new text; delete asks for confirmation).
     * Duplicate sends its packet inline.
     */
    private void handleIcon(int cabinetSlot, RowIconKind kind) {
        // Re-reads the slot and does nothing if it no longer holds a blueprint.
        BlueprintData data = blueprintAt(cabinetSlot);
        if (data == null)
            return;
        switch (kind) {
            case RENAME -> {
                if (minecraft == null)
                    return;
                // The rename screen receives the block position and slot that identify the target,
                // the current title and description, and this screen.
                minecraft.setScreen(new BlueprintRenameScreen(
                        this.menu.blockPos(),
                        cabinetSlot,
                        data.metadata().title().orElse(""),
                        data.metadata().description().orElse(""),
                        this));
            }
            // Duplicate needs no further input, so both optional payload fields are left empty.
            case DUPLICATE -> sendToServer(new CabinetRowActionPayload(
                    this.menu.blockPos(),
                    cabinetSlot,
                    CabinetRowActionPayload.Action.DUPLICATE,
                    Optional.empty(),
                    Optional.empty()));
            case DELETE -> {
                if (minecraft == null)
                    return;
                // The confirm screen is given the display title, so an untitled blueprint shows
                // the translated untitled text.
                minecraft.setScreen(new BlueprintDeleteConfirmScreen(
                        this.menu.blockPos(),
                        cabinetSlot,
                        displayTitle(data),
                        this));
            }
        }
    }

    /**
     * If there is no connection, the payload is silently not sent.
     */
    private static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(payload));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // A focused search box gets keys first. While it can take input, only Escape reaches the
        // container screen's own key handling.
        if (searchBox != null && searchBox.isFocused()) {
            // Any other key is swallowed while the box can take input, so typed text never reaches
            // the container's key handling; Escape still falls through to super.
            if (searchBox.keyPressed(event))
                return true;
            if (!event.isEscape() && searchBox.canConsumeInput())
                return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void containerTick() {
        // The rebuild runs every tick so that slot changes from the server appear in the list, and
        // scrollIndex is re-clamped when entries disappear.
        super.containerTick();
        rebuildVisibleSlots();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Every color and the shadow flag come from the active MenuTheme.
        MenuTheme theme = MenuThemes.current();
        // Paint order is panel, title, list, then super, and tooltips last; the hit lists are
        // cleared before the rows are painted.
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, this.leftPos, this.topPos, IMG_W, IMG_H);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, IMG_W, IMG_H);

        // Header title, centered.
        Component title = Component.translatable("sylenix.menu.blueprint_filing_cabinet.title");
        int titleW = this.font.width(title);
        gfx.text(this.font, title,
                this.leftPos + (IMG_W - titleW) / 2,
                this.topPos + 10,
                theme.titleColor(),
                shadow);

        // Separator below the title.
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + 22, IMG_W - 16);

        // Rebuild row hit-cache fresh for this frame — widget coordinates move when
        // the window resizes, so the cache must never carry stale rows from a
        // previous frame.
        rowHits.clear();
        iconHits.clear();

        if (visibleSlots.isEmpty()) {
            // Empty state: the text + hint are stacked as two centered lines.
            Component empty = Component.translatable("sylenix.menu.blueprint_filing_cabinet.empty");
            Component hint = Component.translatable("sylenix.menu.blueprint_filing_cabinet.empty_hint");
            // Center the two-line block on the list area (88 px tall starting at
            // LIST_FIRST_Y).
            int lh = this.font.lineHeight;
            // Two lines plus a 4 px gap; with a 9 px line height that is 22 px, centred in the 88
            // px list area at an offset of (88 - 22) / 2 = 33.
            int blockH = lh * 2 + 4;
            int firstY = this.topPos + LIST_FIRST_Y + ((VISIBLE_ROWS * LIST_ROW_H) - blockH) / 2;
            gfx.text(this.font, empty,
                    this.leftPos + (IMG_W - this.font.width(empty)) / 2,
                    firstY, theme.titleColor(), shadow);
            gfx.text(this.font, hint,
                    this.leftPos + (IMG_W - this.font.width(hint)) / 2,
                    firstY + lh + 4, theme.mutedColor(), shadow);
        } else {
            int rowX = this.leftPos + LIST_PAD_X;
            int rowW = IMG_W - LIST_PAD_X * 2 - SCROLLBAR_W - SCROLLBAR_PAD; // leave room for the scrollbar
            // Example: with 6 results and scrollIndex 2, entries 2 to 5 are painted in rows 0 to
            // 3.
            int end = Math.min(visibleSlots.size(), scrollIndex + VISIBLE_ROWS);
            for (int viewIdx = scrollIndex; viewIdx < end; viewIdx++) {
                int row = viewIdx - scrollIndex;
                int rowY = this.topPos + LIST_FIRST_Y + row * LIST_ROW_H;
                int slotIdx = visibleSlots.get(viewIdx);
                BlueprintData data = blueprintAt(slotIdx);
                // A slot emptied since the last rebuild leaves its row position blank and records
                // no hit.
                if (data == null)
                    continue;

                // The hover height excludes the 2 px gap, matching the RowHit recorded below.
                boolean hover = mouseX >= rowX && mouseX < rowX + rowW
                        && mouseY >= rowY && mouseY < rowY + LIST_ROW_H - 2;
                // Row background: faint body-color fill; hover lifts to rule color.
                gfx.fill(rowX, rowY, rowX + rowW, rowY + LIST_ROW_H - 2,
                        hover ? theme.ruleColor() : (theme.bodyColor() & 0x33FFFFFF));
                // Thin outline so individual rows read as separate drawers.
                gfx.outline(rowX, rowY, rowW, LIST_ROW_H - 2, theme.ruleColor());

                // Paint the metadata thumbnail at the row's left.
                int thumbX = rowX + ROW_THUMB_PAD;
                int thumbY = rowY + 2;
                paintThumbnail(gfx, theme, thumbX, thumbY, data);

                // Text starts after the thumbnail block.
                int textX = rowX + ROW_THUMB_BLOCK_W;
                // Text may use 195 - 24 - 56 = 115 px before the icon block.
                int textMaxX = rowX + rowW - ROW_ICON_BLOCK_W;
                Component nameLine = Component.literal(clampToWidth(displayTitle(data), textMaxX - textX));
                gfx.text(this.font, nameLine, textX, rowY + 3, theme.titleColor(), shadow);
                Component metaLine = Component.literal(clampToWidth(displayMeta(data), textMaxX - textX));
                // The meta line sits one line height plus 1 px below the name line.
                gfx.text(this.font, metaLine, textX, rowY + 3 + this.font.lineHeight + 1, theme.mutedColor(), shadow);

                // The row hit is recorded even when icons are drawn over it; mouseClicked tests
                // icons first.
                rowHits.add(new RowHit(rowX, rowY, rowW, LIST_ROW_H - 2, slotIdx));
                // Paint 3 quick-action icons anchored to the right inside the hovered row.
                if (hover) {
                    // Icons are painted, and their hits recorded, only for the row under the mouse
                    // in this frame.
                    paintRowIcons(gfx, theme, rowX, rowY, rowW, slotIdx, mouseX, mouseY);
                }
            }
            paintScrollbar(gfx, theme);
        }

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

        // Tooltip — hover a row, show full metadata (title + dimensions + date + author
        // + description). Icon hover tooltips are set separately by paintRowIcon.
        boolean overIcon = false;
        for (IconHit icon : iconHits) {
            if (icon.contains(mouseX, mouseY)) {
                overIcon = true;
                break;
            }
        }
        if (!overIcon) {
            for (RowHit hit : rowHits) {
                if (hit.contains(mouseX, mouseY)) {
                    BlueprintData data = blueprintAt(hit.cabinetSlot());
                    if (data != null)
                        drawTooltip(gfx, data, mouseX, mouseY);
                    break;
                }
            }
        }
    }

    /**
     * Paint a 16×16 thumbnail of the blueprint at the row's thumbnail position,
     * read from {@link BlueprintThumbnailCache}.
     */
    private void paintThumbnail(GuiGraphicsExtractor gfx, MenuTheme theme, int x, int y, BlueprintData data) {
        // Single-pixel border so the thumbnail reads as a panel
        // without altering the grid pixels themselves.
        gfx.fill(x - 1, y - 1, x + ROW_THUMB_SIZE + 1, y + ROW_THUMB_SIZE + 1, theme.ruleColor());
        // Theme-aware backing fill so a transparent grid pixel inside doesn't
        // bleed the screen background.
        gfx.fill(x, y, x + ROW_THUMB_SIZE, y + ROW_THUMB_SIZE, theme.bodyColor() & 0x33FFFFFF);

        // The grid is read as 16 by 16 ARGB values indexed gz * 16 + gx, and each pixel is drawn
        // as a one-pixel fill, so up to 256 fills per row.
        int[] grid = BlueprintThumbnailCache.thumbnailFor(data);
        int g = 16;
        for (int gz = 0; gz < g; gz++) {
            for (int gx = 0; gx < g; gx++) {
                int rgb = grid[gz * g + gx];
                // A pixel with zero alpha is skipped, leaving the backing fill visible.
                if ((rgb & 0xFF000000) == 0)
                    continue; // transparent — backing fill shows through
                int px = x + gx;
                int py = y + gz;
                gfx.fill(px, py, px + 1, py + 1, rgb);
            }
        }
    }

    /**
     * Paint three quick-action icons inside a hovered row. Hovering an icon
     * highlights its background and shows its tooltip key. Click is handled by
     * {@link #mouseClicked}
     * via {@link #iconHits}.
     */
    private void paintRowIcons(GuiGraphicsExtractor gfx, MenuTheme theme, int rowX, int rowY, int rowW, int slotIdx,
            int mouseX, int mouseY) {
        // With rowW 195, iconBlockRight is rowX + 191, and the icons start at rowX + 139, 157 and
        // 175.
        int iconY = rowY + 2;
        int iconBlockRight = rowX + rowW - ROW_ICON_PAD_RIGHT;
        int xRename = iconBlockRight - (ROW_ICON_SIZE * 3 + ROW_ICON_GAP * 2);
        int xDuplicate = xRename + ROW_ICON_SIZE + ROW_ICON_GAP;
        int xDelete = xDuplicate + ROW_ICON_SIZE + ROW_ICON_GAP;

        paintRowIcon(gfx, theme, ICON_RENAME, xRename, iconY, slotIdx, RowIconKind.RENAME,
                mouseX, mouseY, "sylenix.menu.blueprint_filing_cabinet.action.rename");
        paintRowIcon(gfx, theme, ICON_DUPLICATE, xDuplicate, iconY, slotIdx, RowIconKind.DUPLICATE,
                mouseX, mouseY, "sylenix.menu.blueprint_filing_cabinet.action.duplicate");
        paintRowIcon(gfx, theme, ICON_DELETE, xDelete, iconY, slotIdx, RowIconKind.DELETE,
                mouseX, mouseY, "sylenix.menu.blueprint_filing_cabinet.action.delete");
    }

    private void paintRowIcon(GuiGraphicsExtractor gfx, MenuTheme theme, Identifier icon,
            int x, int y, int slotIdx, RowIconKind kind, int mouseX, int mouseY, String tooltipKey) {
        // The same half-open test as IconHit.contains, so the highlight and the click always
        // agree.
        boolean hoverIcon = mouseX >= x && mouseX < x + ROW_ICON_SIZE && mouseY >= y && mouseY < y + ROW_ICON_SIZE;
        if (hoverIcon) {
            // Backdrop so the clickable area reads as live.
            gfx.fill(x - 1, y - 1, x + ROW_ICON_SIZE + 1, y + ROW_ICON_SIZE + 1, theme.ruleColor());
        }
        // UV 0,0 with a texture size equal to the drawn size draws the whole texture once.
        gfx.blit(RenderPipelines.GUI_TEXTURED,
                icon, x, y,
                0f, 0f,
                ROW_ICON_SIZE, ROW_ICON_SIZE,
                ROW_ICON_SIZE, ROW_ICON_SIZE);
        // A hit is registered on every paint, whether or not the icon is hovered.
        iconHits.add(new IconHit(x, y, slotIdx, kind));
        if (hoverIcon) {
            gfx.setTooltipForNextFrame(this.font,
                    List.of(Component.translatable(tooltipKey).getVisualOrderText()), mouseX, mouseY);
        }
    }

    /**
     * Drops one character at a time from the end until the prefix plus the ellipsis fits; if
     * nothing fits, only the ellipsis is returned.
     */
    private String clampToWidth(String raw, int maxPx) {
        if (this.font.width(raw) <= maxPx)
            return raw;
        String suffix = "…";
        int suffixW = this.font.width(suffix);
        int len = raw.length();
        while (len > 0 && this.font.width(raw.substring(0, len)) + suffixW > maxPx)
            len--;
        return raw.substring(0, len) + suffix;
    }

    /**
     * 3px theme-aware scrollbar — track ruleColor + thumb accentColor.
     */
    private void paintScrollbar(GuiGraphicsExtractor gfx, MenuTheme theme) {
        int total = visibleSlots.size();
        if (total <= VISIBLE_ROWS)
            return;
        int trackX = this.leftPos + IMG_W - LIST_PAD_X - SCROLLBAR_W;
        int trackTop = this.topPos + LIST_FIRST_Y;
        int trackH = VISIBLE_ROWS * LIST_ROW_H - 2;
        gfx.fill(trackX, trackTop, trackX + SCROLLBAR_W, trackTop + trackH, theme.ruleColor());
        // The thumb is proportional to the visible share, with a 6 px minimum. Example: 8 results
        // gives trackH 86, thumbH 86 * 4 / 8 = 43 and maxScroll 4; at scrollIndex 2 the thumb sits
        // (86 - 43) * 2 / 4 = 21 px down. The long casts keep the products from overflowing.
        int thumbH = Math.max(6, (int) ((long) trackH * VISIBLE_ROWS / total));
        int maxScroll = total - VISIBLE_ROWS;
        int thumbY = maxScroll <= 0
                ? trackTop
                : trackTop + (int) ((long) (trackH - thumbH) * scrollIndex / maxScroll);
        gfx.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, theme.accentColor());
    }

    private void drawTooltip(GuiGraphicsExtractor gfx, BlueprintData data, int mouseX, int mouseY) {
        // Lines in order: title, dimensions with block count, then the date, author and non-blank
        // description, each only when present.
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Component.literal(displayTitle(data)).getVisualOrderText());
        lines.add(Component.translatable("sylenix.menu.blueprint_filing_cabinet.tooltip.dimensions",
                data.size().getX(), data.size().getY(), data.size().getZ(), data.blocks().size()).getVisualOrderText());
        data.metadata().createdAtEpochMillis().ifPresent(ms -> lines
                .add(Component
                        .translatable("sylenix.menu.blueprint_filing_cabinet.tooltip.recorded", formatDate(ms))
                        .getVisualOrderText()));
        data.metadata().author().ifPresent(uuid -> {
            // Prefer the known player name; fall back to the truncated UUID.
            String display = ClientBlueprintFilingCabinet.nameFor(uuid)
                    .orElseGet(() -> uuid.toString().substring(0, 8));
            lines.add(Component.translatable("sylenix.menu.blueprint_filing_cabinet.tooltip.author", display)
                    .getVisualOrderText());
        });
        data.metadata().description().filter(s -> !s.isBlank())
                .ifPresent(desc -> lines.add(Component.literal(desc).getVisualOrderText()));
        gfx.setTooltipForNextFrame(this.font, lines, mouseX, mouseY);
    }

    /**
     * A missing or blank title is replaced by the translated untitled text.
     */
    private static String displayTitle(BlueprintData data) {
        return data.metadata().title().filter(s -> !s.isBlank())
                .orElseGet(() -> Minecraft.getInstance() == null
                        ? "Untitled"
                        : Component.translatable("sylenix.menu.blueprint_filing_cabinet.untitled").getString());
    }

    /**
     * Untranslated summary, for example "5×3×7 • 120 blocks".
     */
    private static String displayMeta(BlueprintData data) {
        return data.size().getX() + "×" + data.size().getY() + "×" + data.size().getZ()
                + " • " + data.blocks().size() + " blocks";
    }

    /**
     * Converts in the system default time zone and formats as ISO yyyy-MM-dd.
     */
    private static String formatDate(long epochMillis) {
        LocalDate date = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault())
                .toLocalDate();
        return date.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
