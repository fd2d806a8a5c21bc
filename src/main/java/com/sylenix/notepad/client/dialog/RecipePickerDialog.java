/*
 * Lets the player pick one recipe summary, either by clicking its output icon in a scrollable grid
 * filtered by name or, in browse mode, by dropping a JEI stack onto a target square. Entries are
 * built once when the dialog is constructed, sorted by lowercased name, and narrowed into the
 * filtered list each time the search text changes. Each render call works out the layout from the
 * frame size and rebuilds the click rectangles that mouseClicked tests afterwards, so a click acts
 * on the most recently drawn frame. A drop that matches several cached recipes opens a candidate
 * overlay, and while it is open its own rectangle list handles clicks and Esc closes only the
 * overlay. Every selection path calls markClosed before passing the chosen summary to onSelect.
 */
package com.sylenix.notepad.client.dialog;

import com.sylenix.notepad.recipe.ClientRecipeCache;
import com.sylenix.notepad.recipe.NotepadRecipeSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Scrollable icon grid of recipe outputs, one tile per recipe, filtered by name as the
 * player types. Clicking an icon hands the recipe summary back via {@code onSelect} and
 * closes the dialog.
 *
 * <h3>Search modes</h3>
 * <ul>
 *   <li><b>{@link Mode#DEFAULT}</b> — the EditBox at the top filters by display name.</li>
 *   <li><b>{@link Mode#BROWSE_JEI}</b> — the icon grid hides; only a single drop target is
 *       shown. A JEI stack dropped onto the target is routed to
 *       {@link ClientRecipeCache#findByOutput}. If multiple cached recipes produce it, a
 *       sub-dialog listing those candidates appears for disambiguation.</li>
 * </ul>
 *
 * <h3>Layout</h3>
 * The default-mode icon grid hit-tests icons manually. Ten icons per row at 18px each = 180px,
 * centered inside a panel at most 212px wide.
 */
public final class RecipePickerDialog extends NotepadDialog {

    private static final int ICON_SIZE = 18;
    private static final int COLUMNS = 10;
    private static final int PAD = 6;

    private final Consumer<NotepadRecipeSummary> onSelect;
    /**
     * Fixed for the dialog's lifetime and sorted by lowercased display name; refilter copies from
     * it in that order, so filtered results keep the same order.
     */
    private final List<Entry> allEntries;
    /**
     * Holds the entries for the current filter, or all of them when the filter is empty; render
     * indexes it row by row and the status line shows its size.
     */
    private final List<Entry> filtered = new ArrayList<>();

    private EditBox search;
    private String filter = "";
    /**
     * Index of the first visible grid row. Scrolling can push it past the end, and render clamps
     * it again before drawing.
     */
    private int scrollRow = 0;

    // ----- Browse-by-JEI mode state -----

    private enum Mode { DEFAULT, BROWSE_JEI }

    private Mode mode = Mode.DEFAULT;
    /**
     * Only set while rendering in browse mode and cleared in default mode, so it describes the
     * last drawn frame.
     */
    private Rect2i jeiDropRect = null;
    private Component browseJeiStatus = null;     // last-attempt status, e.g. "no recipe matches X"

    /**
     * If non-null: the player dropped a JEI stack with multiple matching cached recipes.
     * Render a sub-list of these summaries for the user to disambiguate. Cleared by the
     * overlay's Cancel button or Esc.
     */
    private List<NotepadRecipeSummary> disambiguationCandidates = null;
    /** ItemStacks shown next to each disambiguation candidate (parallel list to candidates). */
    private List<ItemStack> disambiguationOutputs = null;

    /**
     * The lowercased name is worked out once here, so filtering on each keystroke is just a
     * substring test against it.
     */
    private record Entry(NotepadRecipeSummary recipe, ItemStack output, String displayName, String displayNameLower) { }

    /** Picker-local clickable rect. */
    private record Rect(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open bounds: a rect at x=10 with w=18 covers x from 10 through 27, so icons that
         * touch never both claim the shared edge.
         */
        boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /**
     * Rebuilt on every render in order: icons first, then the mode toggle, then Cancel;
     * mouseClicked runs the first rect that contains the point.
     */
    private final List<Rect> hitRects = new ArrayList<>();
    /**
     * A separate list so the grid and buttons under the overlay cannot be clicked while candidates
     * are shown.
     */
    private final List<Rect> disambHitRects = new ArrayList<>();

    public RecipePickerDialog(Consumer<NotepadRecipeSummary> onSelect) {
        this.onSelect = onSelect;
        this.allEntries = buildEntries();
        this.filtered.addAll(allEntries);
    }

    /**
     * Explicit-recipe-list variant: the dialog only shows the given recipes rather than
     * every recipe the cache knows.
     */
    public RecipePickerDialog(List<NotepadRecipeSummary> recipes, Consumer<NotepadRecipeSummary> onSelect) {
        this.onSelect = onSelect;
        this.allEntries = entriesFromRecipes(recipes);
        this.filtered.addAll(allEntries);
    }

    private static List<Entry> entriesFromRecipes(List<NotepadRecipeSummary> recipes) {
        // Recipes without an output are skipped. Sort by display name for stable scrolling.
        List<Entry> out = new ArrayList<>(recipes.size());
        for (NotepadRecipeSummary r : recipes) {
            ItemStack output = r.output();
            // An entry with an empty output would have no icon or name, so it never reaches the
            // grid or the filter.
            if (output.isEmpty()) continue;
            String name = output.getHoverName().getString();
            out.add(new Entry(r, output, name, name.toLowerCase(Locale.ROOT)));
        }
        // List.sort is stable, so recipes whose names are equal ignoring case keep the order the
        // input list gave them.
        out.sort((a, b) -> a.displayNameLower.compareTo(b.displayNameLower));
        return out;
    }

    private static List<Entry> buildEntries() {
        return entriesFromRecipes(ClientRecipeCache.getAll());
    }

    @Override
    public void onOpen(Consumer<AbstractWidget> mount) {
        this.search = new EditBox(Minecraft.getInstance().font, 0, 0, 100, 16,
                Component.translatable("sylenix.notepad.picker.search"));
        this.search.setMaxLength(64);
        // The responder fires on every edit, so filtering happens live as the player types.
        this.search.setResponder(this::onFilterChanged);
        // The box goes into the inherited widgets list before the super call that receives the
        // mount callback.
        widgets.add(this.search);
        super.onOpen(mount);
        this.search.setFocused(true);
    }

    @Override
    public AbstractWidget initialFocus() { return search; }

    private void onFilterChanged(String newFilter) {
        // Null becomes empty, and surrounding spaces and case are dropped: typing " Iron " gives
        // the filter "iron", which matches "Iron Ingot". Scrolling goes back to the top because
        // the old row may not exist in the new result.
        this.filter = newFilter == null ? "" : newFilter.trim().toLowerCase(Locale.ROOT);
        this.scrollRow = 0;
        refilter();
    }

    private void refilter() {
        filtered.clear();
        if (filter.isEmpty()) {
            filtered.addAll(allEntries);
        } else {
            for (Entry e : allEntries) {
                // Substring match anywhere in the name, so "ingot" matches both "Iron Ingot" and
                // "Gold Ingot".
                if (e.displayNameLower.contains(filter)) filtered.add(e);
            }
        }
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font,
                       int frameLeft, int frameTop, int frameW, int frameH,
                       int mouseX, int mouseY) {
        // Clicks are only tested against rects added in this pass; icons scrolled out of view get
        // no rect.
        hitRects.clear();
        Entry hovered = null;
        int hoverX = 0, hoverY = 0;

        // Picker panel — wider than other dialogs to fit a 10-col grid + scrollbar.
        int boxW = Math.min(frameW - 16, ICON_SIZE * COLUMNS + PAD * 2 + 20);
        int boxH = frameH - 16;
        int boxX = frameLeft + (frameW - boxW) / 2;
        int boxY = frameTop + (frameH - boxH) / 2;

        // Backdrop dim.
        g.fill(frameLeft, frameTop, frameLeft + frameW, frameTop + frameH, 0xB0000000);
        g.fill(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + boxH + 2, 0xFF140A04);
        g.fill       (boxX,     boxY,     boxX + boxW,     boxY + boxH,     0xFFF3E9D2);
        g.outline    (boxX,     boxY,     boxW,            boxH,            0xFFBFA672);

        Component title = Component.translatable("sylenix.notepad.picker.build.title");
        int titleW = font.width(title);
        g.text(font, title, boxX + (boxW - titleW) / 2, boxY + PAD, 0xFF1B1008, false);

        int searchY = boxY + PAD + font.lineHeight + 4;
        // The search box is moved and resized every frame so that it follows the panel when the
        // frame size changes.
        search.setX(boxX + PAD);
        search.setY(searchY);
        search.setWidth(boxW - PAD * 2);

        int gridTop = searchY + 20;
        int gridBot = boxY + boxH - PAD - 28;     // leave room for buttons
        int gridHeight = gridBot - gridTop;
        // At least one row is shown even when the grid area is shorter than an icon, so the loop
        // below still draws something.
        int visibleRows = Math.max(1, gridHeight / ICON_SIZE);
        // Ceiling division: 23 results give (23 + 9) / 10 = 3 rows, the last one partly filled.
        int totalRows = (filtered.size() + COLUMNS - 1) / COLUMNS;
        int maxScrollRow = Math.max(0, totalRows - visibleRows);
        // Pulls the scroll position back after the filter shrinks the results or the wheel has
        // overshot. Example: 12 total rows with 5 visible allow at most row 7.
        if (scrollRow > maxScrollRow) scrollRow = maxScrollRow;

        int gridUsableW = ICON_SIZE * COLUMNS;
        // Centres the 180px icon block: in a 212px panel it starts 16px in from the left edge.
        int gridOriginX = boxX + (boxW - gridUsableW) / 2;

        boolean browseJei = mode == Mode.BROWSE_JEI;
        if (browseJei) {
            // Drop target — centered square, well above the buttons row.
            int slotSize = 32;
            int slotX = boxX + (boxW - slotSize) / 2;
            // The square sits 8px above the vertical centre of the grid area, and the max keeps it
            // from rising above gridTop. A 100px area gives an offset of 34 - 8 = 26.
            int slotY = gridTop + Math.max(0, (gridHeight - slotSize) / 2 - 8);
            g.fill(slotX - 1, slotY - 1, slotX + slotSize + 1, slotY + slotSize + 1, 0xFFBFA672);
            g.fill(slotX,     slotY,     slotX + slotSize,     slotY + slotSize,     0xFFD8C394);
            g.outline(slotX, slotY, slotSize, slotSize, 0xFFD4C094);
            jeiDropRect = new Rect2i(slotX, slotY, slotSize, slotSize);
            Component prompt = Component.translatable("sylenix.notepad.dialog.recipe_picker.drop_target");
            int promptW = font.width(prompt);
            g.text(font, prompt, boxX + (boxW - promptW) / 2, slotY + slotSize + PAD, 0xFF7A6648, false);
            if (browseJeiStatus != null) {
                int statusW = font.width(browseJeiStatus);
                g.text(font, browseJeiStatus, boxX + (boxW - statusW) / 2, slotY + slotSize + PAD + font.lineHeight + 4, 0xFFA8281A, false);
            }
        } else {
            jeiDropRect = null;
        }

        // The !browseJei test in the condition means browse mode draws no icons and adds no icon
        // rects.
        for (int row = 0; row < visibleRows && !browseJei; row++) {
            int dataRow = scrollRow + row;
            int rowY = gridTop + row * ICON_SIZE;
            for (int col = 0; col < COLUMNS; col++) {
                int idx = dataRow * COLUMNS + col;
                // A short last row stops here instead of reading past the end of the list.
                if (idx >= filtered.size()) break;
                Entry e = filtered.get(idx);
                int iconX = gridOriginX + col * ICON_SIZE;
                int iconY = rowY;
                g.fill(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, 0xFFD8C394);
                g.outline(iconX, iconY, ICON_SIZE, ICON_SIZE, 0xFFD4C094);
                g.item(e.output, iconX + 1, iconY + 1);
                g.itemDecorations(font, e.output, iconX + 1, iconY + 1);
                if (mouseX >= iconX && mouseX < iconX + ICON_SIZE
                        && mouseY >= iconY && mouseY < iconY + ICON_SIZE) {
                    hovered = e; hoverX = iconX; hoverY = iconY;
                    g.setTooltipForNextFrame(font, e.output, mouseX, mouseY);
                }
                // The action calls markClosed first and then hands this entry's recipe to
                // onSelect.
                Entry captured = e;
                hitRects.add(new Rect(iconX, iconY, ICON_SIZE, ICON_SIZE,
                        () -> { markClosed(); onSelect.accept(captured.recipe); }));
            }
        }

        // Scrollbar hint when scrolling needed.
        if (maxScrollRow > 0 && !browseJei) {
            int trackX = gridOriginX + gridUsableW + 2;
            int trackW = 3;
            g.fill(trackX, gridTop, trackX + trackW, gridTop + gridHeight, 0xFFD4C094);
            // The thumb is as tall as the visible share of the track, but never under 6px. With a
            // 100px track, 5 visible rows and 12 total, it is 100*5/12 = 41px; the long math keeps
            // the product from overflowing.
            int thumbH = Math.max(6, (int) ((long) gridHeight * visibleRows / totalRows));
            // The thumb moves in proportion to the scroll position: at row 7 of 7 with a 41px
            // thumb it sits at gridTop + 59, flush with the bottom of the track. maxScrollRow is
            // positive inside this block, so the division is valid.
            int thumbY = gridTop + (int) ((long) (gridHeight - thumbH) * scrollRow / maxScrollRow);
            g.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFF8F4E18);
        }

        // Status line (only in default mode).
        if (!browseJei) {
            Component status = Component.translatable("sylenix.notepad.picker.results", filtered.size());
            g.text(font, status, boxX + PAD, boxY + boxH - 28, 0xFF7A6648, false);
        }

        // Mode-toggle button — label depends on the current mode. Bottom-left.
        Component toggleLabel = Component.translatable(browseJei
                ? "sylenix.notepad.dialog.recipe_picker.browse_jei.exit"
                : "sylenix.notepad.dialog.recipe_picker.browse_jei.enter");
        int toggleW = font.width(toggleLabel) + 12;
        int toggleH = font.lineHeight + 6;
        int toggleX = boxX + PAD;
        int toggleY = boxY + boxH - PAD - toggleH;
        g.fill(toggleX, toggleY, toggleX + toggleW, toggleY + toggleH, 0xFFD4BC82);
        g.outline(toggleX, toggleY, toggleW, toggleH, 0xFFBFA672);
        g.text(font, toggleLabel, toggleX + 6, toggleY + (toggleH - font.lineHeight) / 2 + 1, 0xFF3A2918, false);
        // The toggle rect is added after the icons in either mode, so it stays clickable in both.
        hitRects.add(new Rect(toggleX, toggleY, toggleW, toggleH, this::toggleMode));

        // Bottom Cancel button.
        Component cancel = Component.translatable("sylenix.notepad.dialog.cancel");
        int cancelW = font.width(cancel) + 12;
        int cancelH = font.lineHeight + 6;
        int cancelX = boxX + boxW - PAD - cancelW;
        int cancelY = boxY + boxH - PAD - cancelH;
        g.fill(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, 0xFFD4BC82);
        g.outline(cancelX, cancelY, cancelW, cancelH, 0xFFBFA672);
        g.text(font, cancel, cancelX + 6, cancelY + (cancelH - font.lineHeight) / 2 + 1, 0xFF3A2918, false);
        hitRects.add(new Rect(cancelX, cancelY, cancelW, cancelH, this::markClosed));

        // Disambiguation overlay — if the player dropped a JEI stack that matched multiple
        // cached recipes, render a small modal listing those candidates so the user can
        // pick. Lives on top of everything else.
        if (disambiguationCandidates != null) {
            // Drawn last so it covers the picker; its rects go to disambHitRects, which
            // mouseClicked prefers while candidates exist.
            renderDisambiguation(g, font, frameLeft, frameTop, frameW, frameH, mouseX, mouseY);
        }
    }

    private void renderDisambiguation(GuiGraphicsExtractor g, Font font,
                                      int frameLeft, int frameTop, int frameW, int frameH,
                                      int mouseX, int mouseY) {
        // Rows are rebuilt from the candidate lists on each frame, like the picker's own rects.
        disambHitRects.clear();

        int rows = disambiguationCandidates.size();
        int rowH = 22;
        int headerH = font.lineHeight + 8;
        int cancelH = font.lineHeight + 10;
        int panelW = 240;
        // The panel grows with the number of candidates and is not scrolled. With a 9px line
        // height and 3 candidates: 17 + 66 + 19 + 8 = 110px.
        int panelH = headerH + rows * rowH + cancelH + 8;
        int panelX = frameLeft + (frameW - panelW) / 2;
        int panelY = frameTop + (frameH - panelH) / 2;

        // Dim the parent picker behind us.
        g.fill(frameLeft, frameTop, frameLeft + frameW, frameTop + frameH, 0xC8000000);
        g.fill(panelX - 2, panelY - 2, panelX + panelW + 2, panelY + panelH + 2, 0xFF140A04);
        g.fill(panelX,     panelY,     panelX + panelW, panelY + panelH, 0xFFF3E9D2);
        g.outline(panelX, panelY, panelW, panelH, 0xFFBFA672);

        Component title = Component.translatable("sylenix.notepad.dialog.recipe_picker.disambiguate.title");
        int titleW = font.width(title);
        g.text(font, title, panelX + (panelW - titleW) / 2, panelY + 5, 0xFF1B1008, false);

        g.fill(panelX + 6, panelY + headerH - 1, panelX + panelW - 6, panelY + headerH, 0xFFD4C094);

        int rowsTop = panelY + headerH + 2;
        for (int i = 0; i < rows; i++) {
            NotepadRecipeSummary entry = disambiguationCandidates.get(i);
            // Reads the parallel list by the same index; acceptJeiPick fills both lists with the
            // same length.
            ItemStack output = disambiguationOutputs.get(i);
            int rowY = rowsTop + i * rowH;
            int rowX = panelX + 6;
            int rowRight = panelX + panelW - 6;

            // The hover area covers the full row width, so the highlight, the tooltip and the
            // click rect below use the same bounds.
            boolean hover = mouseX >= rowX && mouseX < rowRight
                    && mouseY >= rowY && mouseY < rowY + rowH;
            if (hover) g.fill(rowX, rowY, rowRight, rowY + rowH, 0xFFD8C394);
            g.fill(rowX, rowY + rowH - 1, rowRight, rowY + rowH, 0xFFD4C094);

            g.item(output, rowX + 2, rowY + 3);
            g.itemDecorations(font, output, rowX + 2, rowY + 3);

            Component name = output.getHoverName();
            g.text(font, name, rowX + 24, rowY + (rowH - font.lineHeight) / 2, 0xFF231510, false);

            if (hover) g.setTooltipForNextFrame(font, output, mouseX, mouseY);

            NotepadRecipeSummary captured = entry;
            disambHitRects.add(new Rect(rowX, rowY, rowRight - rowX, rowH, () -> {
                markClosed();
                onSelect.accept(captured);
            }));
        }

        Component cancel = Component.translatable("sylenix.notepad.dialog.recipe_picker.disambiguate.cancel");
        int cancelW = font.width(cancel) + 16;
        int cancelX = panelX + (panelW - cancelW) / 2;
        int cancelY = panelY + panelH - cancelH - 4;
        g.fill(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, 0xFFD4BC82);
        g.outline(cancelX, cancelY, cancelW, cancelH, 0xFFBFA672);
        g.text(font, cancel, cancelX + 8, cancelY + 5, 0xFF3A2918, false);
        // Cancel only closes the overlay; the picker stays open in browse mode.
        disambHitRects.add(new Rect(cancelX, cancelY, cancelW, cancelH, this::dismissDisambiguation));
    }

    private void dismissDisambiguation() {
        disambiguationCandidates = null;
        disambiguationOutputs = null;
    }

    private void toggleMode() {
        // Switching modes clears the old drop status so it does not show again the next time
        // browse mode is entered.
        mode = (mode == Mode.DEFAULT) ? Mode.BROWSE_JEI : Mode.DEFAULT;
        browseJeiStatus = null;
    }

    // ----- JEI drop target -----

    @Override
    public Optional<Rect2i> jeiDropTargetRect() {
        // An empty result means there is no drop target, both in default mode and in browse mode
        // before the first render has placed the square.
        if (mode != Mode.BROWSE_JEI || jeiDropRect == null) return Optional.empty();
        return Optional.of(jeiDropRect);
    }

    @Override
    public void acceptJeiPick(ItemStack stack) {
        // An empty dropped stack does nothing, and any earlier status message stays on screen.
        if (stack.isEmpty()) return;
        List<NotepadRecipeSummary> matches = ClientRecipeCache.findByOutput(stack);
        // No match keeps the dialog open and shows the item's name in the status line, so the
        // player can try another drop.
        if (matches.isEmpty()) {
            browseJeiStatus = Component.translatable(
                    "sylenix.notepad.dialog.recipe_picker.no_match", stack.getHoverName());
            return;
        }
        if (matches.size() == 1) {
            markClosed();
            onSelect.accept(matches.get(0));
            return;
        }
        // Multiple recipes produce this item — show a disambiguation sub-dialog. Resolve the
        // output ItemStack of each candidate so we can render an icon per row.
        List<ItemStack> outs = new ArrayList<>(matches.size());
        for (NotepadRecipeSummary e : matches) {
            ItemStack out = e.output();
            // A candidate with an empty output shows a copy of the dropped stack instead, so every
            // row still has an icon and a name.
            outs.add(out.isEmpty() ? stack.copy() : out);
        }
        disambiguationCandidates = matches;
        disambiguationOutputs = outs;
        browseJeiStatus = null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        // Only the left button (0) is handled; any other button returns false.
        if (event.button() != 0) return false;
        int mx = (int) event.x();
        int my = (int) event.y();

        // While the overlay is up, only its rows and its Cancel can act, and the picker's rects
        // are ignored.
        List<Rect> active = (disambiguationCandidates != null) ? disambHitRects : hitRects;
        for (Rect r : active) {
            if (r.contains(mx, my)) { r.action().run(); return true; }
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) {
            // Esc — if disambiguation is open, treat as "Cancel disambiguation"
            // rather than dismissing the whole picker.
            if (disambiguationCandidates != null) {
                dismissDisambiguation();
                return true;
            }
            markClosed();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY moves toward the top. The value is truncated to whole rows and
        // floored at 0; the upper limit is applied at the next render.
        scrollRow = Math.max(0, scrollRow - (int) scrollY);
        return true;
    }
}
