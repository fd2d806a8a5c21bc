/*
 * Shows a read-only list of the stamps stored on an item stack, inside a fixed 240×200 panel
 * centered on screen. The constructor reads the stamp list once from the stack's passport data
 * component, or from PassportData.EMPTY when the stack has none. init positions the panel, and
 * each frame draws the frame, a title with the stamp count, the list (or an empty message) and a
 * close hint. The mouse wheel changes a pixel scroll offset that renderList subtracts from row
 * positions, clamped so the list never scrolls past its last row, and the game keeps running while
 * the screen is open.
 */
package com.sylenix.correspondence.passport.client;

import com.sylenix.correspondence.passport.PassportData;
import com.sylenix.correspondence.passport.StampId;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class PassportScreen extends Screen {
    private static final int WIDTH = 240;
    private static final int HEIGHT = 200;
    private static final int LIST_TOP_OFFSET = 28;
    private static final int LIST_BOTTOM_OFFSET = 24;
    private static final int ROW_H = 18;
    private static final int ROW_PAD_X = 8;

    private final List<StampId> stamps;
    private int frameLeft;
    private int frameTop;
    private int scroll = 0;

    public PassportScreen(ItemStack stack) {
        super(Component.translatable("sylenix.passport.title"));
        // The list is read only here; rendering and scrolling never consult the stack again.
        PassportData data = stack.getOrDefault(PlatformDataComponents.PASSPORT_DATA.get(), PassportData.EMPTY);
        this.stamps = data.stamps();
    }

    @Override
    protected void init() {
        super.init();
        // Re-run on every resize; e.g. a 480-wide screen gives frameLeft (480 - 240) / 2 = 120,
        // while a screen narrower than 240 gives a negative value and the panel overhangs both
        // edges.
        this.frameLeft = (this.width - WIDTH) / 2;
        this.frameTop = (this.height - HEIGHT) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Outer frame + inner paper
        gfx.fill(frameLeft - 2, frameTop - 2, frameLeft + WIDTH + 2, frameTop + HEIGHT + 2, 0xFF_14_0A_04);
        gfx.fill(frameLeft, frameTop, frameLeft + WIDTH, frameTop + HEIGHT, 0xFF_F3_E9_D2);
        gfx.outline(frameLeft, frameTop, WIDTH, HEIGHT, 0xFF_BF_A6_72);

        // Title
        Component titleC = Component.translatable("sylenix.passport.title_with_count", stamps.size());
        int titleW = font.width(titleC);
        // Centered by subtracting the measured text width; titles wider than 240 start left of the
        // panel.
        gfx.text(font, titleC, frameLeft + (WIDTH - titleW) / 2, frameTop + 8, 0xFF_1B_10_08, false);

        // Divider under the title.
        gfx.fill(frameLeft + 10, frameTop + 8 + font.lineHeight + 4, frameLeft + WIDTH - 10, frameTop + 8 + font.lineHeight + 5, 0xFF_D4_C0_94);

        // Stamp list.
        renderList(gfx);

        // Bottom close hint.
        Component hint = Component.translatable("sylenix.passport.close_hint");
        int hintW = font.width(hint);
        // Sits 4px above the panel's bottom edge, inside the 24px strip that the list area leaves
        // free.
        gfx.text(font, hint, frameLeft + (WIDTH - hintW) / 2, frameTop + HEIGHT - 4 - font.lineHeight,
                0xFF_7A_66_48, false);

        // Called after the panel is drawn so anything the base Screen renders lands on top of it.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderList(GuiGraphicsExtractor gfx) {
        int listLeft = frameLeft + 8;
        int listRight = frameLeft + WIDTH - 8;
        int listTop = frameTop + LIST_TOP_OFFSET;
        // The list area runs from 28 to 176 px below the panel top, 148 px tall, so about eight
        // 18px rows fit at once.
        int listBottom = frameTop + HEIGHT - LIST_BOTTOM_OFFSET;

        if (stamps.isEmpty()) {
            Component empty = Component.translatable("sylenix.passport.empty");
            int w = font.width(empty);
            // Vertically centers the message within the list area instead of the whole panel.
            gfx.text(font, empty, frameLeft + (WIDTH - w) / 2, listTop + (listBottom - listTop) / 2 - font.lineHeight / 2,
                    0xFF_7A_66_48, false);
            return;
        }

        // Clipping keeps rows that are only partly inside the list area from spilling over the
        // title or the hint.
        gfx.enableScissor(listLeft, listTop, listRight, listBottom);
        // scroll is in pixels, so raising it moves every row up by the same amount.
        int y = listTop - scroll;

        for (int i = 0; i < stamps.size(); i++) {
            // Rows wholly above or below the area are skipped, but y still advances so later rows
            // keep their positions; rows touching an edge are drawn and clipped.
            if (y + ROW_H < listTop || y > listBottom) { y += ROW_H; continue; }
            renderRow(gfx, stamps.get(i), i, listLeft, y, (listRight - listLeft));
            y += ROW_H;
        }
        gfx.disableScissor();
    }

    private void renderRow(GuiGraphicsExtractor gfx, StampId stamp, int index, int left, int top, int width) {
        // Odd-indexed rows get a shaded band, giving alternating stripes.
        if ((index & 1) == 1) gfx.fill(left, top, left + width, top + ROW_H, 0xFF_D8_C3_94);
        // Bullet
        gfx.text(font, Component.literal("•"), left + 2, top + (ROW_H - font.lineHeight) / 2 + 1,
                0xFF_8F_4E_18, false);
        // Stamp display name (resolved client-side from the lang key).
        Component display = Component.translatable(stamp.displayKey());
        // The name sits near the row top; the coordinates go on a second line below it.
        gfx.text(font, display, left + 12, top + 3, 0xFF_23_15_10, false);
        // Coordinate sub-line, right-aligned.
        BlockPos c = stamp.coord();
        Component coordC = Component.literal(c.getX() + ", " + c.getY() + ", " + c.getZ());
        int coordW = font.width(coordC);
        // Right-aligned with a 2px margin by subtracting the measured text width from the row's
        // right edge.
        gfx.text(font, coordC, left + width - coordW - 2, top + font.lineHeight + 2,
                0xFF_7A_66_48, false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // ROW_H * 2 / 3 is integer math, giving 12, so one notch (scrollY = 1) yields -12 and
        // scrolls up; negating makes wheel-down increase scroll. Fractions truncate, so scrollY =
        // 0.05 gives 0 and moves nothing.
        int delta = (int) (-scrollY * (ROW_H * 2 / 3));
        int listH = (HEIGHT - LIST_TOP_OFFSET - LIST_BOTTOM_OFFSET);
        int contentH = stamps.size() * ROW_H;
        // E.g. 10 stamps give 180 px of content minus 148 px visible, a maximum of 32; with eight
        // or fewer stamps max is 0 and scrolling stays at the top.
        int max = Math.max(0, contentH - listH);
        // Returns true regardless of where the pointer is, so the wheel event is always consumed
        // here.
        this.scroll = Math.max(0, Math.min(max, this.scroll + delta));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape closes the screen directly; every other key goes to the base handler.
        if (keyCode == 256) { // GLFW_KEY_ESCAPE
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }
}
