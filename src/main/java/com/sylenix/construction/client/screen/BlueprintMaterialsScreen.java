/*
 * Reads the block tally from the stack's blueprint data component once, in the constructor, and
 * shows it as icon, name and count rows inside a fixed 200 by 180 frame. init recentres the frame.
 * extractRenderState draws the frame and title, then either an empty message or the visible rows
 * plus a scroll gutter. mouseScrolled moves the shared scroll index, which both renderRows and
 * renderScrollGutter read to choose the visible slice and place the thumb.
 */
package com.sylenix.construction.client.screen;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Read-only materials listing for a blueprint stack. No server interaction — the data is
 * already in the ItemStack's BlueprintData component, so this is purely client-side rendering.
 *
 * <p>Layout: a single column of (icon, block name, count) rows, scrollable with the mouse
 * wheel if the blueprint needs more rows than fit in the frame.
 */
public final class BlueprintMaterialsScreen extends Screen {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 180;
    private static final int PAD_X = 10;
    private static final int TITLE_Y = 12;
    private static final int RULE_Y = 26;
    private static final int LIST_TOP_OFFSET = 36;
    /**
     * The list area is VISIBLE_ROWS * ROW_HEIGHT = 126 pixels tall. Starting at LIST_TOP_OFFSET
     * 36, it ends at 162, inside the 180-pixel frame.
     */
    private static final int VISIBLE_ROWS = 7;
    private static final int ROW_HEIGHT = 18;
    private static final int ICON_SIZE = 16;
    private static final int SCROLL_GUTTER_W = 4;

    private final ItemStack stack;
    /**
     * Built once in the constructor in the tally map's iteration order; the component is not read
     * again while the screen is open.
     */
    private final List<Map.Entry<BlockState, Integer>> rows;
    private int frameLeft;
    private int frameTop;

    /**
     * Index of the first visible row. mouseScrolled keeps it within 0 to rows.size() -
     * VISIBLE_ROWS.
     */
    private int scroll = 0;

    public BlueprintMaterialsScreen(ItemStack stack) {
        super(Component.translatable("sylenix.menu.blueprint_materials.title"));
        this.stack = stack;
        // A stack without the component falls back to BlueprintData.EMPTY, so construction still
        // produces a row list.
        BlueprintData data = stack.getOrDefault(PlatformDataComponents.BLUEPRINT_DATA.get(), BlueprintData.EMPTY);
        this.rows = new ArrayList<>(data.tally().entrySet());
    }

