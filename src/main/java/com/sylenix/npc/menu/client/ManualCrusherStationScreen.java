package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.menu.ManualCrusherStationMenu;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Client screen for the {@link ManualCrusherStationMenu}.
 */
public class ManualCrusherStationScreen extends AbstractContainerScreen<ManualCrusherStationMenu> {

    private static final int IMG_W = 220;
    // -------------------------------------------------------------------------
    // Layout constants. Kept as named constants (rather than literals scattered
    // through the render code) so reflowing the screen later doesn't require
    // hunting magic numbers.
    //
    // The panel height leaves a dedicated row at the top of the panel for the
    // worker identity strip, with the inventory anchored below it.
    // -------------------------------------------------------------------------
    private static final int IMG_H = 196;

    // Top rule (between title and identity strip).
    // The mechanic widget block (slots, arrow, buttons) sits at y=65..102.
    private static final int RULE_HEAD_Y = 22;

    // Identity strip (portrait + name + class).
    private static final int IDENT_X = 30;
    private static final int IDENT_Y = 28;
    private static final int PORTRAIT_W = 28;       // portrait width
    private static final int PORTRAIT_H = 32;       // portrait height
    /**
     * This is the entity render scale, separate from the PORTRAIT_W x PORTRAIT_H box the model is
     * fitted into.
     */
    private static final int PORTRAIT_SIZE = 28;    // scale for InventoryScreen.extractEntityInInventoryFollowsMouse
    private static final int IDENT_TEXT_X = 64;
    private static final int IDENT_NAME_Y = 30;
    private static final int IDENT_CLASS_Y = 44;

    // Mechanic widget — slots, arrow, action buttons
    private static final int INPUT_X = 66;
    private static final int OUTPUT_X = 138;
    private static final int SLOTS_Y = 65;
    private static final int ARROW_X = 92;
    private static final int ARROW_Y = 69;
    private static final int ARROW_W = 24;

    // Buttons row (unassign / assign_nearest) - both buttons on a single row side-by-side.
    private static final int BUTTON_Y = 86;

    // Player inventory divider (between mechanic widget and inv grid)
    private static final int DIVIDER_Y = 106;
    // Player main inventory + hotbar
    private static final int INV_X = 29;
    private static final int INV_Y = 114;
    /**
     * The hotbar ends at 172 + 18 = 190, inside IMG_H = 196.
     */
    private static final int HOTBAR_Y = 172;

    // Muted fill colors for the empty-slot placeholder glyphs.
    private static final int ICON_COLOR_ORE = 0xFF6E4A2A;
    private static final int ICON_COLOR_DUST = 0xFFB8B098;

    private Button unassignButton;
    private Button assignNearestButton;

    /** Cached reference to the NPC entity for portrait rendering. */
    @Nullable
    private SylenixWorker cachedPortraitEntity;

    public ManualCrusherStationScreen(ManualCrusherStationMenu menu, Inventory inv, Component title) {
        // These values become imageWidth and imageHeight, which centre the panel through leftPos
        // and topPos.
        super(menu, inv, title, IMG_W, IMG_H);
        // The vanilla title is parked off-screen because this screen draws its own title in
        // extractRenderState.
        this.titleLabelY = -1000;
        // Park vanilla "Inventory" label off-screen; we render our own divider band.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // Place side-by-side at BUTTON_Y (1 row tall).
        unassignButton = Button.builder(
                Component.translatable("sylenix.menu.manual_crusher.unassign"),
                b -> sendButton(0))
            .bounds(leftPos + INV_X, topPos + BUTTON_Y, 60, 16)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.manual_crusher.unassign.tooltip")))
            .build();
        addRenderableWidget(unassignButton);

        // Starts 68 px in: the 60 px unassign button plus an 8 px gap. It shares the row because
        // only one of the two is ever visible.
        assignNearestButton = Button.builder(
                Component.translatable("sylenix.menu.manual_crusher.assign_nearest"),
                b -> sendButton(1))
            .bounds(leftPos + INV_X + 68, topPos + BUTTON_Y, 92, 16)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.manual_crusher.assign_nearest.tooltip")))
            .build();
        addRenderableWidget(assignNearestButton);
    }

