package com.sylenix.tier.t2_transport.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.menu.CargoCarMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Cargo-car screen — chassis frame + module-rule headline + per-module contents
 * inset + shared player satchel. Reads {@link #menu} directly for module type,
 * tank level, and tank capacity.
 *
 * <p>Panel layout (176 × 172 px):
 * <pre>
 *   ┌─ panel header (frame corners, title) ────────────────── y=4 ─┐
 *   │  rule                                         ── y=14 ────── │
 *   │  MODULE  [slot inset]                             ── y=18 ── │
 *   │  …module-specific dim inset (y=38)…                 ── y=38 ── │
 *   │  ── INVENTORY ──── divider                       ── y=78 ── │
 *   │  [3 × 9 player grid]                              ── y=89 ── │
 *   │  [1 × 9 hotbar]                                   ── y=147 ─ │
 *   └──────────────────────────────────────────────────────────────┘
 * </pre>
 *
 * <p>Module-specific dimension inset:
 * <ul>
 *   <li>{@link CargoModuleType#INVENTORY}/{@link CargoModuleType#FLAT_BLOCK}
 *       — grid inset in rows of nine (size determined by
 *       {@link CargoCarMenu#contentsSlotCount}).
 *   <li>{@link CargoModuleType#HOPPER} — single hopper slot + hint label.
 *   <li>{@link CargoModuleType#TANK} — vertical fluid gauge with mB-over-
 *       cap readout.
 *   <li>{@link CargoModuleType#PASSENGER} — centred hint label.
 * </ul>
 */
public class CargoCarScreen extends AbstractContainerScreen<CargoCarMenu> {

    private static final int IMG_W = 176;
    private static final int IMG_H = 172;

    /** MODULE slot layout — single 18 px slot at panel-relative (8, 18). */
    private static final int MODULE_SLOT_X = 8;
    private static final int MODULE_SLOT_Y = 18;

    /** Module-specific inset origin (matches the slot-block {@code x}). */
    private static final int CONTENTS_X = 8;
    private static final int CONTENTS_Y = 38;

    /** Hopper slot (single, mounted). */
    private static final int HOPPER_X = 80;
    private static final int HOPPER_Y = 38;

    /** Headline rule below the title — panel-relative. */
    private static final int RULE_HEAD_Y = 14;

    /** Divider rule + INVENTORY label above the player grid — panel-relative. */
    private static final int SATCHEL_Y = 78;

    /** Player-inventory grid top — panel-relative. */
    private static final int INV_Y = 90;
    /** Hotbar row — panel-relative. */
    private static final int HOTBAR_Y = 148;

    /** Tank gauge geometry. */
    private static final int TANK_GAUGE_X = 76;
    private static final int TANK_GAUGE_Y = 36;
    private static final int TANK_GAUGE_W = 24;
    private static final int TANK_GAUGE_H = 36;

    public CargoCarScreen(CargoCarMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // The chassis frame draws its own title and inventory labels; the
        // inherited label renders are pushed off the render area so they
        // don't double-stack on top of ours.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme t = MenuThemes.current();
        boolean shadow = t.dropShadow();

        // ── Chassis frame ────────────────────────────────────────────
        t.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        t.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // ── Module-rule headline ─────────────────────────────────────
        t.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // ── MODULE row: dim inset slot at (8,18) ─────────────────────
        t.paintSlotInset(gfx, leftPos + MODULE_SLOT_X, topPos + MODULE_SLOT_Y);

        // ── Module-specific dimension inset ──────────────────────────
        CargoModuleType type = menu.moduleType();
        // Null means no module is installed, and only the module region changes. The grid, divider
        // and pill still draw.
        if (type == null) {
            // EMPTY module — "no module installed" hint over the module
            // region. Divider + satchel below still draw.
            paintNoModuleHint(gfx, t, shadow);
        } else {
            switch (type) {
                case INVENTORY, FLAT_BLOCK ->
                        paintGridSlotInsets(gfx, t, menu.contentsSlotCount());
                case HOPPER -> paintHopperBody(gfx, t, shadow);
                case TANK -> paintTankBody(gfx, t, shadow);
                case PASSENGER -> paintPassengerBody(gfx, t, shadow);
                // Any type not listed draws no inset at all.
                default -> { }
            }
        }

        // ── Player-inventory grid ────────────────────────────────────
        // Three inset rows × 9 + hotbar row × 9. The items themselves are
        // drawn by the superclass; we just paint each slot's backdrop.
        for (int row = 0; row < 3; row++) {
            // Rows sit 18 px apart at y 90, 108 and 126, as the menu's slots. The hotbar at 148
            // leaves a 4 px gap below the last row.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                int x = leftPos + 8 + col * 18;
                t.paintSlotInset(gfx, x, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            int x = leftPos + 8 + col * 18;
            t.paintSlotInset(gfx, x, topPos + HOTBAR_Y);
        }

        // ── MODULE label ─────────────────────────────────────────────
        Component moduleLbl = Component.translatable("sylenix.menu.cargo_car.slot.module");
        gfx.text(this.font, moduleLbl,
                leftPos + MODULE_SLOT_X + 20, topPos + MODULE_SLOT_Y + 4,
                t.mutedColor(), shadow);

        Component inventory = Component.translatable("sylenix.menu.cargo_car.divider");
        // Measure the text first so the rules can split around it cleanly.
        int invW = this.font.width(inventory);
        int totalW = imageWidth - 16;
        // Rules take what remains after the label and an 8 px gap, split evenly. For example,
        // panel 176 gives 160 total; with a label 50 px wide, each rule is (160 − 50 − 8) / 2 = 51
        // px. A label wider than 152 px drives this to zero or below.
        int eachRule = (totalW - invW - 8) / 2;
        t.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        // The second rule is right-aligned to the inner right edge, so an odd leftover pixel lands
        // next to the label.
        t.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);
        // Raised 3 px so the text sits across the rule line.
        gfx.text(this.font, inventory,
                leftPos + (imageWidth - invW) / 2, topPos + SATCHEL_Y - 3,
                t.mutedColor(), shadow);

        // ── Title line + module type pill (painted after the rules so
        //    they sit on top of any rule pixels passing underneath) ──
        gfx.text(this.font, this.title, leftPos + 8, topPos + 4, t.titleColor(), shadow);
        // Given null, the pill shows the "none" label with a muted dot.
        renderModulePill(gfx, t, shadow, type);

        // Called last so slot items and tooltips draw over the backdrops painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void paintGridSlotInsets(GuiGraphicsExtractor gfx, MenuTheme t, int count) {
        // For example, 27 slots gives 3 rows, 28 gives 4, and 0 gives no rows.
        int rows = (count + 8) / 9; // ceil
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 9; c++) {
                // Ends a partial last row. With 28 slots, the fourth row paints only one inset.
                if (r * 9 + c >= count) break;
                int x = leftPos + 8 + c * 18;
                int y = topPos + CONTENTS_Y + r * 18;
                t.paintSlotInset(gfx, x, y);
            }
        }
    }

    private void paintHopperBody(GuiGraphicsExtractor gfx, MenuTheme t, boolean shadow) {
        // Single hopper slot at (80, 38) with a centred hint label below.
        t.paintSlotInset(gfx, leftPos + HOPPER_X, topPos + HOPPER_Y);
        Component hint = Component.translatable("sylenix.menu.cargo_car.hopper.hint");
        int w = this.font.width(hint);
        gfx.text(this.font, hint,
                leftPos + (imageWidth - w) / 2, topPos + HOPPER_Y + 22,
                t.mutedColor(), shadow);
    }

    private void paintTankBody(GuiGraphicsExtractor gfx, MenuTheme t, boolean shadow) {
        // Vertical gauge at (76, 36) — 24 px wide, 36 px tall. Fill height
        // proportional to tankMb / tankCap. Readout below shows mB / cap.
        float frac = clamp((float) menu.tankMb() / menu.tankCap());
        // The float cast stops the division from truncating to 0. For example, 4000 of 8000 mB
        // fills half the gauge.
        t.paintVerticalProgress(gfx, leftPos + TANK_GAUGE_X, topPos + TANK_GAUGE_Y,
                TANK_GAUGE_W, TANK_GAUGE_H, frac);

        Component readout = Component.translatable(
                "sylenix.menu.cargo_car.tank.readout",
                menu.tankMb(), menu.tankCap());
        int rW = this.font.width(readout);
        // Centred under the gauge, with its centre x at 76 + 12 = 88 px.
        gfx.text(this.font, readout,
                leftPos + TANK_GAUGE_X + TANK_GAUGE_W / 2 - rW / 2,
                topPos + TANK_GAUGE_Y + TANK_GAUGE_H + 2,
                t.mutedColor(), shadow);
    }

    private void paintPassengerBody(GuiGraphicsExtractor gfx, MenuTheme t, boolean shadow) {
        // Centred hint line in the module region.
        Component line = Component.translatable("sylenix.menu.cargo_car.passenger.hint");
        int w = this.font.width(line);
        // Uses the same y of 50 as the no-module hint, but in the title colour rather than muted.
        gfx.text(this.font, line,
                leftPos + (imageWidth - w) / 2, topPos + 50,
                t.titleColor(), shadow);
    }

    private void paintNoModuleHint(GuiGraphicsExtractor gfx, MenuTheme t, boolean shadow) {
        Component line = Component.translatable("sylenix.menu.cargo_car.no_module");
        int w = this.font.width(line);
        gfx.text(this.font, line,
                leftPos + (imageWidth - w) / 2, topPos + 50,
                t.mutedColor(), shadow);
    }

    private void renderModulePill(GuiGraphicsExtractor gfx, MenuTheme t, boolean shadow, CargoModuleType type) {
        Component label = type == null
                ? Component.translatable("sylenix.menu.cargo_car.pill.none")
                : Component.translatable("sylenix.menu.cargo_car.pill." + type.getSerializedName());
        int dotColor = type == null ? t.mutedColor() : t.accentColor();
        int labelW = this.font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The dot sits 7 px left of the text. Being 3 px wide, it leaves a 4 px gap before the
        // label.
        int dotX = textX - 7;
        // Two px below the text top, so the 3 px dot sits roughly mid-line.
        int dotY = topPos + 6;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, topPos + 4, t.mutedColor(), shadow);
    }

    private static float clamp(float v) {
        // Limits the gauge fraction to 0–1, so an overfull tank paints full and a negative level
        // paints empty.
        return Math.max(0f, Math.min(1f, v));
    }
}
