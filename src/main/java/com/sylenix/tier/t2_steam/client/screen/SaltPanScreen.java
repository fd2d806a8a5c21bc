package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.SaltPanMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * SaltPan panel.
 *
 * <ul>
 *   <li>Status line shows the machine's current mode (idle / passive /
 *       steam-boost).</li>
 *   <li>Accumulator progress bar shows the menu's accumulator against its
 *       conversion threshold.</li>
 *   <li>Output stack painted by this screen on top of a themed inset.</li>
 * </ul>
 *
 * <p>Layout (176x168):
 * <pre>
 *   y=  6  title
 *   y= 18  head/content rule
 *   y= 26  status label (mode-aware)
 *   y= 42  accumulator label:    NNN / threshold
 *   y= 54  accumulator progress bar
 *   y= 70  "Output" label
 *   y= 66  output slot (beside the "Output" label)
 *   y= 90+ inventory + hotbar
 * </pre>
 *
 * <p>Chrome (panel fill, corner brackets, rules, slot insets) via
 * {@link MenuThemes}; accumulator progress bar drawn with plain
 * {@link GuiGraphicsExtractor#fill}.
 */
public class SaltPanScreen extends AbstractContainerScreen<SaltPanMenu> {

    private static final int IMG_W = 176;
    private static final int IMG_H = 168;

    private static final int TITLE_Y        = 6;
    private static final int RULE_HEAD_Y    = 18;
    private static final int STATUS_LABEL_Y = 26;
    private static final int ACCUM_LABEL_Y  = 42;
    private static final int ACCUM_BAR_Y    = 54;
    private static final int ACCUM_BAR_X    = 8;
    private static final int ACCUM_BAR_W    = 160;
    private static final int ACCUM_BAR_H    = 8;
    private static final int OUTPUT_LABEL_Y = 70;
    private static final int OUTPUT_ICON_X  = 80;
    private static final int OUTPUT_ICON_Y  = 66;
    private static final int INV_X          = 8;
    private static final int INV_Y          = 90;
    private static final int HOTBAR_Y       = 148;

    /** Amber fill on the accumulator bar. */
    private static final int FILL_BAR_FG = 0xFFCB9A4F;
    /** Dark track behind the accumulator bar. */
    private static final int FILL_BAR_BG = 0xFF3D2E1E;

    public SaltPanScreen(SaltPanMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moves the default title label far above the panel so that only the themed title is
        // shown.
        this.titleLabelY     = -1000;
        // Puts the default inventory label above the panel, keeping it off the panel.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY,
                                   float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y,
                imageWidth - 16);

        gfx.text(font, this.title,
                leftPos + 8, topPos + TITLE_Y, theme.titleColor(), shadow);

        // Status label text chosen by mode.
        int mode = this.menu.mode();
        // Any mode other than 1 or 2 reads as idle.
        String key = switch (mode) {
            case 1  -> "sylenix.menu.salt_pan.status.passive";
            case 2  -> "sylenix.menu.salt_pan.status.steam_boost";
            default -> "sylenix.menu.salt_pan.status.idle";
        };
        Component statusLabel = Component.translatable(key);
        gfx.text(font, statusLabel,
                leftPos + 8, topPos + STATUS_LABEL_Y,
                theme.titleColor(), shadow);

        // Accumulator progress: label up top, bar below.
        int accum     = this.menu.accumulator();
        int threshold = this.menu.threshold();
        // The label shows the raw accumulator, which can exceed the threshold while the bar below
        // stays capped at full.
        Component accumLabel = Component.translatable(
                "sylenix.menu.salt_pan.accumulator", accum, threshold);
        gfx.text(font, accumLabel,
                leftPos + 8, topPos + ACCUM_LABEL_Y,
                theme.mutedColor(), shadow);

        // The dark track is always drawn, even when the threshold is 0 and there is no fill.
        gfx.fill(leftPos + ACCUM_BAR_X, topPos + ACCUM_BAR_Y,
                leftPos + ACCUM_BAR_X + ACCUM_BAR_W,
                topPos + ACCUM_BAR_Y + ACCUM_BAR_H,
                FILL_BAR_BG);
        // The accumulator is clamped to the threshold, and a threshold of 0 or less yields no
        // fill. Example: 250 of 1000 gives 160 * 250 / 1000 = 40 px. The product overflows int
        // once the threshold exceeds Integer.MAX_VALUE / 160.
        int filled = threshold > 0
                ? (ACCUM_BAR_W * Math.min(accum, threshold)) / threshold
                : 0;
        if (filled > 0) {
            gfx.fill(leftPos + ACCUM_BAR_X, topPos + ACCUM_BAR_Y,
                    leftPos + ACCUM_BAR_X + filled,
                    topPos + ACCUM_BAR_Y + ACCUM_BAR_H,
                    FILL_BAR_FG);
        }

        // Output label + slot.
        Component outLabel = Component.translatable("sylenix.menu.salt_pan.output");
        gfx.text(font, outLabel, leftPos + 8, topPos + OUTPUT_LABEL_Y,
                theme.mutedColor(), shadow);
        // The output is read from the menu and painted by this screen on top of the inset.
        ItemStack out = this.menu.outputStack();
        theme.paintSlotInset(gfx, leftPos + OUTPUT_ICON_X, topPos + OUTPUT_ICON_Y);
        if (!out.isEmpty()) {
            // The 1 px offset places the 16x16 item inside the inset. The decorations draw the
            // stack count over the item.
            gfx.item(out, leftPos + OUTPUT_ICON_X + 1, topPos + OUTPUT_ICON_Y + 1);
            gfx.itemDecorations(font, out,
                    leftPos + OUTPUT_ICON_X + 1, topPos + OUTPUT_ICON_Y + 1);
        }

        // Inventory.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
