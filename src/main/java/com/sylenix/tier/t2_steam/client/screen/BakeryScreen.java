package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.gui.sideconfig.SideConfigDrawer;
import com.sylenix.client.gui.sideconfig.SideConfigToggleButton;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.tier.t2_steam.block.BakeryEndpoints;
import com.sylenix.tier.t2_steam.menu.BakeryMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Two-column screen for the Bakery.
 *
 * Layout (260 x 186):
 *
 *   - Panel + corner brackets, palette supplied by the active
 *     {@link MenuTheme}.
 *   - TOP rule under the machine title; COLUMN headers
 *     (material / instruments) above a vertical divider.
 *   - LEFT column (material):
 *       Flour  (24, 26) -- inset slot with flour-pile glyph
 *       Yeast  (24, 48) -- inset slot with small jar glyph
 *       Dough  (80, 37) -- inset slot with pale dough-ball glyph
 *       Bread  (136, 37) -- inset slot with golden-loaf glyph
 *       Kneading progress bar -> horizontal, at (44..76, 42..48)
 *       Baking progress bar   -> horizontal, at (100..132, 42..48)
 *   - VERTICAL divider splits left/right.
 *   - RIGHT column (instruments):
 *       STEAM PRESSURE gauge at (183..195, 42..74) with pressure icon
 *         glyph above. Reads out "X.X".
 *       WATER gauge at (223..235, 42..74) with water-drop glyph above.
 *   - Player inventory (49..211, 107..161).
 *   - Hotbar (49..211, 165..181).
 */
