/*
 * Draws a fixed-size reset button from fill and blit calls instead of a widget. The owner calls
 * setPosition, then render each frame, and passes clicks to mouseClicked, which reports to the
 * Host. Until setPosition is called, the button sits at 0,0.
 */
package com.sylenix.client.gui.sideconfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Labelled reset button with a reset glyph. */
public class SideConfigResetButton {

    public static final int WIDTH = 100;
    public static final int HEIGHT = 14;
    /** Reset glyph at 12×12, inside the button's 14-px height. */
    public static final int GLYPH_SIZE = 12;
    /**
     * Parsed once and shared by every instance.
     */
    private static final Identifier GLYPH = Identifier.parse("sylenix:textures/gui/sideconfig/reset.png");

    private final Host host;
    private int x;
    private int y;

    public SideConfigResetButton(Host host) {
        this.host = host;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void render(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY) {
        // Hover uses the exact drawn bounds, while mouseClicked accepts a wider area, so a click
        // up to 3px outside the highlight still counts.
        boolean hover = mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT;
        gfx.fill(x, y, x + WIDTH, y + HEIGHT, hover ? 0xFFE0CFA6 : 0xFFD8C394);
        int border = 0xFF6A4418;
        // The four 1px border strips are drawn over the fill, so the fill shows only inside them.
        gfx.fill(x, y, x + WIDTH, y + 1, border);
        gfx.fill(x, y + HEIGHT - 1, x + WIDTH, y + HEIGHT, border);
        gfx.fill(x, y, x + 1, y + HEIGHT, border);
        gfx.fill(x + WIDTH - 1, y, x + WIDTH, y + HEIGHT, border);
        // Placed at x+2, y+1, the 12px glyph leaves 1px above and below within the 14px height,
        // and the label at x+18 starts 4px after the glyph ends at x+14.
        gfx.blit(RenderPipelines.GUI_TEXTURED, GLYPH,
            x + 2, y + 1, 0.0F, 0.0F, GLYPH_SIZE, GLYPH_SIZE, GLYPH_SIZE, GLYPH_SIZE);
        gfx.text(font,
            Component.translatable("gui.sylenix.side_config.reset_button"),
            x + 18, y + 3, 0xFF231510, false);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0, the left button, triggers a reset.
        if (button != 0) return false;
        // The hit area extends 3px beyond the visible button.
        if (mouseX < x - 3 || mouseX >= x + WIDTH + 3) return false;
        if (mouseY < y - 3 || mouseY >= y + HEIGHT + 3) return false;
        // Any accepted click fires onResetClicked and returns true, so the caller can stop passing
        // the click on.
        host.onResetClicked();
        return true;
    }

    public interface Host {
        void onResetClicked();
    }
}