    private void sendButton(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            // The id is sent to the server-side menu, which must read 0 as unassign and 1 as
            // assign nearest. With no game mode the click is dropped.
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Panel + corner brackets.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Header (title + status dot).
        gfx.text(this.font, this.title, leftPos + 8, topPos + 14, theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // Head rule (under the title row, above the worker identity strip).
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Worker identity strip (portrait + name + class).
        renderIdentityStrip(gfx, theme, shadow, mouseX, mouseY);

        // Input and output slot insets + ghost glyph when empty.
        theme.paintSlotInset(gfx, leftPos + INPUT_X, topPos + SLOTS_Y);
        theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + SLOTS_Y);

        // Slot 0 is the input and slot 1 the output. The glyph shows only while the slot holds
        // nothing.
        if (this.menu.slots.get(0).getItem().isEmpty()) {
            paintOreLumpGlyph(gfx, leftPos + INPUT_X + 2, topPos + SLOTS_Y + 2);
        }
        if (this.menu.slots.get(1).getItem().isEmpty()) {
            paintDustPileGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + SLOTS_Y + 2);
        }

        // Progress bar (rule-colored track inside the arrow area with an
        // accent-colored fill).
        int total = Math.max(1, this.menu.progressTotal());
        // Clamping the total to at least 1 keeps a zero-length recipe from dividing by zero.
        // Multiplying before dividing keeps integer precision. For example, 30 of 80 ticks gives
        // 30 * 24 / 80 = 9 px. The result is clamped to 0..ARROW_W so out-of-range synced values
        // never overdraw the track.
        int filled = Math.max(0, Math.min(ARROW_W, (this.menu.progressTicks() * ARROW_W) / total));
        gfx.fill(leftPos + ARROW_X, topPos + ARROW_Y + 6, leftPos + ARROW_X + ARROW_W, topPos + ARROW_Y + 8, theme.ruleColor());
        if (filled > 0) {
            gfx.fill(leftPos + ARROW_X, topPos + ARROW_Y + 6, leftPos + ARROW_X + filled, topPos + ARROW_Y + 8, theme.accentColor());
        }

        // Toggle button visibility based on assignment state. Only ONE of
        // unassign / assign_nearest is meaningful at a time.
        if (unassignButton != null) {
            // Checked every frame because hasWorker can change while the screen is open. Exactly
            // one of the two buttons is shown and clickable at a time.
            unassignButton.visible = this.menu.hasWorker();
            unassignButton.active = this.menu.hasWorker();
        }
        if (assignNearestButton != null) {
            assignNearestButton.visible = !this.menu.hasWorker();
            assignNearestButton.active = !this.menu.hasWorker();
        }

