package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.fluid.network.NetworkStatus;
import com.sylenix.multiblock.manifold.ManifoldRole;
import com.sylenix.tier.t2_steam.menu.AbstractManifoldMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import java.util.Locale;

/**
 * Shared base-menu chrome for manifold screens. Paints the panel,
 * frame and corner brackets, the connection status pill, the title,
 * a horizontal rule under the title, the role strip, the three live
 * stat values, and the stored-fluid bar.
 *
 * Subclasses provide:
 *
 * <ul>
 *   <li>The concrete menu type (with its role enum + field getters).
 *   <li>Optionally {@link #labelForRole(Enum)} — each role's display label.
 * </ul>
 *
 * <p>Everything else (status pill, stat row, bar, role strip) is
 * rendered here. The role strip wraps to a second row when the chips
 * don't fit in one, and then shifts the stat block down so the chip
 * row doesn't overlap.
 */
public abstract class AbstractManifoldScreen<R extends Enum<R> & ManifoldRole, M extends AbstractManifoldMenu<R>>
        extends AbstractContainerScreen<M> {

    protected static final int IMG_W = 224;
    protected static final int IMG_H = 130;

    private static final int TITLE_Y = 6;
    private static final int RULE_HEAD_Y = 18;          // hairline rule under title
    private static final int STATUS_TEXT_Y = 7;
    private static final int STATUS_DOT_Y = STATUS_TEXT_Y + 2;
    private static final int ROLE_STRIP_Y = 24;         // top of role chips (first row)
    private static final int CHIP_ROW_HEIGHT = 16;      // vertical offset per wrapped row
    private static final int CHIP_GAP_X = 4;
    private static final int CHIP_PAD_X = 5;
    private static final int CHIP_PAD_Y = 2;            // above text, below text for the pill fill
    private static final int STAT_ROW_Y = 44;           // value text row
    private static final int STAT_ICON_Y = 42;
    private static final int STAT_CELLS = 3;            // pressure / temperature / lift
    private static final int STAT_CELL_W = 66;
    private static final int STAT_CELL_X0 = 12;
    private static final int STAT_ICON_OFFSET = 4;      // icon sits 4 px inside the cell
    private static final int STAT_TEXT_OFFSET = STAT_ICON_OFFSET + 8;   // text starts 8 px after icon

    private static final int STORED_LABEL_Y = 62;
    private static final int STORED_BAR_X = 12;
    private static final int STORED_BAR_W = 200;
    private static final int STORED_BAR_Y = 70;
    private static final int STORED_BAR_H = 10;
    private static final int STORED_READOUT_Y = 86;

    private static final int ICON_COLOR_PRESS    = 0xFFB89A4A; // warm copper
    private static final int ICON_COLOR_TEMP     = 0xFFC65A2A; // thermometer red
    private static final int ICON_COLOR_LIFT     = 0xFF6CB85A; // green
    private static final int ICON_COLOR_DROP     = 0xFF4A82B8; // tiny drop

    /**
     * Row offset (0 or {@link #CHIP_ROW_HEIGHT}) applied to the stat
     * block, so a wrapped role strip on the top doesn't overlap the
     * stat row below. {@code 0} when the chips fit on one row;
     * {@code +16} when they wrap to a second row.
     */
    private int statShiftY = 0;

    /** Left-x of each stat cell after layout, for hit tests / tooltips. */
    private final int[] cellLefts = new int[STAT_CELLS];

    /**
     * Hit-rect tables, one entry per role button. Filled in {@link #init()}
     * on every layout pass so {@code mouseClicked} can match the current
     * geometry without re-measuring the role strip.
     */
    private int[] chipLefts = new int[0];
    private int[] chipRights = new int[0];
    private int[] chipYs = new int[0];

    protected AbstractManifoldScreen(M menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Suppress vanilla's title + inventory labels; this screen draws
        // its own title in the header. Moving them far off-screen keeps
        // the vanilla render from showing them.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    /** Return the display label for a role; defaults to the role's display name. */
    protected Component labelForRole(R role) {
        return role.displayName();
    }

    @Override
    protected void init() {
        super.init();
        R[] roles = menu.validRoles();
        int n = roles.length;
        // Zero roles is treated like one: empty hit tables, so clicks and chip painting both skip
        // the strip.
        if (n <= 1) {
            // No selectable strip. statShiftY is zero; the stat row
            // lives at its canonical STAT_ROW_Y.
            chipLefts = new int[0]; chipRights = new int[0]; chipYs = new int[0];
            statShiftY = 0;
            return;
        }

        // Measure each role's label width. Chip width = text + padding.
        int[] widths = new int[n];
        int sum = 0;
        for (int i = 0; i < n; i++) {
            // Chip width is the label plus 5 px padding each side, e.g. a 30 px label gives a 40
            // px chip.
            widths[i] = this.font.width(labelForRole(roles[i])) + CHIP_PAD_X * 2;
            sum += widths[i];
        }
        int totalW = sum + CHIP_GAP_X * (n - 1);
        // One-row layout if the chips fit inside the screen's content
        // width (with ~8 px margin each side); otherwise wrap. The
        // break point is whatever balances row widths — a simple
        // halving.
        int maxRowW = this.imageWidth - 16;

        chipLefts = new int[n];
        chipRights = new int[n];
        chipYs = new int[n];

        if (totalW <= maxRowW) {
            // One-row, centred.
            int x = this.leftPos + (this.imageWidth - totalW) / 2;
            for (int i = 0; i < n; i++) {
                chipLefts[i] = x;
                chipRights[i] = x + widths[i];
                chipYs[i] = this.topPos + ROLE_STRIP_Y;
                x += widths[i] + CHIP_GAP_X;
            }
            statShiftY = 0;
            return;
        }

        // Two-row layout: split at the midpoint so row widths are
        // approximately half of totalW each. Both rows centred.
        int half = totalW / 2;
        int splitIdx = n;
        int cumW = 0;
        for (int i = 0; i < n; i++) {
            cumW += widths[i] + (i > 0 ? CHIP_GAP_X : 0);
            // The chip that pushes the running width past half opens row 2, except when it is the
            // first chip, so row 1 always holds at least one chip. With n ≥ 2, row 2 is never
            // empty either. Example: widths 40, 50, 60, 70 with gap 4 give totalW 232 and half
            // 116; cumW reaches 158 at i = 2, so the split is [40, 50] | [60, 70]. There is no
            // third row, so a row can still be wider than maxRowW.
            if (cumW > half) { splitIdx = (i == 0 ? 1 : i); break; }
        }
        int row1W = 0;
        for (int i = 0; i < splitIdx; i++) row1W += widths[i] + (i > 0 ? CHIP_GAP_X : 0);
        int row2W = 0;
        // The first chip of row 2 gets no leading gap, matching how row 1 is measured.
        for (int i = splitIdx; i < n; i++) row2W += widths[i] + (i > splitIdx ? CHIP_GAP_X : 0);

        int x = this.leftPos + (this.imageWidth - row1W) / 2;
        for (int i = 0; i < splitIdx; i++) {
            chipLefts[i] = x;
            chipRights[i] = x + widths[i];
            chipYs[i] = this.topPos + ROLE_STRIP_Y;
            x += widths[i] + CHIP_GAP_X;
        }
        x = this.leftPos + (this.imageWidth - row2W) / 2;
        for (int i = splitIdx; i < n; i++) {
            chipLefts[i] = x;
            chipRights[i] = x + widths[i];
            chipYs[i] = this.topPos + ROLE_STRIP_Y + CHIP_ROW_HEIGHT;
            x += widths[i] + CHIP_GAP_X;
        }
        // A shift of 16 moves the stat text from 44 to 60, the stored label from 62 to 78 and the
        // readout from 86 to 102. All of these stay inside IMG_H 130.
        statShiftY = CHIP_ROW_HEIGHT;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Panel + frame + corners.
        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // Hairline rule under the title.
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + RULE_HEAD_Y, this.imageWidth - 16);

        // Status pill (right-aligned) — painted first so the title's
        // clip knows where the pill's left edge is.
        int pillLeft = renderStatusPill(gfx, theme, shadow);

        // Title. Clip to the pill's left edge so long titles ellipsise
        // instead of overlapping the status readout.
        renderClippedTitle(gfx, theme, shadow, pillLeft);

        // Role chips.
        renderRoleChips(gfx, theme, shadow, mouseX, mouseY);

        // Stat row: three cells of (icon + value) evenly spaced.
        renderStatRow(gfx, theme, shadow);

        // Stored bar.
        renderStored(gfx, theme, shadow);

        // Tooltips for hovered cells / bar.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // The panel and chrome are painted before the base class, so whatever the base draws lands
        // on top of them.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderClippedTitle(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow, int pillLeft) {
        int titleX = this.leftPos + 8;
        int availableRight = pillLeft - 4;
        int avail = availableRight - titleX;
        String s = this.title.getString();
        // If the pill leaves no room (avail ≤ 0), the title is drawn unclipped. When avail is
        // narrower than the ellipsis, only "..." is drawn.
        if (avail > 0 && this.font.width(s) > avail) {
            int ell = this.font.width("...");
            s = this.font.plainSubstrByWidth(s, Math.max(0, avail - ell)) + "...";
        }
        gfx.text(this.font, Component.literal(s), titleX, this.topPos + TITLE_Y, theme.titleColor(), shadow);
    }

    /** Render the status pill on the right side of the header; returns the pill's left-x for title clipping. */
    private int renderStatusPill(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        Component label;
        int dotColor;
        if (!this.menu.linked()) {
            label = Component.translatable("sylenix.menu.manifold.status.unlinked");
            dotColor = theme.mutedColor();
        } else {
            NetworkStatus status = statusFromOrdinal(this.menu.statusOrdinal());
            // The gauge key is built from the lower-cased constant name. Renaming a NetworkStatus
            // constant also renames the key it looks up.
            Component stateLabel = Component.translatable("sylenix.gauge.status." + status.name().toLowerCase(Locale.ROOT));
            label = Component.translatable("sylenix.menu.manifold.status.connected",
                    stateLabel, this.menu.throughputMbps());
            // This switch expression has no default, so every NetworkStatus constant needs a case
            // here.
            dotColor = switch (status) {
                case OK                 -> 0xFF6CB85A;   // success
                case INSUFFICIENT_LIFT  -> 0xFFB04A4A;   // warn
                case FLUID_MISMATCH     -> 0xFFC65A2A;   // fault
                case RUPTURED           -> 0xFFB04A4A;
                case EMPTY              -> theme.mutedColor();
            };
        }
        int labelW = this.font.width(label);
        int rightX = this.leftPos + this.imageWidth - 8;
        int textX = rightX - labelW;
        // 7 px leaves room for the 3 px dot plus a 4 px gap before the text. Returning the dot's x
        // makes the title clip stop 4 px before the dot.
        int dotX = textX - 7;

        // Status dot — 3×3 tiny pixel in the state colour.
        gfx.fill(dotX, this.topPos + STATUS_DOT_Y, dotX + 3, this.topPos + STATUS_DOT_Y + 3, dotColor);
        gfx.text(this.font, label, textX, this.topPos + STATUS_TEXT_Y, theme.mutedColor(), shadow);
        return dotX;
    }

    /** Render role chips at their cached positions; a hovered unselected chip is tinted so the player sees what they're hovering. */
    private void renderRoleChips(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow, int mouseX, int mouseY) {
        // Chip arrays are sized in init() from validRoles(). The loop below indexes them by
        // roles.length, so the role list must keep its length between layout and paint.
        if (chipLefts.length == 0) return;   // 0 or 1 role: no strip
        R[] roles = this.menu.validRoles();
        int selected = this.menu.roleOrdinal();
        for (int i = 0; i < roles.length; i++) {
            boolean isSelected = i == selected;
            boolean isHovered = hoveringChip(i, mouseX, mouseY);
            int pillBg;
            int textColor;
            if (isSelected) {
                // Only the RGB of the theme colour is kept and the alpha is forced. Selected chips
                // get 0xC0, hovered chips 0x60, and idle chips 0x90 over the rule colour.
                pillBg = (theme.accentColor() & 0x00FFFFFF) | 0xC0000000;
                textColor = theme.titleColor();
            } else if (isHovered) {
                pillBg = (theme.accentColor() & 0x00FFFFFF) | 0x60000000;
                textColor = theme.titleColor();
            } else {
                pillBg = (theme.ruleColor() & 0x00FFFFFF) | 0x90000000;
                textColor = theme.mutedColor();
            }
            int pillX = chipLefts[i];
            int pillY = chipYs[i] - CHIP_PAD_Y;
            int pillX2 = chipRights[i];
            int pillY2 = chipYs[i] + this.font.lineHeight + CHIP_PAD_Y - 1;
            // These three fills trim one pixel off each corner: the top and bottom strips are
            // inset by 1 px and the middle band spans the full width.
            gfx.fill(pillX + 1, pillY, pillX2 - 1, pillY + 1, pillBg);
            gfx.fill(pillX, pillY + 1, pillX2, pillY2 - 1, pillBg);
            gfx.fill(pillX + 1, pillY2 - 1, pillX2 - 1, pillY2, pillBg);
            gfx.text(this.font, labelForRole(roles[i]),
                    pillX + CHIP_PAD_X, chipYs[i], textColor, shadow);
        }
    }

    /** Hit-test a chip rect against the current mouse position. */
    private boolean hoveringChip(int i, int mouseX, int mouseY) {
        // The hit rect is half-open: left and top are inclusive, right and bottom exclusive.
        return mouseX >= chipLefts[i] && mouseX < chipRights[i]
                && mouseY >= chipYs[i] - CHIP_PAD_Y
                && mouseY < chipYs[i] + this.font.lineHeight + CHIP_PAD_Y;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && chipLefts.length > 0) {
            // Event coordinates are truncated to int so clicks use the same integer grid as the
            // render-time mouse position.
            int mouseX = (int) event.x();
            int mouseY = (int) event.y();
            for (int i = 0; i < chipLefts.length; i++) {
                if (hoveringChip(i, mouseX, mouseY)) {
                    // The button id sent is the index into validRoles(), and roleOrdinal() is
                    // compared against that same index. The server side must map ids through the
                    // same role order. Clicking the already-selected chip sends nothing but still
                    // consumes the click.
                    if (i != this.menu.roleOrdinal() && this.minecraft != null && this.minecraft.gameMode != null) {
                        // Vanilla path — enqueues a ServerboundContainerButtonClickPacket.
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, i);
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void renderStatRow(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        Component pressValue = Component.translatable(
                "sylenix.menu.manifold.pressure.value",
                String.format("%.1f", this.menu.pressureTenths() / 10.0));
        Component tempValue = Component.translatable(
                "sylenix.menu.manifold.temperature.value",
                this.menu.temperatureK());
        // At or above 9999 the gas label replaces the numeric lift. The tooltip uses the same
        // threshold, so keep the two equal.
        Component liftValue = this.menu.maxLiftM() >= 9999
                ? Component.translatable("sylenix.menu.manifold.lift.value_gas")
                : Component.translatable(
                        "sylenix.menu.manifold.lift.value", this.menu.maxLiftM());

        paintCell(gfx, theme, shadow, 0, pressValue,   AbstractManifoldScreen::paintDialIcon,        ICON_COLOR_PRESS);
        paintCell(gfx, theme, shadow, 1, tempValue,    AbstractManifoldScreen::paintThermometerIcon, ICON_COLOR_TEMP);
        paintCell(gfx, theme, shadow, 2, liftValue,    AbstractManifoldScreen::paintUpArrowIcon,     ICON_COLOR_LIFT);
    }

    private void paintCell(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow, int cellIndex,
                           Component value, IconPainter iconPainter, int iconColor) {
        // Cells start at 12, 78 and 144 relative to the panel. The last one ends at 210, inside
        // the 224 px image.
        int cellLeft = STAT_CELL_X0 + cellIndex * STAT_CELL_W;
        // Cell positions are recorded while painting. maybeRenderTooltip reads them later in the
        // same frame, so the stat row must be painted before tooltips are checked.
        cellLefts[cellIndex] = cellLeft;
        iconPainter.paint(gfx, this.leftPos + cellLeft + STAT_ICON_OFFSET, this.topPos + STAT_ICON_Y + statShiftY, iconColor);
        gfx.text(this.font, value,
                this.leftPos + cellLeft + STAT_TEXT_OFFSET, this.topPos + STAT_ROW_Y + statShiftY, theme.bodyColor(), shadow);
    }

    private void renderStored(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        Component storedLabel = Component.translatable("sylenix.menu.manifold.stored.label");
        gfx.text(this.font, storedLabel,
                this.leftPos + STORED_BAR_X, this.topPos + STORED_LABEL_Y + statShiftY, theme.mutedColor(), shadow);

        // Tiny drop pictogram on the right of the label — small accent
        // marker that the row is about fluid, not some other quantity.
        int dropX = this.leftPos + STORED_BAR_X + STORED_BAR_W - 8;
        int dropY = this.topPos + STORED_LABEL_Y - 1 + statShiftY;
        paintDropIcon(gfx, dropX, dropY, ICON_COLOR_DROP);

        theme.paintHorizontalProgress(gfx,
                this.leftPos + STORED_BAR_X, this.topPos + STORED_BAR_Y + statShiftY,
                STORED_BAR_W, STORED_BAR_H,
                fillFraction(this.menu.storedMb(), this.menu.capacityMb()));

        Component readout = Component.translatable("sylenix.menu.manifold.stored.readout",
                this.menu.storedMb(), this.menu.capacityMb());
        int rw = this.font.width(readout);
        gfx.text(this.font, readout,
                this.leftPos + STORED_BAR_X + STORED_BAR_W / 2 - rw / 2, this.topPos + STORED_READOUT_Y + statShiftY, theme.mutedColor(), shadow);
    }

    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Stat cells — shifted by statShiftY so a wrapped role strip
        // doesn't desync the hover detection from the painted cells.
        for (int i = 0; i < STAT_CELLS; i++) {
            int cellLeft = this.leftPos + cellLefts[i];
            int cellRight = cellLeft + STAT_CELL_W;
            if (mouseX >= cellLeft && mouseX < cellRight
                    && mouseY >= this.topPos + STAT_ICON_Y + statShiftY
                    && mouseY < this.topPos + STAT_ROW_Y + statShiftY + this.font.lineHeight) {
                Component tip = switch (i) {
                    case 0 -> Component.translatable("sylenix.menu.manifold.pressure",
                            String.format("%.1f", this.menu.pressureTenths() / 10.0));
                    case 1 -> Component.translatable("sylenix.menu.manifold.temperature",
                            this.menu.temperatureK());
                    case 2 -> this.menu.maxLiftM() >= 9999
                            ? Component.translatable("sylenix.menu.manifold.lift_gas")
                            : Component.translatable("sylenix.menu.manifold.lift",
                                    this.menu.requiredLiftM(), this.menu.maxLiftM());
                    default -> null;
                };
                if (tip != null) gfx.setTooltipForNextFrame(this.font, tip, mouseX, mouseY);
                // The first matching cell wins and the stored-bar check is skipped for this frame.
                return;
            }
        }
        // Stored bar — shifted identically.
        int barX0 = this.leftPos + STORED_BAR_X;
        int barX1 = barX0 + STORED_BAR_W;
        int barY0 = this.topPos + STORED_BAR_Y + statShiftY;
        int barY1 = barY0 + STORED_BAR_H;
        if (mouseX >= barX0 && mouseX < barX1 && mouseY >= barY0 && mouseY < barY1) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.manifold.stored",
                            this.menu.storedMb(), this.menu.capacityMb()),
                    mouseX, mouseY);
        }
    }

    // ---- tiny pixel icons ----------------------------------------------

    /** Small dial icon: ring + centre pin suggesting a pressure gauge. */
    private static void paintDialIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // Dial outline (5×5 ring with empty centre)
        gfx.fill(x + 1, y,     x + 4, y + 1, color);
        gfx.fill(x,     y + 1, x + 1, y + 4, color);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);
        // Centre pin
        gfx.fill(x + 2, y + 2, x + 3, y + 3, color);
    }

    /** Thermometer icon: stem with a round bulb at the bottom. */
    private static void paintThermometerIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y,     x + 3, y + 4, color);     // stem
        gfx.fill(x + 1, y + 4, x + 4, y + 7, color);     // bulb (3×3)
    }

    /** Up-arrow icon: chevron + stem suggesting lift capacity. */
    private static void paintUpArrowIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y,     x + 3, y + 1, color);     // tip
        gfx.fill(x + 1, y + 1, x + 4, y + 2, color);
        gfx.fill(x,     y + 2, x + 5, y + 3, color);
        gfx.fill(x + 2, y + 3, x + 3, y + 7, color);     // stem
    }

    /** Drop icon (tiny) for the Stored header row. */
    private static void paintDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y,     x + 3, y + 2, color);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x,     y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }

    /** Fill fraction of amount over capacity, clamped to [0, 1]; 0 when capacity is not positive. */
    private static float fillFraction(int amount, int capacity) {
        // A non-positive capacity yields an empty bar. Negative amounts clamp to 0 and overfill
        // clamps to 1, e.g. 1500 of 1000 fills the bar.
        if (capacity <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) amount / (float) capacity));
    }

    private static NetworkStatus statusFromOrdinal(int ordinal) {
        NetworkStatus[] all = NetworkStatus.values();
        // An out-of-range ordinal falls back to EMPTY, so indexing values() never throws and the
        // dot shows the muted colour.
        return (ordinal < 0 || ordinal >= all.length) ? NetworkStatus.EMPTY : all[ordinal];
    }

    @FunctionalInterface
    private interface IconPainter {
        void paint(GuiGraphicsExtractor gfx, int x, int y, int color);
    }
}