    @Override
    protected void init() {
        super.init();
        // Recompute on every init so the frame stays centred after a resize.
        this.frameLeft = (this.width - WIDTH) / 2;
        this.frameTop = (this.height - HEIGHT) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Dark border, pane fill and outline; title centred at the top of the frame.
        gfx.fill(frameLeft - 2, frameTop - 2,
                frameLeft + WIDTH + 2, frameTop + HEIGHT + 2,
                0xFF140A04);
        gfx.fill(frameLeft, frameTop,
                frameLeft + WIDTH, frameTop + HEIGHT,
                0xFFF3E9D2);
        gfx.outline(frameLeft, frameTop, WIDTH, HEIGHT, 0xFFBFA672);

        Component title = this.getTitle();
        int titleW = font.width(title);
        gfx.text(font, title, frameLeft + (WIDTH - titleW) / 2,
                frameTop + TITLE_Y, 0xFF1B1008, false);

        // Rule below title
        gfx.fill(frameLeft + PAD_X, frameTop + RULE_Y,
                frameLeft + WIDTH - PAD_X, frameTop + RULE_Y + 1,
                0xFFD4C094);

        // The empty message sits one row below the list top, roughly where the first rows would
        // be.
        if (rows.isEmpty()) {
            Component empty = Component.translatable("sylenix.menu.blueprint_materials.empty");
            int emptyW = font.width(empty);
            gfx.text(font, empty,
                    frameLeft + (WIDTH - emptyW) / 2,
                    frameTop + LIST_TOP_OFFSET + ROW_HEIGHT,
                    0xFF7A6648, false);
        } else {
            renderRows(gfx);
            renderScrollGutter(gfx);
        }

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderRows(GuiGraphicsExtractor gfx) {
        // 200 - 20 - 4 - 2 = 174 pixels, which leaves the scroll gutter plus a 2-pixel gap on the
        // right.
        int rowW = WIDTH - PAD_X * 2 - SCROLL_GUTTER_W - 2;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int rowIdx = scroll + i;
            // Stops early when fewer than VISIBLE_ROWS entries remain after the scroll offset.
            if (rowIdx >= rows.size()) break;
            int rowY = frameTop + LIST_TOP_OFFSET + i * ROW_HEIGHT;
            Map.Entry<BlockState, Integer> row = rows.get(rowIdx);

            // Subtle alternating background to make rows scannable.
            if ((rowIdx & 1) == 1) {
                // Striping keys on the absolute rowIdx, so stripes stay with their entries when
                // scrolling. The fill stops 2 pixels short of the row height to leave a gap
                // between rows.
                gfx.fill(frameLeft + PAD_X, rowY,
                        frameLeft + PAD_X + rowW, rowY + ROW_HEIGHT - 2,
                        0xFFD8C394);
            }

            // Block as item icon — item(ItemStack, x, y) renders the 16x16 item form.
            ItemStack iconStack = new ItemStack(row.getKey().getBlock());
            // The 16-pixel icon is inset 1 pixel inside the 18-pixel row.
            gfx.item(iconStack, frameLeft + PAD_X + 1, rowY + 1);

            // Block name
            Component name = row.getKey().getBlock().getName();
            // Vertically centred: with a 9-pixel line height, the text sits (18 - 9) / 2 = 4
            // pixels below the row top.
            gfx.text(font, name,
                    frameLeft + PAD_X + ICON_SIZE + 4, rowY + (ROW_HEIGHT - font.lineHeight) / 2,
                    0xFF231510, false);

            // Count right-aligned
            String countStr = "× " + row.getValue();
            int countW = font.width(countStr);
            // The right edge is 2 pixels inside the row width, so "× 64" ends at the same x
            // whatever its width.
            gfx.text(font, Component.literal(countStr),
                    frameLeft + PAD_X + rowW - countW - 2, rowY + (ROW_HEIGHT - font.lineHeight) / 2,
                    0xFFB96A28, false);
        }
    }

    private void renderScrollGutter(GuiGraphicsExtractor gfx) {
        // No gutter is drawn when every row already fits.
        if (rows.size() <= VISIBLE_ROWS) return;
        int gutterX = frameLeft + WIDTH - PAD_X - SCROLL_GUTTER_W;
        int gutterY = frameTop + LIST_TOP_OFFSET;
        int gutterH = VISIBLE_ROWS * ROW_HEIGHT;
        gfx.fill(gutterX, gutterY, gutterX + SCROLL_GUTTER_W, gutterY + gutterH, 0xFFD4C094);
        float thumbFrac = (float) VISIBLE_ROWS / rows.size();
        // Thumb length is proportional to the visible share of the list, with an 8-pixel floor.
        // Example: 20 rows gives 126 * 0.35 = 44 pixels; 200 rows would give 4, which is raised to
        // 8.
        int thumbH = Math.max(8, (int) (gutterH * thumbFrac));
        // Ranges from 0 to 1. Example: 20 rows at scroll 13 gives 13 / 13 = 1, so the thumb sits
        // at gutterY + (126 - 44) = gutterY + 82.
        float scrollFrac = (float) scroll / Math.max(1, rows.size() - VISIBLE_ROWS);
        int thumbY = gutterY + (int) ((gutterH - thumbH) * scrollFrac);
        gfx.fill(gutterX, thumbY, gutterX + SCROLL_GUTTER_W, thumbY + thumbH, 0xFFB96A28);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returning false when nothing overflows leaves the scroll event unhandled.
        if (rows.size() <= VISIBLE_ROWS) return false;
        int maxScroll = rows.size() - VISIBLE_ROWS;
        // A positive scrollY moves toward the top. The clamp runs on doubles before the cast
        // truncates: scroll 3 with scrollY 0.5 gives 2.5, then 2.
        scroll = (int) Math.max(0, Math.min(maxScroll, scroll - scrollY));
        return true;
    }

    /**
     * Returning false keeps the game running behind the screen in singleplayer.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
