/*
 * Shows a read-only snapshot of a network as a centred panel with a header, two stat lines and one
 * row per entry. init sizes and positions the panel from the entry count and screen size, and must
 * run before rendering because renderPanel reads panelX, panelY and panelHeight. renderPanel draws
 * the frame and header, then calls renderEntry for each row that still fits. Entries that do not
 * fit the capped height are not drawn, and the screen offers no scrolling.
 */
package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.tier.t1_mechanical.tools.clipboard.ClipboardSnapshot;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/**
 * Network-layout snapshot overlay.
 * Shows network type, RPM, producer/consumer counts,
 * SU surplus/deficit, and a per-block listing with chalk color swatches.
 *
 * Rendered as a framed parchment panel centred on the screen.
 */
public class ClipboardScreen extends Screen {

    private static final int PAD = 8;
    private static final int LINE_GAP = 2;
    private static final int SWATCH_SIZE = 8;
    private static final int SWATCH_PAD = 6;
    private static final int CHECK_PAD = 4;

    private static final int PANEL_WIDTH = 340;
    private final ClipboardSnapshot snapshot;

    private int panelX;
    private int panelY;
    private int panelHeight;

    public ClipboardScreen(ClipboardSnapshot snapshot) {
        super(Component.translatable("sylenix.clipboard.title"));
        this.snapshot = snapshot;
    }

    @Override
    protected void init() {
        super.init();
        // Each row costs one text line plus LINE_GAP; with a 9 px font that is 11 px, so 10
        // entries need 110 px.
        int rowsHeight = (font.lineHeight + LINE_GAP) * snapshot.entries().size();
        // The three header lines plus PAD match how far renderPanel moves textY before the first
        // row; with a 9 px font this is 3·11 + 8 = 41, so 10 entries give 41 + 110 + 16 = 167.
        int headerHeight = (font.lineHeight + LINE_GAP) * 3 + PAD;
        panelHeight = headerHeight + rowsHeight + PAD * 2;

        // Caps the panel at 20 px less than the screen's height so there is room above and below
        // it; rows past the cap are cut off in renderPanel.
        if (panelHeight > height - 40) {
            panelHeight = height - 40;
        }

        panelX = (width - PANEL_WIDTH) / 2;
        panelY = (height - panelHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        renderPanel(gfx);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderPanel(GuiGraphicsExtractor gfx) {
        // The three fills are nested and drawn outermost first, each covering the middle of the
        // one before: a 1 px orange border, a 1 px dark line, then the parchment body.
        gfx.fill(panelX - 2, panelY - 2, panelX + PANEL_WIDTH + 2, panelY + panelHeight + 2, 0xFFC8883E);
        gfx.fill(panelX - 1, panelY - 1, panelX + PANEL_WIDTH + 1, panelY + panelHeight + 1, 0xFF140A04);
        gfx.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + panelHeight, 0xFFF3E9D2);

        int textY = panelY + PAD;

        Component title = Component.translatable("sylenix.clipboard.header", snapshot.networkType());
        gfx.text(font, title, panelX + PAD, textY, 0xFF1B1008, false);
        textY += font.lineHeight + LINE_GAP;

        String stats1 = String.format("RPM %d   P:%d  C:%d",
                snapshot.rpm(), snapshot.producerCount(), snapshot.consumerCount());
        gfx.text(font, stats1, panelX + PAD, textY, 0xFF231510, false);
        textY += font.lineHeight + LINE_GAP;

        // This is computed as a long, so a load above capacity gives a negative surplus and the
        // deficit branch prints it with its minus sign; capacity 100 and load 130 show "SU deficit
        // -30 (130/100)".
        long surplus = snapshot.totalCapacity() - snapshot.totalLoad();
        String stats2;
        int statsColor;
        // When the snapshot is frozen, the overstress line is shown whatever the sign of the
        // surplus.
        if (snapshot.frozen()) {
            stats2 = String.format("OVERSTRESS %d/%d SU",
                    snapshot.totalLoad(), snapshot.totalCapacity());
            statsColor = 0xFFC23B3B;
        } else if (surplus >= 0) {
            stats2 = String.format("SU surplus +%d  (%d/%d)",
                    surplus, snapshot.totalLoad(), snapshot.totalCapacity());
            statsColor = 0xFF231510;
        } else {
            stats2 = String.format("SU deficit %d  (%d/%d)",
                    surplus, snapshot.totalLoad(), snapshot.totalCapacity());
            statsColor = 0xFFC23B3B;
        }
        gfx.text(font, stats2, panelX + PAD, textY, statsColor, false);
        // The extra PAD separates the header from the list and matches the PAD added to
        // headerHeight in init.
        textY += font.lineHeight + LINE_GAP + PAD;

        List<ClipboardSnapshot.Entry> entries = snapshot.entries();
        int maxY = panelY + panelHeight - PAD;

        for (ClipboardSnapshot.Entry entry : entries) {
            // Stops at the first row whose bottom would pass the inner bottom padding, so all
            // remaining entries are skipped rather than drawn over the frame.
            if (textY + font.lineHeight > maxY) break;
            renderEntry(gfx, entry, textY);
            textY += font.lineHeight + LINE_GAP;
        }
    }

    private void renderEntry(GuiGraphicsExtractor gfx, ClipboardSnapshot.Entry entry, int y) {
        int x = panelX + PAD;

        // Chalk color swatch (or a translucent "no chalk" placeholder).
        DyeColor color = ClipboardSnapshot.colorFromOrdinal(entry.chalkColorOrdinal());
        // A null color draws a 25 % black square instead, so the name column starts at the same x
        // on every row.
        if (color != null) {
            // The texture diffuse color is ORed with 0xFF000000 to force full alpha before it is
            // used as a fill color.
            int rgb = 0xFF000000 | color.getTextureDiffuseColor();
            gfx.fill(x, y + 1, x + SWATCH_SIZE, y + 1 + SWATCH_SIZE, rgb);
        } else {
            gfx.fill(x, y + 1, x + SWATCH_SIZE, y + 1 + SWATCH_SIZE, 0x40000000);
        }
        x += SWATCH_SIZE + SWATCH_PAD;

        // Display name.
        gfx.text(font, entry.displayName(), x, y, 0xFF231510, false);
        x += font.width(entry.displayName());

        // Commissioned checkmark.
        if (entry.commissioned()) {
            gfx.text(font, "\u2713", x + CHECK_PAD, y, 0xFFB96A28, false);
        }

        // Position (right-aligned).
        String posStr = String.format("(%d, %d, %d) %s",
                entry.pos().getX(), entry.pos().getY(), entry.pos().getZ(),
                entry.role());
        // The position text is measured so its right edge sits PAD inside the panel's right
        // border, whatever the length of the name on the left.
        int posWidth = font.width(posStr);
        gfx.text(font, posStr, panelX + PANEL_WIDTH - PAD - posWidth, y, 0xFF7A6648, false);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the overlay is open.
        return false;
    }
}
