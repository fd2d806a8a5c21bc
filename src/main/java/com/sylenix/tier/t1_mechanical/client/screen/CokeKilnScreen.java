package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t1_mechanical.menu.CokeKilnMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Instrument-panel coke-kiln screen: a material column (input, output,
 * kindling and fuel slots with a progress bar and fuel flame) and an
 * instruments column (thermometer and coal-tar tank gauges).
 *
 * <h3>Layout (W=224 H=206)</h3>
 * <pre>
 *   Y= 6   [Coke Kiln]                                  [status dot] (right-aligned)
 *   Y=18   ====================================  divider rule  ====================
 *   Y=22   MATERIAL                              INSTRUMENTS  (column labels)
 *   Y=24   |             Y=24..88 center divider             |
 *   Y=32   [thermo icon] [tar icon]
 *   Y=34   [input] [bar] [output]
 *   Y=42   [thermo gauge] [tank gauge]
 *   Y=58   [kindling] [fuel-slot]                              (lower row)
 *   Y=76   temperature readout, tar readout
 *   Y=78   [fuel-flame]
 *   Y=116  ====================================  sub-divider rule
 *   Y=127  inventory row 1 (27 slots, 18 px grid)
 *   Y=145  inventory row 2
 *   Y=163  inventory row 3
 *   Y=185  hotbar
 * </pre>
 *
 * <h3>Slot indexing reminder</h3>
 * <ul>
 *   <li>slots[0] = fuel (FUEL)</li>
 *   <li>slots[1] = input slot (INPUT)</li>
 *   <li>slots[2] = kindling slot (KINDLING)</li>
 *   <li>slots[3] = output (OUTPUT)</li>
 * </ul>
 */
public class CokeKilnScreen extends AbstractContainerScreen<CokeKilnMenu> {

	private static final int IMG_W = 224;
	private static final int IMG_H = 206;

	// -- Header / divider --------------------------------------------------
	private static final int RULE_HEAD_Y = 18;
	private static final int COL_LABEL_Y = 22;

	private static final int SLOT_ROW_Y  = 34;
	private static final int LOWER_ROW_Y = 58;

	private static final int SATCHEL_Y  = 116;
	private static final int INV_Y      = 127;
	private static final int HOTBAR_Y   = 185;

	// -- Two instrument columns --------------------------------------------
	private static final int MAT_COL_LEFT  = 18;
	private static final int MAT_COL_RIGHT = 98;

	// -- Material row -------------------------------------------------------
	// Coal input slot, coke output slot and the progress bar between them.
	private static final int INPUT_X    = 24;
	private static final int INPUT_Y    = SLOT_ROW_Y;
	private static final int OUTPUT_X   = 80;
	private static final int OUTPUT_Y   = SLOT_ROW_Y;
	private static final int BAR_X      = 44;
	private static final int BAR_Y      = SLOT_ROW_Y + 10;
	private static final int BAR_W      = 32;
	private static final int BAR_H      = 6;

	// -- Lower action row ---------------------------------------------------
	private static final int KINDLING_X = 40;
	private static final int KINDLING_Y = LOWER_ROW_Y;
	private static final int FUEL_X     = 60;
	private static final int FUEL_Y     = LOWER_ROW_Y;

	// Fuel-flame burn-time indicator below the fuel slot: filled in
	// proportion to the remaining burn time, muted background otherwise.
	private static final int FLAME_GAP = 4;
	private static final int FLAME_W = 14;
	private static final int FLAME_H = 8;
	private static final int FLAME_X = 61;
	private static final int FLAME_Y = 78;

	private static final int FLAME_FILL_COLOR = 0xFFE07A2A;

	// -- Instruments column -------------------------------------------------
	private static final int INST_COL_LEFT   = 110;
	private static final int INST_COL_RIGHT  = 216;
	private static final int GAUGE_W         = 12;
	private static final int GAUGE_H         = 32;
	private static final int INST_Y_SHIFT    = 8;
	private static final int ICON_Y          = 32;
	private static final int GAUGE_Y         = 42;
	private static final int READOUT_Y       = 76;

	// Gauge centers within the instruments column.
	private static final int THERMO_CENTER_X = 140;
	private static final int TANK_CENTER_X = 186;

	// Gauge bar's left X is `cellCenterX - GAUGE_W/2`.
	private static final int THERMO_X = THERMO_CENTER_X - GAUGE_W / 2;
	private static final int TANK_X = TANK_CENTER_X - GAUGE_W / 2;

