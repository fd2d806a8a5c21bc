package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.block.HousingUnitValidator;
import com.sylenix.npc.menu.HousingControllerMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Minimal screen for the housing controller. Shows a binding-state pill
 * (BOUND / UNBOUND), the validity pill (VALID / reason), live unit metrics
 * (inner size, morale, beds, doors), and the three action buttons —
 * Revalidate, Unassign, Assign Nearest — inside the themed panel chrome
 * with structural dividers.
 */
public class HousingControllerScreen extends AbstractContainerScreen<HousingControllerMenu> {

    // Wider than the default vanilla 176 so the translatable metric lines
    // and the right-aligned binding pill fit on the panel.
    private static final int IMG_W = 224;
    private static final int IMG_H = 166;

    // Panel layout — y offsets of the header rule and the inventory divider.
    private static final int RULE_HEAD_Y = 22;     // header block bottom rule
    private static final int DIVIDER_Y   = 76;

    // Player-inventory slot block. Origin INV_X / INV_Y / HOTBAR_Y;
    // 18 px per slot, 27 cells in the upper block + 9 in the hotbar.
    private static final int INV_X   = 31;
    private static final int INV_Y   = 84;
    /**
     * 58 = 3 rows * 18 px + a 4 px gap, so the hotbar starts at 142 and its 18 px wells end at the
     * 160 px mark of the 166 px panel.
     */
    private static final int HOTBAR_Y = INV_Y + 58;

    /** All three action buttons; Unassign / Assign Nearest are toggled visible/active based on bound/valid state. */
    private Button revalidateButton;
    private Button unassignButton;
    private Button assignNearestButton;

    public HousingControllerScreen(HousingControllerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Hides the vanilla title. this.title is drawn by hand at topPos+14 inside the header
        // band.
        this.titleLabelY = -1000;
        // Push the vanilla inventory caption off the panel so the styled
        // divider block is the only inventory chrome that reaches the player.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();

        // All three action buttons sit on one row at v-offset 56, with a 16-px
        // height: Revalidate left-aligned at +8, Unassign and Assign Nearest
        // both right-aligned with an 8 px edge margin (only one of them is
        // shown at a time).
        int btnH = 16;
        int row = 56;
        int pad = 8;
        this.revalidateButton = Button.builder(
                Component.translatable("sylenix.menu.housing.revalidate"),
                b -> sendButton(0))
            .bounds(this.leftPos + pad, this.topPos + row, 70, btnH)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.housing.revalidate.tooltip")))
            .build();
        // Unassign (leftPos+146..216) and Assign Nearest (leftPos+124..216) overlap at the right
        // edge. They stay usable only because extractRenderState shows exactly one of them, chosen
        // by hasWorker().
        this.unassignButton = Button.builder(
                Component.translatable("sylenix.menu.housing.unassign"),
                b -> sendButton(1))
            .bounds(this.leftPos + IMG_W - 70 - pad, this.topPos + row, 70, btnH)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.housing.unassign.tooltip")))
            .build();
        this.assignNearestButton = Button.builder(
                Component.translatable("sylenix.menu.housing.assign_nearest"),
                b -> sendButton(2))
            .bounds(this.leftPos + IMG_W - 92 - pad, this.topPos + row, 92, btnH)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.housing.assign_nearest.tooltip")))
            .build();
        this.addRenderableWidget(this.revalidateButton);
        this.addRenderableWidget(this.unassignButton);
        this.addRenderableWidget(this.assignNearestButton);
    }

