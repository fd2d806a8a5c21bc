/*
 * Shows a modal list of entity types outside the MISC category, sorted by lowercase display name
 * and narrowed by a search box, and hands the clicked type to a callback. The constructor builds
 * the full list once, and the search box's responder rewrites filter and filtered on each edit.
 * render lays out the box for the current frame size, clamps scrollRow and rebuilds hitRects,
 * which mouseClicked then tests, so clicks act only on what the last frame drew. onOpen must run
 * before render, since render positions the search box that onOpen creates.
 */
package com.sylenix.notepad.client.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import org.lwjgl.glfw.GLFW;

/**
 * Searchable entity-type picker. Lists every registered {@link EntityType}
 * whose category isn't {@link MobCategory#MISC}.
 *
 * <p>Click a row to fire the {@link Consumer} and close the dialog.
 */
public final class EntityPickerDialog extends NotepadDialog {

    /**
     * Height in pixels of one list row; render divides the list height by it to get the number of
     * visible rows.
     */
    private static final int ROW_H = 14;
    private static final int PAD = 6;

    private final String titleKey;
    private final Consumer<EntityType<?>> onSelect;
    private final List<Entry> allEntries;
    /**
     * Entries of allEntries whose lowercase name contains filter, in the same sorted order; it
     * starts as every entry and is rebuilt by refilter.
     */
    private final List<Entry> filtered = new ArrayList<>();

    private EditBox search;
    private String filter = "";
    /**
     * Index of the first entry drawn. mouseScrolled only keeps it at or above zero, and render
     * pulls it down to the last full page, so between a scroll and the next frame it can sit past
     * the end.
     */
    private int scrollRow = 0;
    /**
     * Click areas recorded by the most recent render, in draw order: list rows first, then Cancel.
     */
    private final List<Rect> hitRects = new ArrayList<>();

    private record Entry(EntityType<?> type, String displayName, String displayNameLower) {}
    private record Rect(int x, int y, int w, int h, Runnable action) {
        boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    public EntityPickerDialog(String titleKey, Consumer<EntityType<?>> onSelect) {
        this.titleKey = titleKey;
        this.onSelect = onSelect;
        this.allEntries = buildEntries();
        filtered.addAll(allEntries);
    }

    private static List<Entry> buildEntries() {
        List<Entry> out = new ArrayList<>();
        for (Holder.Reference<EntityType<?>> ref : BuiltInRegistries.ENTITY_TYPE.listElements().toList()) {
            EntityType<?> type = ref.value();
            if (type.getCategory() == MobCategory.MISC) continue;
            try {
                String name = type.getDescription().getString();
                out.add(new Entry(type, name, name.toLowerCase(Locale.ROOT)));
            } catch (RuntimeException ignored) {
                // Skip entity types whose description fails to resolve.
            }
        }
        // String.compareTo orders by UTF-16 code unit, and List.sort is stable, so names that
        // differ only in case keep registry order.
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
        // Trimming and lowercasing make the match ignore case and surrounding spaces: typing "
        // Zom " gives "zom", which matches any name containing it, such as "Zombie". Scrolling
        // resets to the top because the old offset may point past the shorter result list.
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
        // The box is at most 200 wide, with an 8-pixel margin on each side when the frame is
        // narrower. Example: a 300x240 frame gives boxW = min(284, 200) = 200 and boxH = 224,
        // centred 50 pixels in and 8 down.
        int boxW = Math.min(frameW - 16, 200);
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

        int listTop = searchY + 20;
        int listBot = boxY + boxH - 34; // leave room for result count + button
        int listHeight = listBot - listTop;
        // With a 9-pixel font line, the list starts 39 pixels below the box top and ends 34 above
        // its bottom; for boxH = 224 that is 151 pixels, or 10 rows. At least one row is kept even
        // in a tiny box. With 25 matches, maxScrollRow = 15, so the last page shows entries 15 to
        // 24.
        int visibleRows = Math.max(1, listHeight / ROW_H);
        int totalRows = filtered.size();
        int maxScrollRow = Math.max(0, totalRows - visibleRows);
        if (scrollRow > maxScrollRow) scrollRow = maxScrollRow;

        gfx.enableScissor(boxX + PAD, listTop, boxX + boxW - PAD, listBot);
        for (int row = 0; row < visibleRows; row++) {
            int idx = scrollRow + row;
            if (idx >= filtered.size()) break;
            Entry e = filtered.get(idx);
            int rowY = listTop + row * ROW_H;
            // Striping depends on the entry index, not the screen row, so an entry keeps its shade
            // while the list scrolls.
            if ((idx & 1) == 1) gfx.fill(boxX + PAD, rowY, boxX + boxW - PAD, rowY + ROW_H, 0xFFD8C394);
            gfx.text(font, Component.literal(e.displayName),
                    boxX + PAD + 4, rowY + 3, 0xFF231510, false);
            // Each row captures its own type. The action closes the dialog first and then passes
            // the type to onSelect.
            final EntityType<?> captured = e.type;
            hitRects.add(new Rect(boxX + PAD, rowY, boxW - PAD * 2, ROW_H, () -> {
                markClosed();
                onSelect.accept(captured);
            }));
        }
        gfx.disableScissor();

        Component status = Component.translatable("sylenix.notepad.picker.results", filtered.size());
        gfx.text(font, status, boxX + PAD, boxY + boxH - 28, 0xFF7A6648, false);

        Component cancel = Component.translatable("sylenix.notepad.dialog.cancel");
        int cancelW = font.width(cancel) + 12;
        int cancelH = font.lineHeight + 6;
        int cancelX = boxX + boxW - PAD - cancelW;
        int cancelY = boxY + boxH - PAD - cancelH;
        gfx.fill(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, 0xFFD4BC82);
        gfx.outline(cancelX, cancelY, cancelW, cancelH, 0xFFBFA672);
        gfx.text(font, cancel, cancelX + 6, cancelY + 4, 0xFF3A2918, false);
        hitRects.add(new Rect(cancelX, cancelY, cancelW, cancelH, this::markClosed));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        // Only button 0 is handled, and other buttons are reported as unhandled. The first rect
        // containing the point wins, and returning true marks the click as consumed.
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
        // A positive scrollY moves toward the top. The value is truncated to int, so 1.0 moves one
        // row up, -2.0 moves two rows down and 0.5 moves none. The upper bound is applied at the
        // next render, and the scroll is always reported as consumed.
        scrollRow = Math.max(0, scrollRow - (int) scrollY);
        return true;
    }
}
