package com.sylenix.tier.t2_transport.client.screen;

import com.sylenix.client.config.StationClientPrefs;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.tier.t2_transport.block.StationBlockEntity;
import com.sylenix.tier.t2_transport.data.CargoLoadingAction;
import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.data.ChimneyStyle;
import com.sylenix.tier.t2_transport.data.Livery;
import com.sylenix.tier.t2_transport.data.StationStatus;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.sylenix.tier.t2_transport.menu.StationMenu;
import com.sylenix.tier.t2_transport.network.StationLocomotiveCustomizePayload;
import com.sylenix.tier.t2_transport.network.StationRenamePayload;
import com.sylenix.tier.t2_transport.network.StationRulesUpdatePayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * Station container screen.
 *
 * <h2>Layout (closed drawer)</h2>
 * <ul>
 *   <li>{@code imageW=256, imageH=226}.</li>
 *   <li>Editable name (top-left, in title-color) + status pill
 *       (top-right). A small pencil glyph at the right end of the
 *       field underline indicates "click to rename" intent.</li>
 *   <li>Wrench toggle button on the right edge of the panel; clicking
 *       it pops the rules drawer open as a 154-px wide extension to
 *       the right.</li>
 *   <li>Buffer grid: 12 cols × 5 rows, {@code x0=20, y0=42}.</li>
 *   <li>Player inventory: 27-slot grid at y=144 + 9-slot hotbar at
 *       y=202, with a small {@code INVENTORY} sub-divider flanked by
 *       rules.</li>
 * </ul>
 */