public class BakeryScreen extends AbstractContainerScreen<BakeryMenu>
        implements SylenixExclusionHandler.JeiExclusionAware {

    // -------------------- Dimensions --------------------
    private static final int IMG_W = 260;
    private static final int IMG_H = 186;

    // Title / column labels
    private static final int TITLE_Y        = 6;
    private static final int RULE_HEAD_Y    = 18;    // top rule just below title
    private static final int COL_LABEL_Y    = 22;    // "material" / "instruments"

    // Material zone spans 18..156; divider at 162; instruments zone 170..252.
    private static final int MAT_COL_LEFT   = 18;
    private static final int MAT_COL_RIGHT  = 156;
    private static final int INST_COL_LEFT  = 170;
    private static final int INST_COL_RIGHT = 252;

    // Left column layout
    private static final int FLOUR_X        = 24;
    private static final int FLOUR_Y        = 26;
    private static final int YEAST_X        = 24;
    private static final int YEAST_Y        = 48;
    private static final int DOUGH_X        = 80;
    private static final int DOUGH_Y        = 37;
    private static final int OUT_X          = 136;
    private static final int OUT_Y          = 37;

    private static final int KNEAD_BAR_X    = 44;    // between Flour/Yeast and Dough
    private static final int BAKE_BAR_X     = 100;   // between Dough and Bread
    private static final int BAR_Y          = 42;
    private static final int BAR_W          = 32;
    private static final int BAR_H          = 6;

    // Right column layout
    private static final int PRESSURE_GAUGE_X = 183;
    private static final int WATER_GAUGE_X    = 223;
    private static final int INST_Y_SHIFT     = 8;
    private static final int GAUGE_W          = 12;
    private static final int GAUGE_H          = 32;
    private static final int ICON_Y           = 32;
    private static final int GAUGE_Y          = 42;
    private static final int READOUT_Y        = 76;

    // Divider layout
    private static final int DIVIDER_TOP    = 24;
    /**
     * The divider ends at the readout row, 76, so it stops where the gauge readouts begin.
     */
    private static final int DIVIDER_BOTTOM = 76;
    private static final int DIVIDER_X      = 162;

    // Inventory grid sits below a divider rule.
    private static final int INV_X          = 49;
    private static final int SATCHEL_Y      = 96;    // divider rule y
    /**
     * 3 rows x 18 = 54, so the grid spans 107..161.
     */
    private static final int INV_Y          = 107;   // 3 rows x 18
    private static final int HOTBAR_Y       = 165;

    // Fixed denominator for the pressure gauge, in tenths.
    private static final int PRESSURE_GAUGE_CAP_X10 = 30;

    // Pressure/water icon palette. We hand-stamp each with fill calls only.
    private static final int ICON_COLOR_PRESS = 0xFFB89A4A; // brass
    private static final int ICON_COLOR_WATER = 0xFF4A82B8; // steel blue

    // Item-slot glyph palette. These are drawn inside the slot interior,
    // ignored by slot logic (renderer only).
    private static final int ICON_COLOR_FLOUR = 0xFFE8D8B0; // pale wheat
    private static final int ICON_COLOR_JAR   = 0xFF8A7A5A; // muted glass
    private static final int ICON_COLOR_YEAST = 0xFFD8C878; // golden yeast
    private static final int ICON_COLOR_DOUGH = 0xFFE8DCC0; // dough cream
    private static final int ICON_COLOR_BREAD = 0xFFB8803E; // golden crust brown
    private static final int ICON_COLOR_CRUST = 0xFF8A5A28; // darker crust shade

    @Override
    public List<Rect2i> additionalExclusionRects() {
        // The area is excluded only while the drawer is open. Before init the drawer is null, so
        // the list is empty.
        return sideConfigDrawer != null && sideConfigDrawer.isOpen()
                ? List.of(sideConfigDrawer.bounds())
                : List.of();
    }

    private SideConfigDrawer sideConfigDrawer;

    public BakeryScreen(BakeryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Custom layout; we render our own title + labels.
        this.titleLabelY = -1000;
        // Both vanilla labels are pushed well outside the panel, both far above. This leaves the
        // custom title, column labels and divider label as the only visible text.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // Rebuilt on every init, which also runs on window resize, so layout always uses the
        // current leftPos/topPos.
        this.sideConfigDrawer = new SideConfigDrawer(
                BakeryEndpoints.spec(),
                this.menu::faceFor,
                this.menu,
                Component.translatable("sylenix.sideconfig.title"));
        this.sideConfigDrawer.layout(this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // Placed 4 px right of the panel's right edge and 4 px below its top. The lambdas read the
        // field when called, so they always act on the drawer built by the latest init.
        SideConfigToggleButton toggle = new SideConfigToggleButton(
                this.leftPos + this.imageWidth + 4,
                this.topPos + 4,
                b -> this.sideConfigDrawer.toggle(),
                () -> this.sideConfigDrawer != null && this.sideConfigDrawer.isOpen());
        this.addRenderableWidget(toggle);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Panel
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Top rule + column labels
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT, "sylenix.menu.bakery.column.material");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, "sylenix.menu.bakery.column.instruments");

        // Vertical divider -- muted theme ink at ~50% alpha.
        int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM,
                dividerColor);

        // Left column slots (inset)
        theme.paintSlotInset(gfx, leftPos + FLOUR_X, topPos + FLOUR_Y);
        theme.paintSlotInset(gfx, leftPos + YEAST_X, topPos + YEAST_Y);
        theme.paintSlotInset(gfx, leftPos + DOUGH_X, topPos + DOUGH_Y);
        theme.paintSlotInset(gfx, leftPos + OUT_X,   topPos + OUT_Y);

        // Slot-interior glyphs -- only paint when the slot is empty so the
        // real item icon is not obscured.
        paintSlotGlyphs(gfx);

        // Inventory + hotbar slots at custom positions.
        for (int row = 0; row < 3; row++) {
            // 3 rows x 9 columns at an 18 px pitch. Rows start at 107, 125 and 143 and end at 161,
            // leaving a 4 px gap above the hotbar at 165.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                int x = leftPos + INV_X + col * 18;
                theme.paintSlotInset(gfx, x, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            int x = leftPos + INV_X + col * 18;
            theme.paintSlotInset(gfx, x, topPos + HOTBAR_Y);
        }

        // Gauge icons above each gauge (small glyph).
        int pressGaugeCx = leftPos + PRESSURE_GAUGE_X + GAUGE_W / 2;
        paintPressureIcon(gfx, pressGaugeCx - 2, topPos + ICON_Y + 1, ICON_COLOR_PRESS);

        int waterGaugeCx = leftPos + WATER_GAUGE_X + GAUGE_W / 2;
        paintWaterDropIcon(gfx, waterGaugeCx - 2, topPos + ICON_Y, ICON_COLOR_WATER);

        // Pressure gauge
        theme.paintVerticalProgress(gfx,
                leftPos + PRESSURE_GAUGE_X, topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H,
                fillFraction(menu.steamPressureX10(), PRESSURE_GAUGE_CAP_X10));

        // Water gauge
        theme.paintVerticalProgress(gfx,
                leftPos + WATER_GAUGE_X, topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H,
                fillFraction(menu.waterMb(), 4000));

        // Readouts under gauges
        Component pressReadout = Component.translatable(
                "sylenix.menu.bakery.gauge.pressure.readout",
                String.format("%.1f", menu.steamPressureX10() / 10.0));
        int pressW = font.width(pressReadout);
        gfx.text(font, pressReadout,
                leftPos + PRESSURE_GAUGE_X + GAUGE_W / 2 - pressW / 2,
                topPos + READOUT_Y, theme.mutedColor(), shadow);

        Component waterReadout = Component.translatable(
                "sylenix.menu.bakery.gauge.water.readout",
                menu.waterMb());
        int waterW = font.width(waterReadout);
        gfx.text(font, waterReadout,
                leftPos + WATER_GAUGE_X + GAUGE_W / 2 - waterW / 2,
                topPos + READOUT_Y, theme.mutedColor(), shadow);

        // Progress bars: kind 1 = kneading, kind 2 = baking
        float frac = computeProgressFraction();
        // Only the bar of the active kind gets the fraction and the other is drawn empty. Any kind
        // other than 1 or 2 leaves both bars empty.
        int kind = menu.recipeKind();
        theme.paintHorizontalProgress(gfx,
                leftPos + KNEAD_BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
                kind == 1 ? frac : 0f);
        theme.paintHorizontalProgress(gfx,
                leftPos + BAKE_BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
                kind == 2 ? frac : 0f);

        // Inventory divider above the player grid: a rule segment on each
        // side with the label centered between them.
        Component divider = Component.translatable("sylenix.menu.bakery.divider");
        int divW = font.width(divider);
        int totalW = imageWidth - 16;
        // The label is centred with a 4 px gap on each side. For example, with divW = 40: totalW =
        // 244, eachRule = (244 - 40 - 8) / 2 = 98. The left rule spans 8..106, the label 110..150,
        // and the right rule 154..252.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);
        // Drawn 3 px above the rule so the text straddles the rule line.
        gfx.text(font, divider,
                leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // Title
        gfx.text(font, title, leftPos + 8, topPos + TITLE_Y, theme.titleColor(), shadow);

        // Status tag (top-right small text)
        renderStatus(gfx, theme);

        // Tooltips
        maybeRenderTooltip(gfx, mouseX, mouseY);

        if (this.sideConfigDrawer != null) {
            Minecraft mc = Minecraft.getInstance();
            // Facing is re-read from the live block state every frame. It is skipped when no level
            // is loaded or the block has no horizontal FACING, and the drawer then keeps its last
            // facing.
            if (mc.level != null) {
                BlockState state = mc.level.getBlockState(this.menu.blockPos());
                if (state.hasProperty(HorizontalDirectionalBlock.FACING)) {
                    this.sideConfigDrawer.setFacing(state.getValue(HorizontalDirectionalBlock.FACING));
                }
            }
            this.sideConfigDrawer.render(gfx, mouseX, mouseY);
        }
        // The drawer panel is painted before super so slot items and widgets draw over it. Its
        // popup is painted after super so it sits above item icons; moving either call changes
        // what covers what.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        if (this.sideConfigDrawer != null) {
            this.sideConfigDrawer.renderPopup(gfx, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The drawer sees the click first. A click it consumes never reaches the slots beneath it,
        // so an open drawer cannot trigger slot clicks under its bounds.
        if (this.sideConfigDrawer != null && this.sideConfigDrawer.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical scroll amount is passed to the drawer; horizontal scroll goes to super
        // alone.
        if (this.sideConfigDrawer != null && this.sideConfigDrawer.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ---------------------------------------------------------------
    // Column labels + slot glyphs

    /** Small label centered over a column extent. */
    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme, int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = font.width(label);
        // Material centre is (18 + 156) / 2 = 87; instruments centre is (170 + 252) / 2 = 211.
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, label, leftPos + cx - w / 2, topPos + COL_LABEL_Y, theme.mutedColor(), shadow);
    }

    /**
     * Slot indices 0..3 are taken to be flour, yeast, dough and bread in the menu's slot order.
     * maybeRenderTooltip relies on the same indices, so both must change together. Glyphs sit 2 px
     * inside the inset.
     */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Flour slot
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintFlourPileGlyph(gfx, leftPos + FLOUR_X + 2, topPos + FLOUR_Y + 2);
        }
        // Yeast slot
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintYeastJarGlyph(gfx, leftPos + YEAST_X + 2, topPos + YEAST_Y + 2);
        }
        // Dough slot
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintDoughBallGlyph(gfx, leftPos + DOUGH_X + 2, topPos + DOUGH_Y + 2);
        }
        // Bread slot
        if (menu.slots.get(3).getItem().isEmpty()) {
            paintBreadLoafGlyph(gfx, leftPos + OUT_X + 2, topPos + OUT_Y + 2);
        }
    }

    /** 8x6 flour pile glyph, bottom-anchored so it reads as a scoop. */
    private static void paintFlourPileGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Stepped mound: wider at base, narrow at top.
        gfx.fill(x + 5, y + 4, x + 7, y + 5, ICON_COLOR_FLOUR);
        gfx.fill(x + 4, y + 5, x + 8, y + 7, ICON_COLOR_FLOUR);
        gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_FLOUR);
        gfx.fill(x + 2, y + 9, x + 10, y + 10, ICON_COLOR_FLOUR);
    }

    /** 6x8 yeast jar glyph: lid, body, inner fill. */
    private static void paintYeastJarGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 2, x + 8, y + 3, ICON_COLOR_JAR);     // lid
        gfx.fill(x + 3, y + 4, x + 9, y + 10, ICON_COLOR_JAR);    // body
        gfx.fill(x + 4, y + 6, x + 8, y + 9, ICON_COLOR_YEAST);   // inner yeast
    }

    /** 6x5 dough ball glyph. */
    private static void paintDoughBallGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 4, x + 8, y + 5, ICON_COLOR_DOUGH);
        gfx.fill(x + 3, y + 5, x + 9, y + 8, ICON_COLOR_DOUGH);
        gfx.fill(x + 4, y + 8, x + 8, y + 9, ICON_COLOR_DOUGH);
    }

    /** 8x6 bread loaf glyph, rounded-top. */
    private static void paintBreadLoafGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 3, x + 8, y + 4, ICON_COLOR_BREAD);
        gfx.fill(x + 3, y + 4, x + 9, y + 5, ICON_COLOR_BREAD);
        gfx.fill(x + 2, y + 5, x + 10, y + 9, ICON_COLOR_BREAD);
        gfx.fill(x + 4, y + 6, x + 8, y + 7, ICON_COLOR_CRUST);  // score line
    }

    // ---------------------------------------------------------------
    // Gauge icons

    /** 5x5 pressure gauge icon: square outline with a center pivot. */
    private static void paintPressureIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 1, y + 0, x + 4, y + 1, color);  // top
        gfx.fill(x + 0, y + 1, x + 1, y + 4, color);  // left
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);  // right
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);  // bottom
        gfx.fill(x + 2, y + 2, x + 3, y + 3, color);  // needle pivot
    }

    /** Water drop icon: stepped taper. */
    private static void paintWaterDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y + 0, x + 3, y + 2, color);  // top point
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x + 0, y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }

    // ---------------------------------------------------------------
    // Status tags + tooltips

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int statusCode = menu.status();
        int kind = menu.recipeKind();
        Component label;
        int dotColor;
        // Blocking status codes win over the recipe kind, with 4 checked first. Status 0 or any
        // unlisted code falls through to the kind, and a kind other than 1 or 2 shows idle. Red
        // marks a missing input or research, orange a full output, green a running recipe.
        if (statusCode == 4) {
            label = Component.translatable("sylenix.menu.bakery.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (statusCode == 1) {
            label = Component.translatable("sylenix.menu.bakery.status.requires_water");
            dotColor = 0xFFB04A4A;
        } else if (statusCode == 2) {
            label = Component.translatable("sylenix.menu.bakery.status.requires_steam");
            dotColor = 0xFFB04A4A;
        } else if (statusCode == 3) {
            label = Component.translatable("sylenix.menu.bakery.status.output_full");
            dotColor = 0xFFC65A2A;
        } else if (kind == 1) {
            label = Component.translatable("sylenix.menu.bakery.status.dough");
            dotColor = 0xFF6CB85A;
        } else if (kind == 2) {
            label = Component.translatable("sylenix.menu.bakery.status.bake");
            dotColor = 0xFF6CB85A;
        } else {
            label = Component.translatable("sylenix.menu.bakery.status.idle");
            dotColor = theme.mutedColor();
        }
        int labelW = font.width(label);
        // Right-aligned label with a small status dot to its left.
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The dot is 3 px wide with a 4 px gap before the label.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + TITLE_Y + 1, theme.mutedColor(), shadow);
    }

    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The first match wins and returns. Slot hints appear only over empty slots, so a filled
        // slot keeps its normal item tooltip.
        if (hovering(mouseX, mouseY, FLOUR_X, FLOUR_Y) && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bakery.slot_hint.flour_in"),
                    mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, YEAST_X, YEAST_Y) && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bakery.slot_hint.yeast_in"),
                    mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, DOUGH_X, DOUGH_Y) && menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bakery.slot_hint.dough"),
                    mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, OUT_X, OUT_Y) && menu.slots.get(3).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bakery.slot_hint.bread_out"),
                    mouseX, mouseY);
            return;
        }
        // Pressure gauge tooltip
        if (hoveringRect(mouseX, mouseY,
                PRESSURE_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bakery.gauge.pressure",
                            String.format("%.1f", menu.steamPressureX10() / 10.0)),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY,
                WATER_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bakery.gauge.water",
                            menu.waterMb(), 4000),
                    mouseX, mouseY);
        }
    }

    private boolean hovering(int mouseX, int mouseY, int slotX, int slotY) {
        // 16x16 is the item area of a slot, not the full 18 px pitch.
        return hoveringRect(mouseX, mouseY, slotX, slotY, 16, 16);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // The range is half-open, so a 16 px slot at x = 24 covers mouse x 24..39.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    // ---------------------------------------------------------------
    // Shared helpers

    private static float fillFraction(int amount, int capacity) {
        // A non-positive capacity yields 0 instead of dividing by it. Negative amounts clamp to 0
        // and amounts above capacity to 1.
        if (capacity <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) amount / (float) capacity));
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // A total of 0 or less means no active recipe and shows an empty bar. Otherwise 50 of 200
        // ticks gives 0.25, clamped to 0..1.
        if (total <= 0) return 0f;
        return Math.min(1f, Math.max(0f, (float) menu.progressTicks() / (float) total));
    }
}