    /** Routes a Button click through the client's gameMode as a container
     *  button click, handled by the server-side menu. */
    private void sendButton(int id) {
        Minecraft mc = Minecraft.getInstance();
        // Ids 0/1/2 are the only link to the matching server-side action, so they must stay in
        // step with the menu's button handling. Without a gameMode the click is dropped.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }

    /** Live update: button visibility + active state follow bound + valid. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Standard panel chrome + accent corner brackets.
        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // Header band.
        gfx.text(this.font, this.title, this.leftPos + 8, this.topPos + 14, theme.titleColor(), shadow);
        renderBindingPill(gfx, theme);
        // Header rule separating the panel title row from the metrics block.
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + RULE_HEAD_Y,
            this.imageWidth - 16);

        // Validity pill (VALID / BLOCKING-REASON), green on valid, red otherwise.
        Component pillLabel = pillForReason(this.menu.reason());
        // The colour follows menu.valid() while the text follows the synced reason ordinal, so the
        // two come from separate values.
        int pillColor = this.menu.valid() ? 0xFF3A8E4A : 0xFFB23A38;
        gfx.text(this.font, pillLabel, this.leftPos + 8, this.topPos + 28, pillColor, shadow);

        // Live unit metrics.
        Component inner = Component.translatable("sylenix.menu.housing.inner_size", this.menu.innerSize());
        gfx.text(this.font, inner, this.leftPos + 8, this.topPos + 38, theme.bodyColor(), shadow);
        Component morale = Component.translatable("sylenix.menu.housing.morale", this.menu.moraleBonus());
        gfx.text(this.font, morale, this.leftPos + 8, this.topPos + 47, theme.bodyColor(), shadow);
        Component bedsDoors = Component.translatable("sylenix.menu.housing.beds_doors",
            this.menu.beds(), this.menu.doors());
        int bdW = this.font.width(bedsDoors);
        gfx.text(this.font, bedsDoors, this.leftPos + IMG_W - bdW - 8, this.topPos + 47, theme.mutedColor(), shadow);

        // Button visibility / active state — only one of the two setup actions shows at a time.
        if (this.unassignButton != null) {
            // Set before super.extractRenderState draws the widgets. Both buttons are built
            // visible, so this is what keeps them from stacking on the first frame.
            this.unassignButton.visible = this.menu.hasWorker();
            this.unassignButton.active = this.menu.hasWorker();
        }
        if (this.assignNearestButton != null) {
            this.assignNearestButton.visible = !this.menu.hasWorker();
            // Assign Nearest stays visible but greyed while the unit is invalid. Unassign does not
            // depend on validity.
            this.assignNearestButton.active = !this.menu.hasWorker() && this.menu.valid();
        }

        // Inventory divider — caption centred between two rules.
        Component invDiv = Component.translatable("sylenix.menu.housing.divider");
        int invW = this.font.width(invDiv);
        int totalW = this.imageWidth - 16;
        // Two equal rules with a 4 px gap on each side of the caption. With a 40 px caption,
        // eachRule = (208 - 40 - 8) / 2 = 80, the left rule ends at leftPos+88, the caption runs
        // 92..132 and the right rule starts at leftPos+136.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + DIVIDER_Y, eachRule);
        theme.paintRule(gfx, this.leftPos + this.imageWidth - 8 - eachRule, this.topPos + DIVIDER_Y, eachRule);
        gfx.text(this.font, invDiv, this.leftPos + (this.imageWidth - invW) / 2, this.topPos + DIVIDER_Y - 3,
            theme.mutedColor(), shadow);

        // Inventory well chrome — paint under every player-inventory slot.
        for (int row = 0; row < 3; row++) {
            int y = this.topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                // INV_X = 31 because (224 - 9*18) / 2 = 31, which centres the 162 px slot rows on
                // the 224 px panel.
                theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, this.topPos + HOTBAR_Y);
        }

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** "BOUND" / "UNBOUND" pill in the title row's far right edge.
     *  Adds a 3 px-wide swatch on the far left of the text, accent-coloured
     *  when bound and muted otherwise. */
    private void renderBindingPill(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        boolean bound = this.menu.hasWorker();
        Component label = Component.translatable(bound
            ? "sylenix.menu.housing.binding.bound"
            : "sylenix.menu.housing.binding.unbound");
        int dotColor = bound ? theme.accentColor() : theme.mutedColor();
        int labelW = this.font.width(label);
        int rightX = this.leftPos + this.imageWidth - 8;
        // Right-aligned to an 8 px margin. The swatch sits 7 px left of the text, 3 px wide, at
        // dotY 9 so it lines up with the text drawn from y 7.
        int textX = rightX - labelW;
        int dotX   = textX - 7;
        int dotY   = this.topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, this.topPos + 7, theme.mutedColor(), shadow);
    }

    /** Maps the synced HousingUnitValidator.Reason ordinal back to its
     *  translatable pill label. An out-of-range value falls back to
     *  UNKNOWN so the pill never renders blank. */
    private Component pillForReason(int ordinal) {
        HousingUnitValidator.Reason[] all = HousingUnitValidator.Reason.values();
        HousingUnitValidator.Reason r = (ordinal >= 0 && ordinal < all.length)
            ? all[ordinal]
            : HousingUnitValidator.Reason.UNKNOWN;
        return Component.translatable(r.reasonKey());
    }
}