	// Vertical divider between the material and instruments columns.
	private static final int DIVIDER_TOP    = RULE_HEAD_Y + 6;
	private static final int DIVIDER_BOTTOM = COL_LABEL_Y + 66;
	private static final int DIVIDER_X      = 104;

	// Left edge of the player inventory grid.
	private static final int INV_X = 31;

	/**
	 * Coal-tar tank capacity (mB), as shown by the tank gauge and tooltip.
	 */
	private static final int TANK_CAPACITY_MB = 4_000;
	/** Temperature gauge range (K). */
	private static final int ROOM_K = 300;
	private static final int CAP_K  = 1100;

	public CokeKilnScreen(CokeKilnMenu menu, Inventory inv, Component title) {
		super(menu, inv, title, IMG_W, IMG_H);
		// Moves the default title and inventory labels far outside the panel so they never show,
		// because the title is drawn by hand at the header and the inventory gets its own divider
		// label.
		this.titleLabelY = -1000;
		this.inventoryLabelY = -1000;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
		MenuTheme theme = MenuThemes.current();
		boolean shadow = theme.dropShadow();


		theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
		theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
		theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

		paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT, "sylenix.menu.coke_kiln.column.material");
		paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, "sylenix.menu.coke_kiln.column.instruments");

		// Keeps the RGB of the muted colour and forces alpha to 0x80, so the divider is drawn at
		// about half opacity whatever alpha the theme uses.
		int dividerColor = (theme.mutedColor() & 0xFFFFFF) | 0x80_000000;
		gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP, leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM, dividerColor);

		theme.paintSlotInset(gfx, leftPos + INPUT_X,  topPos + INPUT_Y);
		theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + OUTPUT_Y);
		theme.paintSlotInset(gfx, leftPos + KINDLING_X, topPos + KINDLING_Y);
		theme.paintSlotInset(gfx, leftPos + FUEL_X,     topPos + FUEL_Y);

		paintSlotGlyphs(gfx);

		// Three rows of nine at an 18 px pitch. Row 2, for example, lands at INV_Y + 36 = 163,
		// matching the layout table; the hotbar row uses the same X pitch.
		for (int row = 0; row < 3; row++) {
			int y = topPos + INV_Y + row * 18;
			for (int col = 0; col < 9; col++) {
				theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
			}
		}
		for (int col = 0; col < 9; col++) {
			theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
		}

		// Coking progress bar.
		theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
				computeProgressFraction());

		paintFuelFlame(gfx, theme);

		// THERMO_X + 6 is the gauge centre (134 + 6 = 140). Subtracting 2 centres the 4 px wide
		// thermometer icon on it, covering x 138..142.
		paintThermometerIcon(gfx, leftPos + THERMO_X + 6 - 2, topPos + ICON_Y, GLYPH_FUEL);
		// Maps ROOM_K..CAP_K onto 0..1. For example, 700 K gives (700 - 300) / 800 = 0.5. Readings
		// below 300 K or above 1100 K pin the gauge empty or full.
		float tempFrac = clamp((menu.temperatureK() - ROOM_K) / (float) (CAP_K - ROOM_K));
		theme.paintVerticalProgress(gfx, leftPos + THERMO_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H, tempFrac);
		Component tempReadout = Component.translatable(
				"sylenix.menu.coke_kiln.gauge.temperature.readout",
				menu.temperatureK());
		// Centres the readout text on the gauge centre, not on the gauge's left edge.
		int tw = font.width(tempReadout);
		gfx.text(font, tempReadout,
				leftPos + THERMO_CENTER_X - tw / 2, topPos + READOUT_Y,
				theme.mutedColor(), shadow);

		// Starts the 5 px tar drop 2 px left of the tank centre (180 + 4 = 184, covering
		// 184..189).
		paintTarDropIcon(gfx, leftPos + TANK_X + 6 - 2, topPos + ICON_Y, GLYPH_COAL_TAR);
		// For example, 1 000 mB gives 0.25. Any amount over TANK_CAPACITY_MB shows a full gauge,
		// but the readout still prints the real value.
		float tankFrac = clamp(menu.coalTarMb() / (float) TANK_CAPACITY_MB);
		theme.paintVerticalProgress(gfx, leftPos + TANK_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H, tankFrac);
		Component tarReadout = Component.translatable(
				"sylenix.menu.coke_kiln.gauge.coal_tar.readout",
				menu.coalTarMb());
		int rw = font.width(tarReadout);
		gfx.text(font, tarReadout,
				leftPos + TANK_CENTER_X - rw / 2, topPos + READOUT_Y,
				theme.mutedColor(), shadow);

		Component divider = Component.translatable("sylenix.menu.coke_kiln.divider");
		int divW = font.width(divider);
		int totalW = imageWidth - 16;
		// Splits the 208 px inner width into two rules that leave 4 px on each side of the label.
		// With an 8 px margin on each side, the inner width is 224 - 16 = 208 px. For a 40 px
		// label: (208 - 40 - 8) / 2 = 80. The left rule covers 8..88, the text 92..132, and the
		// right rule starts at 224 - 8 - 80 = 136.
		int eachRule = (totalW - divW - 8) / 2;
		theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
		theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

		gfx.text(font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

		renderStatus(gfx, theme);


		// Drawn after the rules so the label sits over them. The 3 px lift roughly centres the
		// text height on the rule line.
		gfx.text(font, divider,
				leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3,
				theme.mutedColor(), shadow);
		maybeRenderTooltip(gfx, mouseX, mouseY);

		// Called last so the base screen's slot and item rendering lands on top of the panel,
		// insets and glyphs painted above.
		super.extractRenderState(gfx, mouseX, mouseY, partialTick);
	}

	// -- Group label -------------------------------------------------------

	private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme,
								  int colLeft, int colRight, String langKey) {
		boolean shadow = theme.dropShadow();
		Component label = Component.translatable(langKey);
		int w = font.width(label);
		int cx = (colLeft + colRight) / 2;
		gfx.text(font, label, leftPos + cx - w / 2, topPos + COL_LABEL_Y,
				theme.mutedColor(), shadow);
	}

	// -- Fuel flame indicator -------------------------------------------

	private void paintFuelFlame(GuiGraphicsExtractor gfx, MenuTheme theme) {
		int rem = menu.burnTicksRemaining();
		int total = menu.burnTicksTotal();
		int x = leftPos + FLAME_X;
		int y = topPos + FLAME_Y;
		gfx.fill(x, y, x + FLAME_W, y + FLAME_H, theme.mutedColor());
		// Both values must be positive. This skips the division when total is 0 and leaves only
		// the muted background when nothing is burning.
		if (rem > 0 && total > 0) {
			float frac = clamp(rem / (float) total);
			// The fill is inset 1 px inside the 14 x 8 background, so at most 12 px wide. For
			// example, 50 of 200 ticks gives 12 * 0.25 = 3 px. The minimum of 1 px keeps a nearly
			// spent fuel item visible.
			int fillW = Math.max(1, (int) ((FLAME_W - 2) * frac));
			gfx.fill(x + 1, y + 1, x + 1 + fillW, y + FLAME_H - 1, FLAME_FILL_COLOR);
		}
	}

	// -- Slot glyphs + custom progress --------------------------------------

	private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
		// Glyphs only paint when the corresponding slot is empty so the
		// real ItemStack render (drawn after BG) stays unobstructed.
		if (menu.slots.get(1).getItem().isEmpty()) {
			paintCoalLumpGlyph(gfx, leftPos + INPUT_X + 2, topPos + INPUT_Y + 2);
		}
		if (menu.slots.get(2).getItem().isEmpty()) {
			paintKindlingGlyph(gfx, leftPos + KINDLING_X + 2, topPos + KINDLING_Y + 2);
		}
		// Slot 0 is the fuel slot even though it is painted third. Each glyph is tied to its slot
		// index, not to the order of drawing.
		if (menu.slots.get(0).getItem().isEmpty()) {
			paintFuelGlyph(gfx, leftPos + FUEL_X + 2, topPos + FUEL_Y + 2);
		}
		if (menu.slots.get(3).getItem().isEmpty()) {
			paintCokeLumpGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + OUTPUT_Y + 2);
		}
	}

	// -- Coal-lump glyph: charcoal-black irregular nugget -----------------

	private static final int GLYPH_COAL          = 0xFF2A2A2A;

	private static void paintCoalLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
		// Three rows widening toward the bottom.
		gfx.fill(x + 4, y + 6, x + 8, y + 8, GLYPH_COAL);
		gfx.fill(x + 3, y + 7, x + 9, y + 9, GLYPH_COAL);
		gfx.fill(x + 2, y + 8, x + 10, y + 10, GLYPH_COAL);
	}

	// -- Kindling glyph: two crossed sticks ---------------------------------

	private static final int GLYPH_KINDLING      = 0xFF8B6A4A;

	private static void paintKindlingGlyph(GuiGraphicsExtractor gfx, int x, int y) {
		// Two diagonal sticks crossing in the middle.
		gfx.fill(x + 2, y + 4, x + 4, y + 5, GLYPH_KINDLING);
		gfx.fill(x + 4, y + 5, x + 6, y + 6, GLYPH_KINDLING);
		gfx.fill(x + 6, y + 6, x + 8, y + 7, GLYPH_KINDLING);
		gfx.fill(x + 8, y + 7, x + 10, y + 8, GLYPH_KINDLING);
		gfx.fill(x + 8, y + 4, x + 10, y + 5, GLYPH_KINDLING);
		gfx.fill(x + 6, y + 5, x + 8, y + 6, GLYPH_KINDLING);
		gfx.fill(x + 4, y + 6, x + 6, y + 7, GLYPH_KINDLING);
		gfx.fill(x + 2, y + 7, x + 4, y + 8, GLYPH_KINDLING);
	}

	// -- Fuel glyph: tongue of flame ----------------------------------------

	private static final int GLYPH_FUEL          = 0xFFC65A2A;

	private static void paintFuelGlyph(GuiGraphicsExtractor gfx, int x, int y) {
		// Triangle-ish flame silhouette: tapering top, widening bottom.
		gfx.fill(x + 5, y + 2, x + 7, y + 4, GLYPH_FUEL);
		gfx.fill(x + 4, y + 4, x + 8, y + 6, GLYPH_FUEL);
		gfx.fill(x + 3, y + 6, x + 9, y + 9, GLYPH_FUEL);
		gfx.fill(x + 2, y + 9, x + 10, y + 11, GLYPH_FUEL);
	}

	// -- Coke-lump glyph: dark silver irregular nugget ---------------------
	// Mirrors the coal glyph but with a dull metallic-gray palette so the
	// player can tell the input from the output at a glance.

	private static final int GLYPH_COKE          = 0xFF6E6E6E;

	private static void paintCokeLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
		gfx.fill(x + 4, y + 5, x + 8, y + 7, GLYPH_COKE);
		gfx.fill(x + 3, y + 7, x + 9, y + 9, GLYPH_COKE);
		gfx.fill(x + 2, y + 8, x + 10, y + 10, GLYPH_COKE);
		// Lighter highlight pixel.
		gfx.fill(x + 5, y + 6, x + 6, y + 7, 0xFF8E8E8E);
	}

	// -- Tar drop glyph ------------------------------------------------------

	private static final int GLYPH_COAL_TAR      = 0xFF3A2418;

	private static void paintTarDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
		// Teardrop silhouette: small neck at top, widest belly, narrower
		// bottom. 5 px wide, 7 px tall, sits at icon origin.
		gfx.fill(x + 2, y + 0, x + 3, y + 2, color);
		gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
		gfx.fill(x + 0, y + 4, x + 5, y + 6, color);
		gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
	}

	// -- Thermometer glyph -------------------------------------------------

	private static final int GLYPH_THERMOMETER   = 0xFFC65A2A;

	private static void paintThermometerIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
		// 2 px stem above a 4 px wide bulb.
		gfx.fill(x + 1, y + 0, x + 3, y + 4, color);
		gfx.fill(x + 0, y + 4, x + 4, y + 6, color);
		gfx.fill(x + 1, y + 6, x + 3, y + 7, color);
	}

	// -- Status block -------------------------------------------------------

	private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
		boolean shadow = theme.dropShadow();
		int t = menu.temperatureK();
		int progress = menu.progressTicks();
		int total = menu.progressTotal();

		Component label;
		int dotColor;

		// Active coking wins over any temperature state. Progress must be strictly between 0 and
		// total, so a finished or unstarted batch falls through. After that the order is: at or
		// above 800 K shows hot, above 300 K shows heating, and exactly 300 K or below shows cold.
		if (total > 0 && progress > 0 && progress < total) {
			label = Component.translatable("sylenix.menu.coke_kiln.status.coking", t);
			dotColor = 0xFFB85A2A;
		} else if (t >= 800) {
			label = Component.translatable("sylenix.menu.coke_kiln.status.hot", t);
			dotColor = theme.accentColor();
		} else if (t > 300) {
			label = Component.translatable("sylenix.menu.coke_kiln.status.heating", t);
			dotColor = 0xFFB89A4A;
		} else {
			label = Component.translatable("sylenix.menu.coke_kiln.status.cold");
			dotColor = theme.mutedColor();
		}

		int labelW = font.width(label);
		int rightX = leftPos + imageWidth - 8;
		int textX = rightX - labelW;
		// The 3 px dot plus a 4 px gap sit just left of the right-aligned label, so the dot moves
		// with the label's translated width.
		int dotX = textX - 7;
		int dotY = topPos + 9;
		gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
		gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
	}

	// -- Tooltips ----------------------------------------------------------

	private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
		// Only one tooltip is set per frame: the first region that matches returns. Gauges come
		// first, then the flame, then the empty-slot hints. All rectangles are relative to the
		// panel's origin.
		if (hoveringRect(mouseX, mouseY, THERMO_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
			gfx.setTooltipForNextFrame(font,
					Component.translatable("sylenix.menu.coke_kiln.gauge.temperature",
							menu.temperatureK()),
					mouseX, mouseY);
			return;
		}
		if (hoveringRect(mouseX, mouseY, TANK_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
			gfx.setTooltipForNextFrame(font,
					Component.translatable("sylenix.menu.coke_kiln.tank_tooltip",
							menu.coalTarMb(), TANK_CAPACITY_MB),
					mouseX, mouseY);
			return;
		}
		// Fuel-flame hover: remaining/total burn ticks while burning, idle otherwise.
		if (hoveringRect(mouseX, mouseY, FLAME_X, FLAME_Y, FLAME_W, FLAME_H)) {
			int rem = menu.burnTicksRemaining();
			int total = menu.burnTicksTotal();
			Component line = (rem > 0 && total > 0)
					? Component.translatable("sylenix.menu.coke_kiln.fuel_tooltip.burning", rem, total)
					: Component.translatable("sylenix.menu.coke_kiln.fuel_tooltip.idle");
			gfx.setTooltipForNextFrame(font, line, mouseX, mouseY);
			return;
		}
		// Hints for empty slots.
		if (hoveringRect(mouseX, mouseY, 60, 58, 16, 16)) {
			if (menu.slots.get(0).getItem().isEmpty()) {
				gfx.setTooltipForNextFrame(font,
						Component.translatable("sylenix.menu.coke_kiln.slot_hint.fuel"),
						mouseX, mouseY);
				return;
			}
		}
		if (hoveringRect(mouseX, mouseY, 24, 34, 16, 16)) {
			if (menu.slots.get(1).getItem().isEmpty()) {
				gfx.setTooltipForNextFrame(font,
						Component.translatable("sylenix.menu.coke_kiln.slot_hint.input"),
						mouseX, mouseY);
				return;
			}
		}
		if (hoveringRect(mouseX, mouseY, 40, 58, 16, 16)) {
			if (menu.slots.get(2).getItem().isEmpty()) {
				gfx.setTooltipForNextFrame(font,
						Component.translatable("sylenix.menu.coke_kiln.slot_hint.kindling"),
						mouseX, mouseY);
				return;
			}
		}
		if (hoveringRect(mouseX, mouseY, 80, 34, 16, 16)) {
			if (menu.slots.get(3).getItem().isEmpty()) {
				gfx.setTooltipForNextFrame(font,
						Component.translatable("sylenix.menu.coke_kiln.slot_hint.output"),
						mouseX, mouseY);
			}
		}
	}

	private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
		int sx = leftPos + x;
		int sy = topPos + y;
		// Half-open test: the right and bottom edges are excluded, so a 16 px region covers
		// exactly 16 pixels.
		return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
	}

	// -- Helpers ------------------------------------------------------------

	private float computeProgressFraction() {
		int total = menu.progressTotal();
		// With no recipe total known, the bar stays empty and nothing is divided by zero.
		if (total <= 0) return 0f;
		return clamp(menu.progressTicks() / (float) total);
	}

	/**
	 * Limits gauge and bar fractions to 0..1 so out-of-range menu values cannot overdraw or invert
	 * a fill.
	 */
	private static float clamp(float v) {
		return Math.max(0f, Math.min(1f, v));
	}
}
