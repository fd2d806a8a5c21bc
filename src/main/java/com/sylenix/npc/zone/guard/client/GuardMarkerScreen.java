package com.sylenix.npc.zone.guard.client;

import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.guard.GuardMarkerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Guard Marker screen.
 *
 * <p>Layout (one row at y=40 within the GUI):
 * <ul>
 *   <li>Slot 0  — weapon slot at x=140. Shows a sword silhouette and a hint
 *                 tooltip while empty.</li>
 *   <li>Slots 1–4 — armor slots at x=176 + i*18. Each shows a silhouette and a
 *                   hint tooltip while empty.</li>
 * </ul>
 */
public class GuardMarkerScreen extends ZoneMarkerScreen<GuardMarkerMenu> {

	/**
	 * Upper limits for this screen's zone radii, handed to the base screen through maxRadii().
	 */
	private static final ZoneRadii MAX = new ZoneRadii(24, 24, 8, 8);
	private static final int STEEL = 0xFF9FA4AA;
	private static final int SLOT_WEAPON = 0;
	/**
	 * Order must match armor slots 1–4 and the piece index in paintArmorGlyph; each entry
	 * completes the key "sylenix.menu.guard_marker.slot_hint.<entry>".
	 */
	private static final String[] ARMOR_HINTS = {"helmet", "chestplate", "leggings", "boots"};

	public GuardMarkerScreen(GuardMarkerMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
	}

	@Override protected ZoneRadii maxRadii() { return MAX; }

	@Override
	protected net.minecraft.network.chat.Component toolLabel() {
		return net.minecraft.network.chat.Component.translatable("sylenix.menu.guard_marker.label.weapon");
	}

	/**
	 * Only the first input slot gets a label, covering the whole armor row.
	 */
	@Override
	@org.jetbrains.annotations.Nullable
	protected net.minecraft.network.chat.Component inputLabel(int rel) {
		// Any rel other than 0 gets no label.
		return rel == 0 ? net.minecraft.network.chat.Component.translatable("sylenix.menu.guard_marker.label.armor") : null;
	}

	@Override
	protected void paintAfterItems(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
		paintEquipGlyphs(gfx);
		maybeRenderSlotHint(gfx, mouseX, mouseY);
	}

	private void paintEquipGlyphs(GuiGraphicsExtractor gfx) {
		// Absolute screen Y, unlike maybeRenderSlotHint, which passes GUI-relative Y because
		// hoveringSlot adds topPos itself.
		int rowY = topPos + 40;
		// Weapon slot at the far-left of the row (x=140 within the GUI).
		Slot weapon = menu.slots.get(SLOT_WEAPON);
		// The +2 insets the roughly 10-pixel glyph inside the 16-pixel slot. A silhouette is drawn
		// only while the slot is empty.
		if (weapon.getItem().isEmpty()) paintSwordGlyph(gfx, leftPos + 140 + 2, rowY + 2);
		// Armor slots at 176 + i*18.
		for (int i = 0; i < 4; i++) {
			// Assumes menu slots 1–4 are the armor slots, in ARMOR_HINTS order.
			Slot s = menu.slots.get(1 + i);
			if (s.getItem().isEmpty()) paintArmorGlyph(gfx, leftPos + 176 + i * 18 + 2, rowY + 2, i);
		}
	}

	private static void paintSwordGlyph(GuiGraphicsExtractor gfx, int x, int y) {
		// A diagonal blade plus a crossguard.
		for (int i = 0; i < 7; i++) gfx.fill(x + 9 - i, y + 1 + i, x + 11 - i, y + 3 + i, STEEL);
		gfx.fill(x + 1, y + 8, x + 6, y + 10, STEEL);
	}

	private static void paintArmorGlyph(GuiGraphicsExtractor gfx, int x, int y, int piece) {
		switch (piece) {
			case 0 -> {
				// Helmet — a bowl over a wider brim.
				gfx.fill(x + 3, y + 3, x + 9, y + 7, STEEL);
				gfx.fill(x + 2, y + 7, x + 10, y + 9, STEEL);
			}
			case 1 -> {
				// Chestplate — a shoulder bar over a torso box.
				gfx.fill(x + 2, y + 2, x + 10, y + 4, STEEL);
				gfx.fill(x + 3, y + 4, x + 9, y + 10, STEEL);
			}
			case 2 -> {
				// Leggings — a waistband + two leg strips with a crotch gap.
				gfx.fill(x + 3, y + 2, x + 9, y + 4, STEEL);
				gfx.fill(x + 3, y + 4, x + 5, y + 10, STEEL);
				gfx.fill(x + 7, y + 4, x + 9, y + 10, STEEL);
			}
			// Piece 3, and any out-of-range index, draws boots.
			default -> {
				// Boots — two separate boot blocks.
				gfx.fill(x + 2, y + 5, x + 5, y + 10, STEEL);
				gfx.fill(x + 7, y + 5, x + 10, y + 10, STEEL);
			}
		}
	}

	private void maybeRenderSlotHint(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
		int rowY = 40;
		if (hoveringSlot(mouseX, mouseY, 140, rowY) && menu.slots.get(SLOT_WEAPON).getItem().isEmpty()) {
			gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.guard_marker.slot_hint.weapon"), mouseX, mouseY);
			// Return after the first match so only one tooltip is set per frame; the weapon slot
			// is checked first.
			return;
		}
		for (int i = 0; i < 4; i++) {
			if (hoveringSlot(mouseX, mouseY, 176 + i * 18, rowY) && menu.slots.get(1 + i).getItem().isEmpty()) {
				gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.guard_marker.slot_hint." + ARMOR_HINTS[i]), mouseX, mouseY);
				return;
			}
		}
	}

	private boolean hoveringSlot(int mouseX, int mouseY, int slotX, int slotY) {
		int sx = leftPos + slotX, sy = topPos + slotY;
		// Half-open 16x16 box, so with sx=100 the pixels 100..115 count as hovering.
		return mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
	}
}
