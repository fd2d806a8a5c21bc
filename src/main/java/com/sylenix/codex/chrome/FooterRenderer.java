package com.sylenix.codex.chrome;

import com.sylenix.quest.client.ClientResearchPoints;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Draws the page footer: thin rule + breadcrumb (left) + page number (right)
 * + optional research-points badge.
 */
public final class FooterRenderer {

    public static final int FOOTER_HEIGHT = 14;

    private static final int PAD_X = 10;
    private static final int BADGE_GAP = 16;

    private FooterRenderer() { }

    /**
     * Draw the footer at the bottom of the book's paper area.
     *
     * @param b              book bounds; the footer sits at the bottom of the paper area
     * @param crumbs         breadcrumb path, joined with " › " separators
     * @param scrollPct      clamped to 0-99 — used as the "fol." page number
     */
    public static void draw(GuiGraphicsExtractor gfx, Font font,
                            BookFrameRenderer.Bounds b,
                            List<String> crumbs, int scrollPct) {
        final int ruleColor  = 0xFFD4C094;
        final int textMuted  = 0xFF7A6648;
        final int brassAged  = 0xFF231510;

        int x = b.paperX();
        // The footer takes the bottom FOOTER_HEIGHT pixels of the paper. Page content must end
        // above this y.
        int y = b.paperY() + b.paperH() - FOOTER_HEIGHT;
        int w = b.paperW();

        gfx.fill(x, y, x + w, y + 1, ruleColor);

        String joined = String.join("  ›  ", crumbs);
        Component bread = Component.literal(joined);
        // Centers the text in the footer strip, pushed down 1px to clear the rule.
        int textY = y + (FOOTER_HEIGHT - font.lineHeight) / 2 + 1;
        gfx.text(font, bread, x + PAD_X, textY, textMuted, false);

        // Clamped to 0..99 and zero-padded. For example, 7 gives "fol. 07" and 150 gives "fol.
        // 99".
        String folText = String.format("fol. %02d", Math.max(0, Math.min(99, scrollPct)));
        Component fol = Component.literal(folText);
        int folW = font.width(fol);
        int folX = x + w - PAD_X - folW;
        gfx.text(font, fol, folX, textY, textMuted, false);

        int points = ClientResearchPoints.balance();
        // The badge only appears for a positive balance. It is right-aligned BADGE_GAP pixels left
        // of the folio.
        if (points > 0) {
            Component badge = Component.literal("⚙ " + points);
            int badgeW = font.width(badge);
            int badgeX = folX - BADGE_GAP - badgeW;
            gfx.text(font, badge, badgeX, textY, brassAged, false);
        }
    }
}
