package com.sylenix.production.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.production.DryingRackMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Drying Rack screen &mdash; two-slot input/output rack on top and the
 * three-row player inventory plus hotbar below, painted by the active
 * {@link MenuTheme}.
 *
 * <h3>Layout (all coordinates relative to the menu origin, {@code leftPos + n} /
 * {@code topPos + n})</h3>
 * <ul>
 * <li>Title at (8, 6); status dot + label right-aligned in the header.</li>
 * <li>Card panel: (0, 0) to (212, 206) with corner brackets.</li>
 * <li>Top rack (rule at topPos + 18, slots at topPos + 34) &mdash;
 * <ul>
 * <li>Input slot at (44, 34) with a "wet pelt" glyph painted when empty.</li>
 * <li>Output slot at (152, 34) with the corresponding &ldquo;dry hide&rdquo;
 * glyph.</li>
 * <li>Horizontal progress bar between the two slots, driven by
 * {@link #computeProgressFraction()}.</li>
 * </ul>
 * </li>
 * <li>Satchel divider (rule segments + label) at topPos + 116.</li>
 * <li>Player inventory (label hidden) &mdash; three rows of nine slot insets
 * starting at (25, topPos + 127), hotbar at topPos + 185.</li>
 * </ul>
 *
 * <p>{@link MenuTheme} supplies the slot insets, panel, corners, rule, and
 * progress painter; the text placement stays here.</p>
 */
public class DryingRackScreen extends AbstractContainerScreen<DryingRackMenu> {

  /** Total render width. */
  private static final int IMG_W = 212;
  /** Total render height. */
  private static final int IMG_H = 206;

  // Y-coordinate of the header rule.
  private static final int RULE_HEAD_Y = 18;
  // Top rack slots (the input + output of the rack itself) sit at rule_head + 16.
  private static final int SLOT_ROW_Y = 34;

  // Vertical layout of the lower half: satchel divider, then the three
  // inventory rows, then the hotbar.
  private static final int SATCHEL_Y = 116;                 // satchel divider rule
  /**
   * 127 leaves an 11 px band under the divider rule at 116 for the divider label, which is drawn
   * at SATCHEL_Y - 3.
   */
  private static final int INV_Y = SATCHEL_Y + 11;          // = 127 (clear of the divider rule + label band)
  private static final int HOTBAR_Y = INV_Y + 58;           // = 185 (3 rows * 18 + 4 gap)

  /** Left edges of the two slots on the rack row. */
  private static final int INPUT_X = 44;
  private static final int OUTPUT_X = 152;

  /** The progress bar slab between input and output. */
  private static final int BAR_X = 64;
  private static final int BAR_Y = 44;
  /**
   * The bar spans x 64..148, leaving a 4 px gap to the input slot's right edge (44 + 16 = 60) and
   * to the output slot's left edge (152).
   */
  private static final int BAR_W = 84;
  /**
   * The bar covers y 44..50, so its bottom lines up with the bottom of the 16 px slot row (34 + 16
   * = 50).
   */
  private static final int BAR_H = 6;

  /** Player inventory left edge &mdash; nine slots from (25..169). */
  private static final int INV_X = 25;

  /** Affordance-glyph ink. */
  private static final int ICON_COLOR_WET  = 0xFF4A82B8;  // blue (wet pelt)
  private static final int ICON_COLOR_DRY  = 0xFF8B6A4A;  // leather brown (dry hide)

  public DryingRackScreen(DryingRackMenu menu, Inventory playerInventory, Component title) {
    super(menu, playerInventory, title, IMG_W, IMG_H);
    this.titleLabelY = -1000; // hide, we paint our own title in the rect
    this.inventoryLabelY = -1000; // hide, the satchel divider label replaces it
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
    MenuTheme theme = MenuThemes.current();
    boolean shadow = theme.dropShadow();

    // Panel + corner brackets &mdash; painted through the active theme.
    theme.paintPanel            (gfx, leftPos, topPos, imageWidth, imageHeight);
    theme.paintCornerBrackets   (gfx, leftPos, topPos, imageWidth, imageHeight);

    // Top rule.
    theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

    // Two slot insets at (input_x, SLOT_ROW_Y) and (output_x, SLOT_ROW_Y).
    theme.paintSlotInset(gfx, leftPos + INPUT_X,  topPos + SLOT_ROW_Y);
    theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + SLOT_ROW_Y);

    // Affordance glyphs (only when the slot is empty).
    paintSlotGlyphs(gfx);

    // Player-inventory slot grid &mdash; 3 rows of 9.
    for (int row = 0; row < 3; row++) {
      // Rows start at 127, 145 and 163. The hotbar at 185 sits one 18 px step plus a 4 px gap
      // below the last row.
      int py = topPos + INV_Y + row * 18;
      for (int col = 0; col < 9; col++) {
        // Column left edges run 25, 43, ... 169 for col 0..8.
        theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, py);
      }
    }
    // Hotbar row at bottom &mdash; same inset shape.
    for (int col = 0; col < 9; col++) {
      theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
    }

    // Progress bar between the two slots.
    float fraction = computeProgressFraction();
    theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H, fraction);

    // Satchel divider &mdash; two rule segments at topPos+SATCHEL_Y leaving room
    // for the label between them, 4 px clear on each side.
    Component divider = Component.translatable("sylenix.menu.drying_rack.divider");
    // The width is measured once and reused for both the rule gap and the centred label, so the
    // two stay aligned.
    int dividerW = font.width(divider);
    int ruleTotal = imageWidth - 16;
    // Example: 212 wide gives ruleTotal 196; a 40 px label gives (196 - 40 - 8) / 2 = 74 per side.
    // Odd remainders are dropped. A label 188 px or wider makes segLen zero or negative.
    int segLen = (ruleTotal - dividerW - 8) / 2;
    theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, segLen);
    // The right segment starts so that it ends 8 px from the panel's right edge, mirroring the
    // left segment's 8 px inset.
    theme.paintRule(gfx, leftPos + imageWidth - 8 - segLen, topPos + SATCHEL_Y, segLen);

    // Title at (8, 6).
    gfx.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

    // Status read &mdash; small dot + label in the top-right corner above the rule.
    renderStatus(gfx, theme);

    // Divider label, vertically centred on the satchel rule line.
    gfx.text(font, divider, leftPos + (imageWidth - dividerW) / 2, topPos + SATCHEL_Y - 3,
        theme.mutedColor(), shadow);

    // Slot tooltips &mdash; hint when empty.
    maybeRenderTooltip(gfx, mouseX, mouseY);

    super.extractRenderState(gfx, mouseX, mouseY, partialTick);
  }

  /**
   * Paint a small affordance glyph in each rack slot that is currently empty,
   * showing the slot's role until an item is placed.
   */
  private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
    int top = topPos + SLOT_ROW_Y;
    // This relies on menu slot 0 being the rack input and slot 1 the output.
    if (menu.slots.get(0).getItem().isEmpty()) {
      // The +2 offset places the roughly 12 px glyph box inside the 16 px slot, leaving 2 px on
      // each side.
      paintWetGlyph(gfx, leftPos + INPUT_X + 2, top + 2);
    }
    if (menu.slots.get(1).getItem().isEmpty()) {
      paintDryGlyph(gfx, leftPos + OUTPUT_X + 2, top + 2);
    }
  }

  /** Small &ldquo;wet pelt&rdquo; drop &mdash; blue teardrop in a 12 px box. */
  private static void paintWetGlyph(GuiGraphicsExtractor gfx, int x, int y) {
    // Teardrop sketch (around 12x12): narrow top, wide middle, narrow bottom.
    gfx.fill(x + 5, y + 2, x + 7, y + 4, ICON_COLOR_WET);
    gfx.fill(x + 4, y + 4, x + 8, y + 7, ICON_COLOR_WET);
    gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_WET);
    gfx.fill(x + 4, y + 9, x + 8, y + 10, ICON_COLOR_WET);
  }

  /** Small &ldquo;dry hide&rdquo; shape &mdash; leather-brown flattened pelt. */
  private static void paintDryGlyph(GuiGraphicsExtractor gfx, int x, int y) {
    // A flattened-skin sketch (around 12x12): rounded rectangle with one
    // darker wrinkle line.
    gfx.fill(x + 2, y + 5, x + 10, y + 8, ICON_COLOR_DRY);
    gfx.fill(x + 3, y + 4, x + 9, y + 5, ICON_COLOR_DRY);
    gfx.fill(x + 3, y + 8, x + 9, y + 9, ICON_COLOR_DRY);
    // Drawn last so the darker wrinkle overlays the body fill on row 6.
    gfx.fill(x + 4, y + 6, x + 8, y + 7, 0xFF6E5238);
  }

  /**
   * Status read painted in the top-right corner above the rack rule: a 3-px
   * coloured dot followed by the label. Empty when there is no total, drying
   * while progress is under way, paused once progress reaches the total,
   * ready otherwise.
   */
  private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
    boolean shadow = theme.dropShadow();
    int progress = menu.progress();
    int total = menu.progressTotal();
    Component label;
    int dotColor;

    // Branch order matters. A non-positive total is handled first, so the later comparisons never
    // see zero. With total 200: progress 0 is ready, 50 is drying, and 200 or more is paused.
    // Negative progress also falls through to ready.
    if (total <= 0) {
      label = Component.translatable("sylenix.menu.drying_rack.status.empty");
      dotColor = theme.mutedColor();
    } else if (progress > 0 && progress < total) {
      label = Component.translatable("sylenix.menu.drying_rack.status.active");
      dotColor = 0xFF4A7A3A;   // green (drying-active tone)
    } else if (progress >= total) {
      label = Component.translatable("sylenix.menu.drying_rack.status.paused");
      dotColor = 0xFFA8281A;   // red (paused tone)
    } else {
      label = Component.translatable("sylenix.menu.drying_rack.status.ready");
      dotColor = theme.accentColor();
    }

    int labelW = font.width(label);
    int rightX = leftPos + imageWidth - 8;
    int textX = rightX - labelW;
    // The 7 px offset is the 3 px dot plus a 4 px gap before the label.
    int dotX = textX - 7;
    // The dot starts 2 px below the label's top (topPos + 7), so it sits beside the text line.
    int dotY = topPos + 9;

    // 3-px-square dot + label.
    gfx.fill(dotX,       dotY,     dotX + 3, dotY + 3, dotColor);
    gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
  }

  /**
   * Show a tooltip when hovering an empty input/output slot. Filled slots
   * fall through to vanilla's item-stack tooltip path.
   */
  private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
    // Offsets are relative to the menu origin; hoveringRect adds leftPos/topPos. 16x16 is the slot
    // area, and only the empty-slot hint is set here.
    if (hoveringRect(mouseX, mouseY, INPUT_X, SLOT_ROW_Y, 16, 16)
        && menu.slots.get(0).getItem().isEmpty()) {
      gfx.setTooltipForNextFrame(font,
          Component.translatable("sylenix.menu.drying_rack.slot_hint.input"), mouseX, mouseY);
      // At most one hint is set per frame; the input slot is checked first.
      return;
    }
    if (hoveringRect(mouseX, mouseY, OUTPUT_X, SLOT_ROW_Y, 16, 16)
        && menu.slots.get(1).getItem().isEmpty()) {
      gfx.setTooltipForNextFrame(font,
          Component.translatable("sylenix.menu.drying_rack.slot_hint.output"), mouseX, mouseY);
    }
  }

  private boolean hoveringRect(int mouseX, int mouseY, int rx, int ry, int rw, int rh) {
    int x = leftPos + rx;
    int y = topPos + ry;
    // The bounds are half-open, so with rx 44 the pixel at leftPos + 60 is already outside.
    return mouseX >= x && mouseX < x + rw && mouseY >= y && mouseY < y + rh;
  }

  /**
   * Convert {@code progress / total} to a fill fraction for the bar, clamped
   * to [0..1]; zero when there is no total.
   */
  private float computeProgressFraction() {
    int total = menu.progressTotal();
    // This guard comes before the division: 0 / 0 would give NaN, which Math.max/Math.min would
    // pass through to the bar.
    if (total <= 0) return 0f;
    // Example: progress 30 of 120 gives 0.25. Progress past the total clamps to 1 and negative
    // progress to 0.
    return Math.min(1f, Math.max(0f, (float) menu.progress() / (float) total));
  }
}
