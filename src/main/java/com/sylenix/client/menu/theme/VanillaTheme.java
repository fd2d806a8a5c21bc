package com.sylenix.client.menu.theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Plain vanilla-style 3D containers: light top-left edges, dark
 * bottom-right edges, grey interiors and very little decoration.
 */
public final class VanillaTheme implements MenuTheme {

    public static final VanillaTheme INSTANCE = new VanillaTheme();

    // Classic inventory tile.
    private static final int PANEL_BG        = 0xFFC6C6C6;
    private static final int PANEL_HI        = 0xFFFFFFFF;
    private static final int PANEL_LO        = 0xFF555555;
    private static final int PANEL_OUTLINE   = 0xFF2A2A2A;

    // Slot well.
    private static final int SLOT_BG         = 0xFF8B8B8B;
    private static final int SLOT_HI         = 0xFF373737;
    private static final int SLOT_LO         = 0xFFFFFFFF;

    // Separators and progress.
    private static final int RULE_COLOR      = 0xFF555555;
    private static final int RULE_HI         = 0xFFFFFFFF;
    private static final int PROGRESS_TROUGH = 0xFF373737;
    private static final int PROGRESS_FILL   = 0xFFB96A28;
    private static final int PROGRESS_FILL_LO = 0xFF8A4E1C;

    private static final int TITLE_COLOR     = 0xFF404040;
    private static final int BODY_COLOR      = 0xFF404040;
    private static final int MUTED_COLOR     = 0xFF707070;

    private VanillaTheme() {}

    @Override
    public void paintPanel(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        // Unlike SylenixTheme, this panel reaches only 1px outside the given rect.
        gfx.fill(x - 1, y - 1, x + w + 1, y + h + 1, PANEL_OUTLINE);
        gfx.fill(x, y, x + w, y + h, PANEL_BG);

        gfx.fill(x, y, x + w, y + 2, PANEL_HI);
        gfx.fill(x, y, x + 2, y + h, PANEL_HI);

        // The dark bevel is drawn after the light one, so it wins where they overlap before the
        // corners are reset.
        gfx.fill(x, y + h - 2, x + w, y + h, PANEL_LO);
        gfx.fill(x + w - 2, y, x + w, y + h, PANEL_LO);

        // Neutral corners where the light and dark bevels meet.
        gfx.fill(x + w - 2, y, x + w, y + 2, PANEL_BG);
        gfx.fill(x, y + h - 2, x + 2, y + h, PANEL_BG);
    }

    @Override
    public void paintSlotInset(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x - 1, y - 1, x + 17, y + 17, SLOT_HI);
        gfx.fill(x, y, x + 16, y + 16, SLOT_BG);
        // A single light pixel at the bottom-right corner of the 1px frame.
        gfx.fill(x + 16, y + 16, x + 17, y + 17, SLOT_LO);
    }

    @Override
    public void paintHorizontalProgress(GuiGraphicsExtractor gfx, int x, int y, int w, int h, float progress) {
        gfx.fill(x - 1, y - 1, x + w + 1, y + h + 1, PANEL_LO);
        gfx.fill(x, y, x + w, y + h, PROGRESS_TROUGH);

        // Nothing is filled for zero or negative progress. The trough alone shows.
        if (progress <= 0f) return;

        int filled = (int) Math.min(w, Math.max(0f, progress * w));
        if (filled <= 0) return;

        gfx.fill(x, y, x + filled, y + h, PROGRESS_FILL);

        // Darker bottom line on the fill.
        if (h > 2) {
            gfx.fill(x, y + h - 1, x + filled, y + h, PROGRESS_FILL_LO);
        }
    }

    @Override
    public void paintRule(GuiGraphicsExtractor gfx, int x, int y, int w) {
        // This rule is 2px tall, while SylenixTheme's is 1px, so spacing around it must allow
        // for the second pixel.
        gfx.fill(x, y, x + w, y + 1, RULE_COLOR);
        gfx.fill(x, y + 1, x + w, y + 2, RULE_HI);
    }

    @Override
    public int titleColor() { return TITLE_COLOR; }

    @Override
    public int bodyColor() { return BODY_COLOR; }

    @Override
    public int mutedColor() { return MUTED_COLOR; }

    /**
     * The default vertical gauge therefore fills with the same colour as the horizontal progress
     * bar.
     */
    @Override
    public int accentColor() { return PROGRESS_FILL; }

    @Override
    public int ruleColor() { return RULE_COLOR; }
}