public class StationScreen extends AbstractContainerScreen<StationMenu>
        implements SylenixExclusionHandler.JeiExclusionAware {

    /** Drawer-closed panel size. */
    private static final int IMG_W = 256;
    private static final int IMG_H = 226;

    /* Vertical layout anchors (panel-local Y). */
    private static final int EYEBROW_Y         = 6;     // top strip eyebrow
    private static final int NAME_Y            = 14;    // editable station name field
    private static final int RULE_HEAD_Y       = 30;    // BUFFER eyebrow rule
    private static final int BUFFER_EYEBROW_Y  = 32;
    private static final int BUFFER_X0         = 20;
    private static final int BUFFER_Y0         = 42;
    private static final int INV_X             = 47;    // (inv_w - 9*18)/2 ≈ 47
    private static final int INV_Y             = 144;
    private static final int HOTBAR_Y          = 202;
    private static final int INV_LABEL_Y       = 136;   // INVENTORY eyebrow rule
    private static final int STATUS_PILL_Y     = 9;

    /* Drawer geometry — the drawer panel starts at panel_x + imageW - 2,
       overlapping the main panel by 2 px. */
    private static final int DRAWER_W = 154;
    private static final int DRAWER_H = IMG_H;

    /* Drawer-local Y anchors. */
    private static final int RULES_HEAD_Y      = 6;
    private static final int RULES_HEAD_RULE_Y = 16;
    private static final int RULES_ROW_Y0      = 20;
    private static final int RULES_ROW_H       = 22;
    private static final int RULES_ROW_GAP     = 2;
    private static final int DRAWER_RULE_Y     = 142;
    private static final int BAY_HEAD_Y        = 148;
    private static final int LIVERY_LABEL_Y    = 164;
    private static final int LIVERY_ROW_Y      = 174;
    private static final int CHIMNEY_LABEL_Y   = 194;
    private static final int CHIMNEY_ROW_Y     = 204;

    /* Rule-row rectangles, refreshed while painting the drawer and
     * used for hit-testing in {@code mouseClicked}. */
    private final int[][] rulesRowRects = new int[CargoModuleType.values().length][4];

    private final StationClientPrefs prefs;
    private boolean drawerOpen;
    private EditBox nameEdit;
    private Button  wrenchBtn;

    public StationScreen(StationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // All labels are rendered manually inside {@link #extractRenderState};
        // park vanilla's automatic labels off-screen so they don't
        // double-render on top.
        this.titleLabelY     = -1000;
        this.inventoryLabelY = -1000;

        this.prefs = StationClientPrefs.load();
        this.drawerOpen = prefs.effectiveDrawerOpen();
        // Remember that the screen has been opened at least once.
        if (!prefs.drawerFirstOpenDone()) {
            prefs.markFirstOpenDone();
            // Written only once, the first time the screen is opened; later openings skip the
            // save.
            prefs.save();
        }
    }

    /* ---------- init / layout ---------- */

    @Override
    protected void init() {
        super.init();
        rebuildLayout();
    }

    private void rebuildLayout() {
        // All widgets are recreated, so the name field loses focus and cursor on every toggle or
        // re-init. Its text is re-read from the block entity.
        clearWidgets();
        // Editable name field — click to rename. Borderless; the
        // underline is painted in {@link #extractRenderState}.
        nameEdit = new EditBox(font, leftPos + 8, topPos + NAME_Y,
                180, 12, Component.translatable("sylenix.menu.station.rename"));
        // Input beyond 32 characters is not accepted by the field, so no longer name is ever sent
        // from here.
        nameEdit.setMaxLength(32);
        nameEdit.setValue(currentStationName());
        nameEdit.setBordered(false);
        nameEdit.setTextColor(MenuThemes.current().titleColor());
        nameEdit.setHint(Component.translatable("sylenix.menu.station.name.placeholder"));
        // The responder is attached after setValue so filling in the stored name does not itself
        // send a rename packet.
        nameEdit.setResponder(this::onNameEdited);
        addRenderableWidget(nameEdit);

        // Wrench button — anchored to the right edge of the panel.
        // Reposition when the drawer toggles open/closed since the
        // drawer's right edge moves.
        wrenchBtn = Button.builder(Component.literal("⚙"), b -> toggleDrawer())
                .bounds(leftPos + IMG_W + (drawerOpen ? DRAWER_W : 0) + 4,
                        topPos + 4, 14, 18)
                .tooltip(Tooltip.create(
                        Component.translatable(
                                drawerOpen
                                        ? "sylenix.menu.station.drawer.tooltip.close"
                                        : "sylenix.menu.station.drawer.tooltip.open")))
                .build();
        addRenderableWidget(wrenchBtn);
    }

    private void toggleDrawer() {
        drawerOpen = !drawerOpen;
        // Saved on every toggle, so the next opening of any station screen starts in the same
        // drawer state.
        prefs.setDrawerOpen(drawerOpen);
        prefs.save();
        // Position and tooltip are fixed when the button is built, so the widgets must be rebuilt
        // after every toggle.
        rebuildLayout();
    }

    private String currentStationName() {
        StationBlockEntity be = menu.findBE(Minecraft.getInstance().level);
        if (be == null) return "";
        String name = be.stationName();
        // The default name is shown as empty so that the placeholder hint appears instead. A
        // missing block entity also gives an empty field.
        return "Unnamed Station".equals(name) ? "" : name;
    }

    /**
     * Fires on every edit, so one rename packet goes out per keystroke. Clearing the field sends
     * an empty name; a null value sends nothing.
     */
    private void onNameEdited(String value) {
        if (value == null) return;
        ClientPacketListener conn =
                Minecraft.getInstance().getConnection();
        if (conn == null) return;
        conn.send(new ServerboundCustomPayloadPacket(
                new StationRenamePayload(menu.blockPos(), value)));
    }

    /* ---------- rendering ---------- */

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Panel + brackets
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Top strip: eyebrow
        Component eyebrow = Component.translatable("sylenix.menu.station.eyebrow");
        gfx.text(font, eyebrow, leftPos + 8, topPos + EYEBROW_Y, theme.mutedColor(), shadow);

        // Top strip: status pill (right)
        renderStatusPill(gfx, theme, shadow);

        // Editable name underline, just below the 12-px field.
        int nameFieldW = 180;
        // NAME_Y + 12 = 26 panel-local, right under the 12-px field and above the BUFFER rule at
        // 30. The underline turns accent-coloured while the field has focus.
        int underlineY = topPos + NAME_Y + 12;
        int underlineColor = (nameEdit != null && nameEdit.isFocused())
                ? theme.accentColor()
                : theme.bodyColor();
        gfx.fill(leftPos + 8, underlineY,
                leftPos + 8 + nameFieldW, underlineY + 1,
                underlineColor);
        // Pencil glyph — approximated with a tiny diagonal stroke.
        int pencilX = leftPos + 8 + nameFieldW - 10;
        int pencilY = topPos + NAME_Y + 2;
        int pColor = theme.mutedColor();
        for (int i = 0; i < 6; i++) {
            gfx.fill(pencilX + i, pencilY + i,
                    pencilX + i + 1, pencilY + i + 1,
                    pColor);
        }
        // A 2x2 nib at the end of the 6-step diagonal, so the stroke reads as a pencil tip.
        gfx.fill(pencilX + 6, pencilY + 6, pencilX + 8, pencilY + 8, pColor);

        // Rule above BUFFER eyebrow
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, IMG_W - 16);
        // BUFFER eyebrow
        Component bufferEyebrow = Component.translatable(
                "sylenix.menu.station.buffer.eyebrow");
        gfx.text(font, bufferEyebrow, leftPos + 8,
                topPos + BUFFER_EYEBROW_Y, theme.mutedColor(), shadow);

        // Buffer grid — 12 cols × 5 rows of slot frames at
        // BUFFER_X0/BUFFER_Y0.
        for (int row = 0; row < 5; row++) {
            int y = topPos + BUFFER_Y0 + row * 18;
            for (int col = 0; col < 12; col++) {
                int slotX = leftPos + BUFFER_X0 + col * 18;
                theme.paintSlotInset(gfx, slotX, y);
            }
        }

        // INVENTORY eyebrow + rules
        Component invLabel = Component.translatable("sylenix.menu.station.inventory");
        int invW = font.width(invLabel);
        int totalW = imageWidth - 16;
        // The label is centred and flanked by two equal rules inside the 240-px inner width, with
        // 4 px gaps. For example, a 50-px label gives (240 - 50 - 8) / 2 = 91 px per rule.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + INV_LABEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule,
                topPos + INV_LABEL_Y, eachRule);
        // Drawn 3 px above the rule's y, so the rule runs through the middle of the text.
        gfx.text(font, invLabel,
                leftPos + (imageWidth - invW) / 2,
                topPos + INV_LABEL_Y - 3,
                theme.mutedColor(), shadow);

        // 27-slot main inventory (3 rows)
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        // Hotbar (1 row)
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18,
                    topPos + HOTBAR_Y);
        }

        // Drawer (when open) — extends to the right of the panel
        if (drawerOpen) paintDrawer(gfx, theme, shadow, mouseX, mouseY);

        // Vanilla widgets (EditBox + Button) + tooltips render in super.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderStatusPill(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        StationStatus status = menu.status();
        Component label = Component.translatable(
                "sylenix.menu.station.status." + status.langKeySuffix());
        int labelW = font.width(label);
        // Example: with a 30-px label, the dot starts at imageWidth - 46 and the text ends at
        // imageWidth - 10.
        int dotX = leftPos + imageWidth - 8 - labelW - 8;   // dot then 6px gap then text
        int dotY = topPos + STATUS_PILL_Y;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, status.dotColor(theme));
        // Text is drawn 1 px higher than the 3-px dot so the dot sits roughly at mid-height of the
        // glyphs.
        gfx.text(font, label, dotX + 6, topPos + STATUS_PILL_Y - 1, theme.mutedColor(), shadow);
    }

    /**
     * Cap the alpha of a 0xAARRGGBB color at ~40% when disabled — used
     * to grey out the drawer's livery/chimney rows when no docked
     * locomotive is available.
     */
    private static int maskIfDisabled(int color, boolean enabled) {
        if (enabled) return color;
        int a = (color >>> 24) & 0xFF;
        // 0x66 is 102/255, about 40%. Alpha is only ever lowered: 0xFFAABBCC becomes 0x66AABBCC,
        // while 0x33AABBCC stays as it is. The RGB bits are untouched.
        int newA = Math.min(a, 0x66);
        return (newA << 24) | (color & 0x00FFFFFF);
    }

    /* ---------- drawer ---------- */

    private void paintDrawer(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow, int mouseX, int mouseY) {
        int dx = leftPos + IMG_W - 2;       // 2-px overlap with the main panel
        int dy = topPos;

        // Drawer panel background
        theme.paintPanel(gfx, dx, dy, DRAWER_W, DRAWER_H);
        theme.paintCornerBrackets(gfx, dx, dy, DRAWER_W, DRAWER_H);

        // Rules eyebrow
        Component rulesHead = Component.translatable("sylenix.menu.station.rules.head");
        gfx.text(font, rulesHead, dx + 8, dy + RULES_HEAD_Y,
                theme.titleColor(), shadow);
        theme.paintRule(gfx, dx + 8, dy + RULES_HEAD_RULE_Y,
                DRAWER_W - 16);

        // One row per cargo-module type.
        CargoModuleType[] types = CargoModuleType.values();
        for (int i = 0; i < types.length; i++) {
            // Row pitch is 22 + 2 = 24. With the five module types, the last row starts at 20 +
            // 4*24 = 116 and ends at 138, just above DRAWER_RULE_Y = 142. A sixth type would
            // overlap the rule.
            int rowY = dy + RULES_ROW_Y0 + i * (RULES_ROW_H + RULES_ROW_GAP);
            int rowL = dx + 8;
            int rowR = dx + DRAWER_W - 8;
            rulesRowRects[i][0] = rowL;
            rulesRowRects[i][1] = rowY;
            rulesRowRects[i][2] = rowR;
            rulesRowRects[i][3] = rowY + RULES_ROW_H;

            // Row background — accent-tinted when hovered.
            boolean hover = mouseX >= rowL && mouseX < rowR
                    && mouseY >= rowY && mouseY < rowY + RULES_ROW_H;
            // The low 24 bits keep the theme colour and the top byte replaces its alpha: 0x40
            // (about 25%) when hovered, 0x33 (about 20%) otherwise.
            int bg = hover
                    ? (theme.accentColor() & 0x00FFFFFF) | 0x40000000
                    : (theme.mutedColor() & 0x00FFFFFF) | 0x33000000;
            gfx.fill(rowL, rowY, rowR, rowY + RULES_ROW_H, bg);

            // Module label on top, action below.
            Component moduleLabel = Component.translatable(
                    "sylenix.cargo_module." + types[i].getSerializedName());
            gfx.text(font, moduleLabel, rowL + 4, rowY + 3,
                    theme.bodyColor(), shadow);

            CargoLoadingAction action = currentRule(types[i]);
            Component actionLabel = Component.translatable(
                    "sylenix.cargo_action." + action.getSerializedName());
            // bottomY = rowY + 12 puts the action on the second line of the 22-px row. The label
            // ends 8 px left of rowR, which leaves room for the chevron at rowR - 6.
            int actionW = font.width(actionLabel);
            int bottomY = rowY + 12;
            // Right-aligned action label + chevron-style arrow.
            gfx.text(font, actionLabel, rowR - actionW - 8, bottomY,
                    theme.titleColor(), shadow);
            // Chevron drawn as the '›' glyph.
            gfx.text(font, Component.literal("›"), rowR - 6, bottomY,
                    theme.mutedColor(), shadow);
        }

        // BAY eyebrow
        theme.paintRule(gfx, dx + 8, dy + DRAWER_RULE_Y, DRAWER_W - 16);
        // lookupDockedLoco returns null if either the block entity or the locomotive cannot be
        // found. Everything below then greys out and shows the empty-bay suffix.
        var loco = menu.locoDocked() ? lookupDockedLoco() : null;
        Component bayHead = Component.translatable("sylenix.menu.station.bay.head");
        gfx.text(font, bayHead, dx + 8, dy + BAY_HEAD_Y, theme.titleColor(), shadow);
        if (loco == null) {
            // The italic suffix is placed directly after the header's measured width, on the same
            // baseline.
            int headW = font.width(bayHead);
            Component suffix = Component.translatable(
                    "sylenix.menu.station.bay.empty")
                    .copy().withStyle(ChatFormatting.ITALIC);
            gfx.text(font, suffix, dx + 8 + headW, dy + BAY_HEAD_Y, theme.mutedColor(), shadow);
        }

        // Livery row — one 21x14 swatch per livery with 3px gaps,
        // centred in the drawer. The whole row (label + swatches +
        // frame outlines) fades when no docked locomotive is available.
        boolean liveryEnabled = loco != null;
        Component liveryLabel = Component.translatable(
                "sylenix.menu.station.bay.livery.label");
        gfx.text(font, liveryLabel, dx + 8, dy + LIVERY_LABEL_Y,
                maskIfDisabled(theme.mutedColor(), liveryEnabled), shadow);
        Livery[] liveries = Livery.values();
        int swatchW = 21, swatchH = 14, swatchGap = 3;
        // The row is centred in the drawer, with integer division flooring any odd remainder. For
        // example, 4 swatches take 4*21 + 3*3 = 93 px, and (154 - 93) / 2 = 30, so the row starts
        // at dx + 30.
        int rowStart = dx + (DRAWER_W
                - (liveries.length * swatchW + (liveries.length - 1) * swatchGap)) / 2;
        Livery currentLivery =
                loco != null ? loco.livery() : null;
        for (int i = 0; i < liveries.length; i++) {
            int sx = rowStart + i * (swatchW + swatchGap);
            int sy = dy + LIVERY_ROW_Y;
            // Alpha is forced to 0xFF, so primaryRgb only needs to supply RGB. maskIfDisabled then
            // lowers it when no locomotive is docked.
            int swatchColor = maskIfDisabled(
                    (liveries[i].primaryRgb() | 0xFF000000), liveryEnabled);
            gfx.fill(sx, sy, sx + swatchW, sy + swatchH, swatchColor);
            // Active outline — title-color frame around selected.
            boolean sel = liveries[i] == currentLivery;
            int frame = maskIfDisabled(
                    sel ? theme.titleColor() : theme.mutedColor(), liveryEnabled);
            // The frame is four 1-px strips just outside the swatch, so the selection outline
            // never covers the swatch colour.
            gfx.fill(sx - 1, sy - 1, sx + swatchW + 1, sy, frame);
            gfx.fill(sx - 1, sy + swatchH, sx + swatchW + 1, sy + swatchH + 1, frame);
            gfx.fill(sx - 1, sy, sx, sy + swatchH, frame);
            gfx.fill(sx + swatchW, sy, sx + swatchW + 1, sy + swatchH, frame);
        }

        // Chimney row — icon-style chips.
        boolean chimneyEnabled = loco != null;
        Component chimneyLabel = Component.translatable(
                "sylenix.menu.station.bay.chimney.label");
        gfx.text(font, chimneyLabel, dx + 8, dy + CHIMNEY_LABEL_Y,
                maskIfDisabled(theme.mutedColor(), chimneyEnabled), shadow);
        ChimneyStyle[] chimneys = ChimneyStyle.values();
        int chipW = 21, chipH = 18, chipGap = 3;
        int chipRowStart = dx + (DRAWER_W
                - (chimneys.length * chipW + (chimneys.length - 1) * chipGap)) / 2;
        ChimneyStyle currentChimney =
                loco != null ? loco.chimneyStyle() : null;
        for (int i = 0; i < chimneys.length; i++) {
            int cx = chipRowStart + i * (chipW + chipGap);
            // The glyph is drawn at cx + 5, cy + 2. (21 - 11) / 2 = 5 centres the 11-px
            // silhouette, and 2 + 14 + 2 fills the 18-px chip height.
            int cy = dy + CHIMNEY_ROW_Y;
            boolean sel = chimneys[i] == currentChimney;
            int chipBg = sel
                    ? maskIfDisabled((theme.accentColor() & 0x00FFFFFF) | 0x60000000,
                            chimneyEnabled)
                    : maskIfDisabled((theme.mutedColor() & 0x00FFFFFF) | 0x20000000,
                            chimneyEnabled);
            gfx.fill(cx, cy, cx + chipW, cy + chipH, chipBg);
            int frame = maskIfDisabled(
                    sel ? theme.titleColor() : theme.mutedColor(), chimneyEnabled);
            gfx.fill(cx - 1, cy - 1, cx + chipW + 1, cy, frame);
            gfx.fill(cx - 1, cy + chipH, cx + chipW + 1, cy + chipH + 1, frame);
            gfx.fill(cx - 1, cy, cx, cy + chipH, frame);
            gfx.fill(cx + chipW, cy, cx + chipW + 1, cy + chipH, frame);
            // Glyph — a few filled rects per style, about 11x14.
            paintChimneyGlyph(gfx, chimneys[i], cx + (chipW - 11) / 2, cy + 2,
                    maskIfDisabled(theme.titleColor(), chimneyEnabled));
        }
    }

    private @Nullable SteamLocomotiveEntity lookupDockedLoco() {
        StationBlockEntity be = menu.findBE(Minecraft.getInstance().level);
        return be != null ? be.dockedLocomotive(Minecraft.getInstance().level) : null;
    }

    private CargoLoadingAction currentRule(CargoModuleType type) {
        StationBlockEntity be = menu.findBE(Minecraft.getInstance().level);
        // Both a missing block entity and a module with no stored rule read as NOTHING.
        if (be == null) return CargoLoadingAction.NOTHING;
        return be.rules().getOrDefault(type, CargoLoadingAction.NOTHING);
    }

    /**
     * Paint a tiny ~11x14 silhouette of the named chimney style so the
     * chip reads as a different choice from the others. Styles without
     * a silhouette leave the chip empty.
     */
    private void paintChimneyGlyph(GuiGraphicsExtractor gfx,
                                   ChimneyStyle style,
                                   int x, int y, int color) {
        switch (style) {
            case TALL_STOVEPIPE -> {
                gfx.fill(x + 4, y, x + 7, y + 14, color);   // tall stack
                gfx.fill(x + 3, y, x + 8, y + 2, color);    // cap
            }
            case SQUAT_WIDE -> {
                gfx.fill(x + 1, y + 4, x + 10, y + 14, color);  // wide base
                gfx.fill(x, y + 3, x + 11, y + 5, color);       // brim
            }
            case BELL_FUNNEL -> {
                gfx.fill(x + 4, y + 5, x + 7, y + 14, color);   // base
                gfx.fill(x + 2, y + 2, x + 9, y + 5, color);    // body
                gfx.fill(x + 1, y, x + 10, y + 2, color);       // flare
            }
            default -> {
            }
        }
    }

    /* ---------- input ---------- */

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only a left click with the drawer open is handled here. A click that misses a row,
        // swatch or chip is consumed if it lands inside the drawer; otherwise it falls through
        // to super, so slot clicks keep working.
        if (drawerOpen && button == 0) {
            // Rule-row hit-test → cycle the rule + send the packet.
            CargoModuleType[] types = CargoModuleType.values();
            for (int i = 0; i < types.length; i++) {
                // These rects are written only by paintDrawer. Until the drawer has been painted
                // once, every entry is all zeros, and the test r[0] <= x < r[2] can never pass.
                int[] r = rulesRowRects[i];
                if (mouseX >= r[0] && mouseX < r[2]
                        && mouseY >= r[1] && mouseY < r[3]) {
                    cycleRuleAndSend(types[i]);
                    return true;
                }
            }
            // Livery + chimney swatches: send the choice and also set it
            // on the entity client-side so the visual updates immediately.
            SteamLocomotiveEntity loco =
                    lookupDockedLoco();
            if (loco != null) {
                // This geometry repeats paintDrawer's drawer origin and swatch/chip layout. Both
                // places must change together, or clicks will land off the painted swatches.
                int dx = leftPos + IMG_W - 2;
                int dy = topPos;
                Livery[] liveries = Livery.values();
                int swatchW = 21, swatchH = 14, swatchGap = 3;
                int rowStart = dx + (DRAWER_W
                        - (liveries.length * swatchW
                            + (liveries.length - 1) * swatchGap)) / 2;
                int sy = dy + LIVERY_ROW_Y;
                for (int i = 0; i < liveries.length; i++) {
                    int sx = rowStart + i * (swatchW + swatchGap);
                    if (mouseX >= sx && mouseX < sx + swatchW
                            && mouseY >= sy && mouseY < sy + swatchH) {
                        // The field tag and the enum's name() travel as plain strings, so renaming
                        // a Livery or ChimneyStyle constant changes what the server receives.
                        sendCustomize("livery", liveries[i].name());
                        // The choice is also set on the client entity so the selected outline
                        // moves at once, without waiting for the server.
                        loco.setLivery(liveries[i]);
                        return true;
                    }
                }
                ChimneyStyle[] chimneys = ChimneyStyle.values();
                int chipW = 21, chipH = 18, chipGap = 3;
                int chipRowStart = dx + (DRAWER_W
                        - (chimneys.length * chipW
                            + (chimneys.length - 1) * chipGap)) / 2;
                int cy = dy + CHIMNEY_ROW_Y;
                for (int i = 0; i < chimneys.length; i++) {
                    int cx = chipRowStart + i * (chipW + chipGap);
                    if (mouseX >= cx && mouseX < cx + chipW
                            && mouseY >= cy && mouseY < cy + chipH) {
                        sendCustomize("chimney", chimneys[i].name());
                        loco.setChimneyStyle(chimneys[i]);
                        return true;
                    }
                }
            }
        }
        if (drawerOpen
                && mouseX >= leftPos + IMG_W - 2 && mouseX < leftPos + IMG_W - 2 + DRAWER_W
                && mouseY >= topPos && mouseY < topPos + DRAWER_H) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Advance the selected rule to the next value in the module's
     * cycle order, update the local block entity so the row label
     * changes on the next frame, and send a
     * {@link StationRulesUpdatePayload} to the server.
     */
    private void cycleRuleAndSend(CargoModuleType type) {
        CargoLoadingAction current = currentRule(type);
        CargoLoadingAction[] options = optionsFor(type);
        int idx = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i] == current) { idx = i; break; }
        }
        // A rule missing from the list leaves idx at -1, so the next value is options[0]
        // (NOTHING). Wrap-around example: INVENTORY on FILL_FROM is idx 2, and (2 + 1) % 3 = 0
        // gives NOTHING.
        CargoLoadingAction next = options[(idx + 1) % options.length];

        // Optimistic local mirror.
        StationBlockEntity be = menu.findBE(Minecraft.getInstance().level);
        // The block entity is updated before the packet is built, so the row label changes on the
        // next frame.
        if (be != null) be.setRule(type, next);

        ClientPacketListener conn =
                Minecraft.getInstance().getConnection();
        // Without a connection the local rule above has already changed, but nothing reaches the
        // server.
        if (conn == null) return;
        conn.send(new ServerboundCustomPayloadPacket(
                new StationRulesUpdatePayload(menu.blockPos(), type, next)));
    }

    private CargoLoadingAction[] optionsFor(CargoModuleType type) {
        // The switch has no default, so every CargoModuleType constant must have a case here or
        // this will not compile. Each list starts with NOTHING, which is also the fallback in
        // cycleRuleAndSend.
        return switch (type) {
            case INVENTORY, HOPPER -> new CargoLoadingAction[]{
                    CargoLoadingAction.NOTHING,
                    CargoLoadingAction.DUMP_ALL,
                    CargoLoadingAction.FILL_FROM};
            case TANK -> new CargoLoadingAction[]{
                    CargoLoadingAction.NOTHING,
                    CargoLoadingAction.EMPTY_INTO_TANK,
                    CargoLoadingAction.FILL_FROM_TANK};
            case FLAT_BLOCK -> new CargoLoadingAction[]{
                    CargoLoadingAction.NOTHING,
                    CargoLoadingAction.DUMP_BLOCK};
            case PASSENGER -> new CargoLoadingAction[]{
                    CargoLoadingAction.NOTHING,
                    CargoLoadingAction.DISEMBARK_ONLY,
                    CargoLoadingAction.AUTO_BOARD};
        };
    }

    /**
     * Send a {@link StationLocomotiveCustomizePayload} carrying the
     * changed field and its new value.
     */
    private void sendCustomize(String field, String value) {
        ClientPacketListener conn =
                Minecraft.getInstance().getConnection();
        if (conn == null) return;
        conn.send(new ServerboundCustomPayloadPacket(
                new StationLocomotiveCustomizePayload(field, value)));
    }

    /* ---------- JEI exclusion ---------- */

    @Override
    public List<Rect2i> additionalExclusionRects() {
        // Only the open drawer is reported, so JEI's overlay can use that space while the drawer
        // is closed.
        if (!drawerOpen) return List.of();
        return List.of(new Rect2i(leftPos + IMG_W - 2, topPos,
                DRAWER_W, DRAWER_H));
    }

    /* ---------- key handling ---------- */

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter in the rename field drops focus instead of passing the
        // key on to the screen.
        if (nameEdit != null && nameEdit.isFocused()
                && event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) {
            // No packet is needed here, because the responder has already sent each edit.
            nameEdit.setFocused(false);
            return true;
        }
        // While the rename field can take input, only Escape reaches the container screen's own
        // key handling, so typing the inventory key doesn't close the screen.
        if (nameEdit != null && nameEdit.canConsumeInput() && !event.isEscape()) {
            nameEdit.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }
}
