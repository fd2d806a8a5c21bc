package com.sylenix.client.menu.theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Presentation style for the menus' chrome. A theme owns how panels,
 * slot wells, gauges, rules and colours are PAINTED — never layout.
 * Text is rendered through {@link #titleColor()} / {@link #bodyColor()}
 * / {@link #mutedColor()}.
 *
 * Two implementations: {@link SylenixTheme} and {@link VanillaTheme};
 * {@link MenuThemes#current()} picks one from the config.
 */
public interface MenuTheme {

    /**
     * The panel body: outer rim and body fill. Corner brackets are drawn
     * separately by {@link #paintCornerBrackets}.
     */
    void paintPanel(GuiGraphicsExtractor gfx, int x, int y, int w, int h);

    /** Corner brackets. No-op by default. */
    default void paintCornerBrackets(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {}

    /** An item-slot well (16x16 interior at x, y, framed one pixel outside). */
    void paintSlotInset(GuiGraphicsExtractor gfx, int x, int y);

    /** Horizontal progress gauge. The theme draws the frame itself; callers pass a bare rect. */
    void paintHorizontalProgress(GuiGraphicsExtractor gfx, int x, int y, int w, int h, float progress);

    /**
     * Vertical gauge, fill rising from the bottom. Default is a uniform
     * accent fill.
     */
    default void paintVerticalProgress(GuiGraphicsExtractor gfx, int x, int y, int w, int h, float progress) {
        // Frame 1px outside the rect in bodyColor, trough in ruleColor, fill in accentColor.
        gfx.fill(x - 1, y - 1, x + w + 1, y + h + 1, bodyColor());
        gfx.fill(x, y, x + w, y + h, ruleColor());
        int filled = (int) Math.min(h, Math.max(0f, progress * h));
        if (filled <= 0) return;
        // The fill is anchored at the bottom. With h=20 and progress 0.25: filled 5, top at y+15.
        int fillTop = y + h - filled;
        gfx.fill(x, fillTop, x + w, y + h, accentColor());
    }

    /** Horizontal rule. */
    void paintRule(GuiGraphicsExtractor gfx, int x, int y, int w);

    int titleColor();
    int bodyColor();
    int mutedColor();
    int accentColor();
    int ruleColor();

    /** Whether text picks up a rendered drop shadow. */
    default boolean dropShadow() { return false; }
}
