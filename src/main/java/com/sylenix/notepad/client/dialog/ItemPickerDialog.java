/*
 * Shows a modal item chooser that hands the chosen Item to a callback, taken either from a
 * searchable ten-column icon grid or, in browse mode, from a stack dropped onto a slot. The
 * constructor builds the candidate list once from JeiCatalog.getAllItems and applies the optional
 * itemFilter; the search box's responder then narrows filtered by substring. render lays
 * everything out for the current frame, clamps scrollRow and rebuilds hitRects and jeiDropRect,
 * which mouseClicked and jeiDropTargetRect read afterwards. toggleMode flips between the grid and
 * the drop slot, and acceptJeiPick completes a drop. onOpen must run before render, since render
 * positions the search box that onOpen creates.
 */
package com.sylenix.notepad.client.dialog;

import com.sylenix.compat.jei.JeiCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Searchable item picker.
 *
 * <p>Two modes:
 * <ul>
 *   <li>{@link Mode#DEFAULT} — filterable grid + an "Browse JEI" toggle
 *       that switches to a drag-target slot.</li>
 *   <li>{@link Mode#BROWSE_JEI} — just an item slot. Drag a stack from
 *       the JEI item list onto the slot to select that item.</li>
 * </ul>
 */
public final class ItemPickerDialog extends NotepadDialog {

    /**
     * Edge of one grid cell in pixels; the item icon is drawn one pixel in from the cell corner.
     */
    private static final int ICON_SIZE = 18;
    /**
     * Cells per grid row, so the grid is 180 pixels wide. The page size, the scroll range and the
     * scrollbar all count rows of this many entries.
     */
    private static final int COLUMNS = 10;
    private static final int PAD = 6;

    private final String titleKey;
    private final Consumer<Item> onSelect;
    private final List<Entry> allEntries;
    /**
     * Entries of allEntries whose lowercase name contains filter, kept in sorted order.
     */
    private final List<Entry> filtered = new ArrayList<>();
    /**
     * Applied when the entry list is built and to JEI drops. Typing into the search box never reapplies it.
     */
    private final Predicate<Item> itemFilter;

    private EditBox search;
    private String filter = "";
    /**
     * First grid row drawn, counted in rows of COLUMNS entries, not in entries.
     */
    private int scrollRow = 0;

    private enum Mode { DEFAULT, BROWSE_JEI }
    /**
     * Only the toggle button changes this; switching keeps the filter and the scroll position.
     */
    private Mode mode = Mode.DEFAULT;

    /** Drop-zone in BROWSE_JEI mode, computed during {@link #render}.
     *  Null in DEFAULT mode. */
    private Rect2i jeiDropRect = null;

    /**
     * Click areas from the last render, in draw order: grid cells, then the mode toggle, then
     * Cancel.
     */
    private final List<Rect> hitRects = new ArrayList<>();

    private record Entry(Item item, ItemStack stack, String displayName, String displayNameLower) {}
    private record Rect(int x, int y, int w, int h, Runnable action) {
        boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    public ItemPickerDialog(String titleKey, Consumer<Item> onSelect) {
        // A null filter admits every non-empty stack from the catalog.
        this(titleKey, onSelect, null);
    }

    /**
     * @param itemFilter optional. If non-null, candidate items are
     *     restricted to those for which this predicate returns true.
     */
    public ItemPickerDialog(String titleKey, Consumer<Item> onSelect, Predicate<Item> itemFilter) {
        this.titleKey = titleKey;
        this.onSelect = onSelect;
        this.itemFilter = itemFilter;
        this.allEntries = buildEntries(itemFilter);
        filtered.addAll(allEntries);
    }

    private static List<Entry> buildEntries(Predicate<Item> itemFilter) {
        List<ItemStack> source = JeiCatalog.getAllItems();
        List<Entry> out = new ArrayList<>(source.size());
        for (ItemStack stack : source) {
            // Empty stacks are skipped. Stacks are not merged by item, so two catalog stacks of
            // the same item give two cells that both select that item.
            if (stack.isEmpty()) continue;
            Item item = stack.getItem();
            if (itemFilter != null && !itemFilter.test(item)) continue;
            // An item whose hover name throws a RuntimeException is left out, and the rest of the
            // list is still built.
            try {
                String name = stack.getHoverName().getString();
                out.add(new Entry(item, stack, name, name.toLowerCase(Locale.ROOT)));
            } catch (RuntimeException ignored) {
                // Skip items whose name fails to resolve.
            }
        }
        // Sorting on the lowercased name gives case-insensitive order; ties keep catalog order
        // because List.sort is stable.
        out.sort((a, b) -> a.displayNameLower.compareTo(b.displayNameLower));
        return out;
    }

    @Override
    public void onOpen(Consumer<net.minecraft.client.gui.components.AbstractWidget> mount) {
        search = new EditBox(Minecraft.getInstance().font, 0, 0, 100, 16,
                Component.translatable("sylenix.notepad.picker.search"));
        search.setMaxLength(64);
        search.setResponder(this::onFilterChanged);
        // The search box joins widgets before super.onOpen is called, so it is already in that
        // list when the inherited handling receives mount.
        widgets.add(search);
        super.onOpen(mount);
        search.setFocused(true);
    }

    @Override
    public net.minecraft.client.gui.components.AbstractWidget initialFocus() {
        return search;
    }

    private void onFilterChanged(String newFilter) {
        // Each edit trims and lowercases the text, so " Stone" and "stone" filter alike, and jumps
        // back to the first row before rebuilding filtered.
        filter = newFilter == null ? "" : newFilter.trim().toLowerCase(Locale.ROOT);
        scrollRow = 0;
        refilter();
    }

    private void refilter() {
        filtered.clear();
        if (filter.isEmpty()) {
            filtered.addAll(allEntries);
        } else {
            for (Entry e : allEntries) {
                if (e.displayNameLower.contains(filter)) filtered.add(e);
            }
        }
    }

    @Override
    public void render(GuiGraphicsExtractor gfx, Font font, int frameLeft, int frameTop,
                       int frameW, int frameH, int mouseX, int mouseY) {
        hitRects.clear();
        Entry hovered = null;
        int hoverX = 0, hoverY = 0;
        // A box at most 212 wide leaves 16 pixels on each side of the 180-pixel grid, room for the
        // 3-pixel scrollbar placed 2 pixels to its right. On smaller frames, 8 pixels stay free on
        // each side.
        int boxW = Math.min(frameW - 16, 212);
        int boxH = frameH - 16;
        int boxX = frameLeft + (frameW - boxW) / 2;
        int boxY = frameTop + (frameH - boxH) / 2;
        gfx.fill(frameLeft, frameTop, frameLeft + frameW, frameTop + frameH, 0xB0000000);
        gfx.fill(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + boxH + 2, 0xFF140A04);
        gfx.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFFF3E9D2);
        gfx.outline(boxX, boxY, boxW, boxH, 0xFFBFA672);

        Component title = Component.translatable(titleKey);
        int titleW = font.width(title);
        gfx.text(font, title, boxX + (boxW - titleW) / 2, boxY + PAD, 0xFF1B1008, false);

        int searchY = boxY + PAD + font.lineHeight + 4;
        search.setX(boxX + PAD);
        search.setY(searchY);
        search.setWidth(boxW - PAD * 2);

        int gridTop = searchY + 20;
        int gridBot = boxY + boxH - 34; // bottom row reserved for status + button
        int gridHeight = gridBot - gridTop;
        int visibleRows = Math.max(1, gridHeight / ICON_SIZE);
        // Ceiling division: 25 matches give (25 + 9) / 10 = 3 rows, the last one holding 5 icons.
        // With a 150-pixel grid, visibleRows is 8 and maxScrollRow is 0, so that list does not
        // scroll.
        int totalRows = (filtered.size() + COLUMNS - 1) / COLUMNS;
        int maxScrollRow = Math.max(0, totalRows - visibleRows);
        if (scrollRow > maxScrollRow) scrollRow = maxScrollRow;

        int gridX = boxX + PAD;
        // Grid width; the scrollbar sits just right of it.
        int gridUsableW = COLUMNS * ICON_SIZE;
        // Centres the grid in the box: with boxW = 212 it starts 16 pixels in from the left edge.
        int gridOriginX = boxX + (boxW - gridUsableW) / 2;

        boolean browseJei = mode == Mode.BROWSE_JEI;
        if (browseJei) {
            // Large drop-target slot in the grid area.
            int slotSize = 32;
            int slotX = boxX + (boxW - slotSize) / 2;
            // The slot sits 8 pixels above the vertical centre of the grid area but never above
            // gridTop. For a 150-pixel area it starts (150 - 32) / 2 - 8 = 51 pixels down. Its
            // rectangle is kept for jeiDropTargetRect.
            int slotY = gridTop + Math.max(0, (gridHeight - slotSize) / 2 - 8);
            gfx.fill(slotX - 1, slotY - 1, slotX + slotSize + 1, slotY + slotSize + 1, 0xFFBFA672);
            gfx.fill(slotX, slotY, slotX + slotSize, slotY + slotSize, 0xFFD8C394);
            gfx.outline(slotX, slotY, slotSize, slotSize, 0xFFD4C094);
            jeiDropRect = new Rect2i(slotX, slotY, slotSize, slotSize);
            Component prompt = Component.translatable("sylenix.notepad.picker.browse_jei.prompt");
            int promptW = font.width(prompt);
            gfx.text(font, prompt, boxX + (boxW - promptW) / 2, slotY + slotSize + 6, 0xFF7A6648, false);
        } else {
            // Cleared in grid mode. jeiDropTargetRect also checks the mode, so a rect left from
            // browse mode is never reported.
            jeiDropRect = null;
        }

        // In browse mode the loop body never runs, so no cell click areas exist and no hover is
        // tracked.
        for (int row = 0; row < visibleRows && !browseJei; row++) {
            int dataRow = scrollRow + row;
            int rowY = gridTop + row * ICON_SIZE;
            for (int col = 0; col < COLUMNS; col++) {
                int idx = dataRow * COLUMNS + col;
                // break ends only the current row; each later row stops at the same bound on its
                // first column.
                if (idx >= filtered.size()) break;
                Entry e = filtered.get(idx);
                int iconX = gridOriginX + col * ICON_SIZE;
                int iconY = rowY;
                gfx.fill(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, 0xFFD8C394);
                gfx.outline(iconX, iconY, ICON_SIZE, ICON_SIZE, 0xFFD4C094);
                gfx.item(e.stack, iconX + 1, iconY + 1);
                // Cells don't overlap, so at most one cell holds the pointer; its corner is kept
                // for placing the tooltip.
                if (mouseX >= iconX && mouseX < iconX + ICON_SIZE
                        && mouseY >= iconY && mouseY < iconY + ICON_SIZE) {
                    hovered = e;
                    hoverX = iconX;
                    hoverY = iconY;
                }
                final Item captured = e.item;
                hitRects.add(new Rect(iconX, iconY, ICON_SIZE, ICON_SIZE, () -> {
                    markClosed();
                    onSelect.accept(captured);
                }));
            }
        }

        // Scrollbar thumb on the right side of the grid.
        if (maxScrollRow > 0 && !browseJei) {
            int trackX = gridOriginX + gridUsableW + 2;
            int trackW = 3;
            gfx.fill(trackX, gridTop, trackX + trackW, gridTop + gridHeight, 0xFFD4C094);
            // The thumb height is the visible share of the track, at least 6 pixels: gridHeight
            // 150, visibleRows 8 and totalRows 20 give 60. Its offset scales scrollRow over
            // maxScrollRow; with maxScrollRow 12 and scrollRow 6 it starts (150 - 60) * 6 / 12 =
            // 45 pixels down. Products are taken in long before dividing, and the maxScrollRow > 0
            // test keeps both divisors positive.
            int thumbH = Math.max(6, (int) ((long) gridHeight * visibleRows / totalRows));
            int thumbY = gridTop + (int) ((long) (gridHeight - thumbH) * scrollRow / maxScrollRow);
            gfx.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFF8F4E18);
        }

        // Result count above the bottom buttons.
        if (!browseJei) {
            Component status = Component.translatable(
                    "sylenix.notepad.picker.results", filtered.size());
            // Places the count one text line plus 6 pixels above the button row; with a 9-pixel
            // line it sits 36 pixels above the box bottom.
            int statusY = boxY + boxH - PAD - (font.lineHeight + 6) - font.lineHeight - 6;
            gfx.text(font, status, boxX + PAD, statusY, 0xFF7A6648, false);
        }

        // Bottom row: "Browse JEI" toggle on the left, Cancel on the right.
        Component toggleLabel = Component.translatable(browseJei
                ? "sylenix.notepad.picker.browse_jei.exit"
                : "sylenix.notepad.picker.browse_jei.enter");
        int toggleW = font.width(toggleLabel) + 12;
        int toggleH = font.lineHeight + 6;
        int toggleX = boxX + PAD;
        int toggleY = boxY + boxH - PAD - toggleH;
        gfx.fill(toggleX, toggleY, toggleX + toggleW, toggleY + toggleH, 0xFFD4BC82);
        gfx.outline(toggleX, toggleY, toggleW, toggleH, 0xFFBFA672);
        gfx.text(font, toggleLabel, toggleX + 6, toggleY + 4, 0xFF3A2918, false);
        // The toggle exists in both modes, and clicking it switches modes for the next frame.
        hitRects.add(new Rect(toggleX, toggleY, toggleW, toggleH, this::toggleMode));

        Component cancel = Component.translatable("sylenix.notepad.dialog.cancel");
        int cancelW = font.width(cancel) + 12;
        int cancelH = font.lineHeight + 6;
        int cancelX = boxX + boxW - PAD - cancelW;
        int cancelY = boxY + boxH - PAD - cancelH;
        gfx.fill(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, 0xFFD4BC82);
        gfx.outline(cancelX, cancelY, cancelW, cancelH, 0xFFBFA672);
        gfx.text(font, cancel, cancelX + 6, cancelY + 4, 0xFF3A2918, false);
        hitRects.add(new Rect(cancelX, cancelY, cancelW, cancelH, this::markClosed));

        // Drawn last, so the tooltip lies over the grid and the buttons.
        if (hovered != null) {
            Identifier id = BuiltInRegistries.ITEM.getKey(hovered.item);
            Component nameLine = Component.literal(hovered.displayName);
            Component idLine = Component.literal(id.toString());
            int nameW = font.width(nameLine);
            int idW = font.width(idLine);
            int tipW = Math.max(nameW, idW) + 8;
            int tipH = font.lineHeight * 2 + 8;
            int tipX = hoverX + ICON_SIZE + 2;
            int tipY = hoverY;
            // The tooltip goes right of the cell unless it would come within 2 pixels of the
            // frame's right edge, and then it flips to the cell's left. It is also pulled up to
            // stay 2 pixels above the frame's bottom.
            if (tipX + tipW > frameLeft + frameW - 2) tipX = hoverX - tipW - 2;
            if (tipY + tipH > frameTop + frameH - 2) tipY = frameTop + frameH - 2 - tipH;
            gfx.fill(tipX - 1, tipY - 1, tipX + tipW + 1, tipY + tipH + 1, 0xFF140A04);
            gfx.fill(tipX, tipY, tipX + tipW, tipY + tipH, 0xFFF3E9D2);
            gfx.outline(tipX, tipY, tipW, tipH, 0xFFBFA672);
            gfx.text(font, nameLine, tipX + 4, tipY + 4, 0xFF1B1008, false);
            gfx.text(font, idLine, tipX + 4, tipY + 4 + font.lineHeight, 0xFF7A6648, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        // Only button 0 is handled. The first rect containing the point runs its action and
        // consumes the click.
        if (event.button() != 0) return false;
        int mx = (int) event.x(), my = (int) event.y();
        for (Rect r : hitRects) {
            if (r.contains(mx, my)) {
                r.action().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the dialog without calling onSelect; every other key is reported as
        // unhandled.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            markClosed();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY moves toward the top. The value is truncated to int, so 0.5 moves
        // nothing and -2.0 moves two rows down. render applies the upper bound on the next frame.
        scrollRow = Math.max(0, scrollRow - (int) scrollY);
        return true;
    }

    private void toggleMode() {
        // The new mode's layout, including jeiDropRect, takes effect at the next render.
        mode = mode == Mode.DEFAULT ? Mode.BROWSE_JEI : Mode.DEFAULT;
    }

    @Override
    public Optional<Rect2i> jeiDropTargetRect() {
        // The rect is returned only once a render in browse mode has set it; before that, and in
        // grid mode, the result is empty.
        if (mode == Mode.BROWSE_JEI && jeiDropRect != null) {
            return Optional.of(jeiDropRect);
        }
        return Optional.empty();
    }

    @Override
    public void acceptJeiPick(ItemStack stack) {
        // An empty stack, or one the item filter rejects, is ignored and leaves the dialog open.
        // Otherwise the dialog closes before the callback receives the item.
        if (stack.isEmpty()) return;
        if (itemFilter != null && !itemFilter.test(stack.getItem())) return;
        markClosed();
        // Only the item is passed on; the dropped stack's count and other data are not.
        onSelect.accept(stack.getItem());
    }
}