        // Inventory divider.
        Component invDiv = Component.translatable("sylenix.menu.manual_crusher.divider");
        int invW = this.font.width(invDiv);
        int totalW = imageWidth - 16;
        // Splits the space left beside the label into two equal rules, leaving a 4 px gap on each
        // side of the text. With imageWidth 220 and a 40 px label: (204 - 40 - 8) / 2 = 78 px per
        // rule.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + DIVIDER_Y, eachRule);
        // The right rule ends 8 px from the panel edge, mirroring the left rule's 8 px inset.
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + DIVIDER_Y, eachRule);
        gfx.text(this.font, invDiv, leftPos + (imageWidth - invW) / 2, topPos + DIVIDER_Y - 3, theme.mutedColor(), shadow);

        // Player inventory: 3 rows × 9 cols + hotbar.
        for (int row = 0; row < 3; row++) {
            // Rows use an 18 px pitch. The main grid ends at 114 + 3 * 18 = 168, leaving a 4 px
            // gap before the hotbar at 172.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Slot-hover hints.
        maybeRenderSlotTooltip(gfx, mouseX, mouseY);

        // Runs last so the slots and items drawn by the base screen sit on top of the insets and
        // glyphs painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        // Select the most-relevant status string. Order matters: idle conditions
        // (no worker, output full, no input) take precedence over the progressing
        // case because they tell the player something is actionable.
        boolean inputEmpty = this.menu.slots.get(0).getItem().isEmpty();
        // An empty output has count 0, so it never reads as full.
        boolean outputFull = this.menu.slots.get(1).getItem().getCount()
            >= this.menu.slots.get(1).getMaxStackSize(this.menu.slots.get(1).getItem());
        // Progress counts only strictly between 0 and the total. A finished count equal to the
        // total falls through to the idle status.
        boolean progressing = this.menu.progressTotal() > 0
            && this.menu.progressTicks() > 0
            && this.menu.progressTicks() < this.menu.progressTotal();

        Component label;
        int dotColor;
        if (!this.menu.hasWorker()) {
            label = Component.translatable("sylenix.menu.manual_crusher.status.no_worker");
            dotColor = theme.mutedColor();
        } else if (outputFull) {
            label = Component.translatable("sylenix.menu.manual_crusher.status.output_full");
            dotColor = 0xFFC65A2A;
        } else if (inputEmpty) {
            label = Component.translatable("sylenix.menu.manual_crusher.status.no_input");
            dotColor = 0xFFB89A4A;
        } else if (progressing) {
            label = Component.translatable("sylenix.menu.manual_crusher.status.crushing");
            dotColor = 0xFF6CB85A;
        } else {
            label = Component.translatable("sylenix.menu.manual_crusher.status.idle");
            dotColor = theme.accentColor();
        }

        int labelW = this.font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The 3x3 dot sits 7 px left of the label. dotY at +9 lines it up with text drawn at +7.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /** Ghost ore-lump glyph for the empty input slot. */
    private static void paintOreLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 6, x + 8, y + 8, ICON_COLOR_ORE);
        gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_ORE);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, ICON_COLOR_ORE);
    }

    /** Ghost dust-pile glyph for the empty output slot. */
    private static void paintDustPileGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 7, x + 4, y + 8, ICON_COLOR_DUST);
        gfx.fill(x + 5, y + 6, x + 6, y + 7, ICON_COLOR_DUST);
        gfx.fill(x + 7, y + 7, x + 8, y + 8, ICON_COLOR_DUST);
        gfx.fill(x + 4, y + 8, x + 5, y + 9, ICON_COLOR_DUST);
        gfx.fill(x + 6, y + 8, x + 7, y + 9, ICON_COLOR_DUST);
        gfx.fill(x + 8, y + 8, x + 9, y + 9, ICON_COLOR_DUST);
        gfx.fill(x + 3, y + 9, x + 9, y + 10, ICON_COLOR_DUST);
    }

    /**
     * Slot-hover hints — when a slot is empty + hovered, show a localized hint
     * describing the slot's role (mouseX/mouseY-positioned tooltip via
     * setTooltipForNextFrame).
     */
    private void maybeRenderSlotTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (hoveringSlot(mouseX, mouseY, INPUT_X, SLOTS_Y)
            && this.menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                Component.translatable("sylenix.menu.manual_crusher.slot_hint.input"),
                mouseX, mouseY);
            // Only one hint is shown per frame.
            return;
        }
        if (hoveringSlot(mouseX, mouseY, OUTPUT_X, SLOTS_Y)
            && this.menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                Component.translatable("sylenix.menu.manual_crusher.slot_hint.output"),
                mouseX, mouseY);
        }
    }

    private boolean hoveringSlot(int mouseX, int mouseY, int slotX, int slotY) {
        int sx = leftPos + slotX;
        int sy = topPos + slotY;
        // The hit box is the 16x16 item area, with half-open bounds so adjacent pixels are not
        // counted twice.
        return mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
    }

    /**
     * Render the worker identity strip (portrait + name + class) below the head
     * rule. The portrait box sits at IDENT_X/IDENT_Y; name and class are drawn
     * to its right at IDENT_NAME_Y and IDENT_CLASS_Y.
     *
     * The portrait is drawn via {@link InventoryScreen#extractEntityInInventoryFollowsMouse}
     * when the worker entity is found in the client level; otherwise it falls
     * back to a rule-colored empty box so the layout doesn't collapse.
     */
    private void renderIdentityStrip(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow, int mouseX, int mouseY) {
        // With no worker, only the unassigned label is drawn. The portrait, name and class are
        // skipped.
        if (!this.menu.hasWorker()) {
            gfx.text(this.font,
                    Component.translatable("sylenix.menu.manual_crusher.unassigned"),
                    leftPos + IDENT_X, topPos + IDENT_NAME_Y, theme.mutedColor(), shadow);
            return;
        }

        // Portrait box: fixed rectangle, same geometry for live entity or fallback fill.
        int px0 = leftPos + IDENT_X;
        int py0 = topPos + IDENT_Y;
        int px1 = px0 + PORTRAIT_W;
        int py1 = py0 + PORTRAIT_H;

        // Render live NPC portrait when the entity is reachable; otherwise
        // fall back to an empty rule-colored box so the layout doesn't shift.
        var worker = resolvePortraitEntity(this.menu.workerUUID());
        // With no reachable entity, the same rectangle is filled so the name and class columns
        // stay put.
        if (worker != null) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                gfx, px0, py0, px1, py1, PORTRAIT_SIZE, 0.0625F, mouseX, mouseY, worker);
        } else {
            gfx.fill(px0, py0, px1, py1, theme.ruleColor());
        }

        // Name (row 1) + class (row 2).
        String name = this.menu.workerName();
        // Empty name or class strings are skipped rather than drawn as blank rows.
        if (!name.isEmpty()) {
            gfx.text(this.font, Component.literal(name), leftPos + IDENT_TEXT_X, topPos + IDENT_NAME_Y, theme.titleColor(), shadow);
        }
        String cls = this.menu.workerClass();
        if (!cls.isEmpty()) {
            // Pretty-case the enum name for readability without a translation key per class.
            gfx.text(this.font, Component.literal(prettyClass(cls)), leftPos + IDENT_TEXT_X, topPos + IDENT_CLASS_Y, theme.mutedColor(), shadow);
        }
    }

    /**
     * Resolve the SylenixWorker entity for portrait rendering.
     * Cached by UUID so repeat frames skip the entity scan.
     */
    @Nullable
    private SylenixWorker resolvePortraitEntity(@Nullable UUID uuid) {
        if (uuid == null) { cachedPortraitEntity = null; return null; }
        // A cached worker is reused only while the UUID still matches and the entity has not been
        // removed. Otherwise the level is scanned again.
        if (cachedPortraitEntity != null && uuid.equals(cachedPortraitEntity.getUUID()) && !cachedPortraitEntity.isRemoved()) {
            return cachedPortraitEntity;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Returns without touching the cache, so a cached entity survives a frame with no level.
        if (level == null) return null;
        // The search covers the workstation block inflated by 32 in every direction. A worker
        // farther away is not found and gets the fallback box. The scan then repeats every frame
        // until the worker comes into range.
        AABB box = new AABB(this.menu.workstationPos()).inflate(32.0);
        for (SylenixWorker w : level.getEntitiesOfClass(SylenixWorker.class, box)) {
            if (uuid.equals(w.getUUID())) { cachedPortraitEntity = w; return w; }
        }
        cachedPortraitEntity = null;
        return null;
    }

    /**
     * Pretty-case an enum name: keeps the first character and lower-cases the rest.
     */
    private static String prettyClass(String enumName) {
        if (enumName.isEmpty()) return enumName;
        // Only the first character keeps its case. "MINER" becomes "Miner", and an underscore is
        // kept, so "ORE_HAULER" becomes "Ore_hauler". A one-character name is returned unchanged.
        return enumName.charAt(0) + enumName.substring(1).toLowerCase(Locale.ROOT);
    }

}
