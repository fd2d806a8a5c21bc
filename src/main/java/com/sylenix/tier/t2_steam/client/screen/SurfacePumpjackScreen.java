package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.SurfacePumpjackMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the surface pumpjack. Renders:
 * <ol>
 *   <li>Header: title plus a status dot and caption at the top-right.</li>
 *   <li>Crude-oil output gauge and seep-remaining gauge, each with a readout and hover tooltip.</li>
 *   <li>RPM readout above an on/off button.</li>
 *   <li>Player inventory (3 rows) and hotbar below a labelled divider rule.</li>
 * </ol>
 *
 * <p>Theme is consumed via {@link MenuThemes#current()}.
 */
public class SurfacePumpjackScreen extends AbstractContainerScreen<SurfacePumpjackMenu> {

    // 224×206 frame; section rule at y=116.
    private static final int IMG_W = 224;
    private static final int IMG_H = 206;

    private static final int RULE_HEAD_Y = 18;
    private static final int SATCHEL_Y = 116;
    private static final int INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    private static final int INV_X = 31;

    /** Instrument row dimensions. */
    private static final int GAUGE_W = 12;
    private static final int GAUGE_H = 32;
    private static final int INST_Y_SHIFT = 8;
    /** Icon, gauge and readout rows. */
    private static final int ICON_Y = 32;
    private static final int GAUGE_Y = 42;
    private static final int READOUT_Y = 76;
    /** Gauge centres. */
    private static final int OUT_CENTER_X = 56;
    private static final int SEEP_CENTER_X = 112;
    /** Gauge X positions — center minus half gauge width. */
    private static final int OUT_GAUGE_X = OUT_CENTER_X - GAUGE_W / 2;   // 56-6=50
    private static final int SEEP_GAUGE_X = SEEP_CENTER_X - GAUGE_W / 2; // 112-6=106
    /** Configuration panel: RPM readout above the on/off button. */
    private static final int RPM_X = 154 + 2;
    private static final int RPM_Y = 42;
    private static final int BUTTON_X = 154;
    private static final int BUTTON_Y = 62;
    private static final int BUTTON_W = 56;
    private static final int BUTTON_H = 14;
    // Gauge icon colours.
    private static final int ICON_COLOR_CRUDE  = 0xFF3A2418;
    private static final int ICON_COLOR_SEEP   = 0xFF6E4A2A;

    private Button onOffButton;

    public SurfacePumpjackScreen(SurfacePumpjackMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Vanilla title and inventory labels are pushed off-screen; the title is drawn manually.
        this.titleLabelY = -1000;
        // The vanilla inventory label goes to y -1000 too, off the frame.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // The button sends id 0 to the server through the container button-click path; the menu
        // decides what id 0 toggles. The label comes from isOn() once here and is refreshed in
        // containerTick.
        this.onOffButton = Button.builder(onOffLabel(),
                        b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        addRenderableWidget(onOffButton);
    }

    private Component onOffLabel() {
        return menu.isOn()
                ? Component.translatable("sylenix.menu.surface_pumpjack.on")
                : Component.translatable("sylenix.menu.surface_pumpjack.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Relabels every tick so the caption follows the synced on/off state; the null check
        // covers a tick that arrives before init has built the button.
        if (onOffButton != null) onOffButton.setMessage(onOffLabel());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        // Single full-width rule under the header.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Inventory slots as inset bezels: 3 main rows plus the hotbar row.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Instrument row: crude-oil output gauge and seep gauge.
        // Crude-oil gauge.
        paintDropIcon(gfx, leftPos + OUT_GAUGE_X + 6 - 2, topPos + ICON_Y, ICON_COLOR_CRUDE);
        // The drop icon above is 5 px wide and sits at gauge x + 4, spanning 54..58 around centre
        // 56. The gauge fills against a 10000 mB capacity, e.g. 2500 mB gives 0.25. The tooltip
        // repeats the same figure, so change both together.
        theme.paintVerticalProgress(gfx, leftPos + OUT_GAUGE_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.outputBufferMb(), 10000));
        {
            Component outReadout = Component.translatable(
                    "sylenix.menu.surface_pumpjack.gauge.crude_oil.readout",
                    menu.outputBufferMb());
            int orw = font.width(outReadout);
            // Centred on OUT_CENTER_X; with an odd width the halving rounds down, so the text sits
            // up to half a pixel right.
            gfx.text(font, outReadout, leftPos + OUT_CENTER_X - orw / 2, topPos + READOUT_Y, theme.mutedColor(), shadow);
        }

        // Seep gauge.
        paintDropIcon(gfx, leftPos + SEEP_GAUGE_X + 6 - 2, topPos + ICON_Y, ICON_COLOR_SEEP);
        // Seep capacity is 16000 mB, the same figure shown in the seep tooltip.
        theme.paintVerticalProgress(gfx, leftPos + SEEP_GAUGE_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.seepRemainingMb(), 16000));
        {
            Component seepReadout = Component.translatable(
                    "sylenix.menu.surface_pumpjack.gauge.seep.readout",
                    menu.seepRemainingMb());
            int srw = font.width(seepReadout);
            gfx.text(font, seepReadout, leftPos + SEEP_CENTER_X - srw / 2, topPos + READOUT_Y, theme.mutedColor(), shadow);
        }

        // RPM label centred above the on/off button.
        Component rpmLabel = Component.translatable("sylenix.menu.surface_pumpjack.rpm", menu.rpm());
        int rpmW = font.width(rpmLabel);
        // Centres the label across a BUTTON_W span starting at RPM_X, e.g. a 40 px label starts at
        // 156 + 8 = 164.
        gfx.text(font, rpmLabel, leftPos + RPM_X + (BUTTON_W - rpmW) / 2, topPos + RPM_Y, theme.mutedColor(), shadow);

        // Inventory divider: two rules at SATCHEL_Y with the label centred between them,
        // 3 px above the rule line.
        Component divider = Component.translatable("sylenix.menu.surface_pumpjack.divider");
        int divW = font.width(divider);
        int totalW = imageWidth - 16;
        // Splits the 208 px inner width into two equal rules with 4 px either side of the label.
        // With a 40 px label: (208 - 40 - 8) / 2 = 80, the rules cover 8..88 and 136..216, and the
        // label sits at 92..132. A label wider than 200 px gives a zero or negative rule width.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);
        gfx.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        renderStatus(gfx, theme);

        gfx.text(font, divider, leftPos + (imageWidth - divW) / 2,
                topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // Only one tooltip per frame: the crude gauge is tested first and returns, and the two
        // gauge rects do not overlap.
        maybeRenderTooltip(gfx, mouseX, mouseY);
        // Called last so slots, items and the button are drawn over the panel painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Top-right status dot + caption, one colour per pumpjack state. */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColor;
        // Codes 1 to 4 each have their own caption and colour; every other value, 0 included,
        // shows idle.
        switch (menu.statusCode()) {
            case 1 -> { label = Component.translatable("sylenix.menu.surface_pumpjack.status.running");
                        dotColor = 0xFF6CB85A; }
            case 2 -> { label = Component.translatable("sylenix.menu.surface_pumpjack.status.no_seep");
                        dotColor = 0xFF7A6CB8; }
            case 3 -> { label = Component.translatable("sylenix.menu.surface_pumpjack.status.no_su");
                        dotColor = 0xFFB04A4A; }
            case 4 -> { label = Component.translatable("sylenix.menu.surface_pumpjack.status.depleted");
                        dotColor = theme.mutedColor(); }
            default -> { label = Component.translatable("sylenix.menu.surface_pumpjack.status.idle");
                        dotColor = theme.accentColor(); }
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The 3 px dot ends 4 px before the caption; dotY puts it on rows 9..11, against text
        // starting at row 7.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /** Per-gauge tooltip — full readout string when the player hovers a gauge. */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (hoveringRect(mouseX, mouseY, OUT_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                            "sylenix.menu.surface_pumpjack.gauge.crude_oil",
                            menu.outputBufferMb(), 10000),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, SEEP_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                            "sylenix.menu.surface_pumpjack.gauge.seep",
                            menu.seepRemainingMb(), 16000),
                    mouseX, mouseY);
        }
    }

    /** Hit-test against a rect given relative to the panel's top-left corner. */
    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // Half-open bounds: a pixel at x + w or y + h counts as outside.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    /**
     * 5-column × 7-row droplet silhouette — a narrow tip on top that widens towards a rounded base.
     */
    private static void paintDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y + 0, x + 3, y + 2, color);   // tip cap
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);   // upper bead
        gfx.fill(x + 0, y + 4, x + 5, y + 6, color);   // widest
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);   // rounded base
    }

    private static float fillFraction(int amount, int capacity) {
        // A capacity of zero or below would divide by zero or flip the sign, so it reads as empty.
        if (capacity <= 0) {
            return 0f;
        }
        // Clamps to 0..1: a negative amount shows empty, and 12000 against 10000 shows full.
        return Math.max(0f, Math.min(1f, (float) amount / (float) capacity));
    }
}
