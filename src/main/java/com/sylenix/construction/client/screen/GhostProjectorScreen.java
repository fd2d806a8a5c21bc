/*
 * Container screen over a GhostProjectorMenu that reads the block position, the projecting flag
 * and the anchor offset from the menu. The six ± buttons send a ProjectorAnchorOffsetPayload with
 * a unit delta on one axis, Stop sends a ProjectorStopPayload, and Choose Blueprint opens
 * BlueprintChooserScreen with this screen as parent. The screen never changes the displayed offset
 * or status itself; it redraws them from the menu every frame, so a click shows only once the
 * menu's values change. init and renderAxisRow each compute the same row geometry separately.
 */
package com.sylenix.construction.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.construction.menu.GhostProjectorMenu;
import com.sylenix.construction.network.ProjectorAnchorOffsetPayload;
import com.sylenix.construction.network.ProjectorStopPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;

/**
 * Ghost projector control screen. Shows status, an anchor-offset adjustment
 * grid (X/Y/Z with ± buttons), and Choose Blueprint + Stop buttons. The
 * actual blueprint catalog picker is a separate modal screen
 * ({@link BlueprintChooserScreen}) opened from the Choose Blueprint button.
 */
public class GhostProjectorScreen extends AbstractContainerScreen<GhostProjectorMenu> {

    /**
     * Passed to super as imageWidth and imageHeight, which the container screen uses to centre
     * leftPos and topPos.
     */
    private static final int IMG_W = 220;
    private static final int IMG_H = 188;

    private static final int BTN_W_WIDE = 188;
    private static final int BTN_W_TINY = 18;
    private static final int BTN_H = 20;

    private Button stopBtn;
    private Button chooseBtn;
    /**
     * Index is axis * 2, plus 1 for the "+" button.
     */
    private Button[] anchorBtns; // [-x, +x, -y, +y, -z, +z]

    public GhostProjectorScreen(GhostProjectorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Both default labels are pushed far off screen so they never show. extractRenderState
        // draws its own title instead.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // Three-row anchor adjust grid: for each axis, a "-" button left and a "+" right.
        this.anchorBtns = new Button[6];
        // (220 - 188) / 2 = 16, so the wide buttons start at leftPos + 16.
        int wideX = this.leftPos + (IMG_W - BTN_W_WIDE) / 2;
        int axisY = this.topPos + 60;
        int rowH = 24;
        // 18-wide "−" + gap + 72-wide axis label + gap + 56-wide value box + gap + 18-wide "+".
        int axisLabelW = 72;
        int valueW = 56;
        int gap = 4;
        // 18 + 4 + 72 + 4 + 56 + 4 + 18 = 176, so rowX = leftPos + (220 - 176) / 2 = leftPos + 22.
        int rowW = BTN_W_TINY + gap + axisLabelW + gap + valueW + gap + BTN_W_TINY;
        int rowX = this.leftPos + (IMG_W - rowW) / 2;
        for (int axis = 0; axis < 3; axis++) {
            int y = axisY + axis * rowH;
            int leftX = rowX;
            // The "+" button starts 158 pixels right of rowX, after the minus button, label slot,
            // value slot and three gaps.
            int rightX = rowX + BTN_W_TINY + gap + axisLabelW + gap + valueW + gap;
            // The lambdas need an effectively final copy because the loop variable changes each
            // iteration.
            int axisIndex = axis;
            this.anchorBtns[axis * 2 + 0] = Button.builder(Component.literal("-"),
                    b -> sendAnchorDelta(axisIndex, -1)).bounds(leftX, y, BTN_W_TINY, BTN_H).build();
            this.anchorBtns[axis * 2 + 1] = Button.builder(Component.literal("+"),
                    b -> sendAnchorDelta(axisIndex, +1)).bounds(rightX, y, BTN_W_TINY, BTN_H).build();
            this.addRenderableWidget(this.anchorBtns[axis*2+0]);
            this.addRenderableWidget(this.anchorBtns[axis*2+1]);
        }

        // 188 - 40 - 14 puts Choose Blueprint at topPos + 134 and Stop at + 158, so Stop ends at +
        // 178.
        int actionY = this.topPos + IMG_H - BTN_H * 2 - 14;
        this.chooseBtn = Button.builder(
                Component.translatable("sylenix.menu.ghost_projector.choose_blueprint"),
                b -> openBlueprintChooser()
        ).bounds(wideX, actionY, BTN_W_WIDE, BTN_H).build();
        this.addRenderableWidget(this.chooseBtn);

        this.stopBtn = Button.builder(
                Component.translatable("sylenix.menu.ghost_projector.stop"),
                b -> sendStop()
        ).bounds(wideX, actionY + BTN_H + 4, BTN_W_WIDE, BTN_H).build();
        this.addRenderableWidget(this.stopBtn);
    }

    private void sendAnchorDelta(int axisIndex, int sign) {
        BlockPos pos = this.menu.blockPos();
        // Exactly one component carries the sign. Example: the "+" button on axis 1 sends (0, 1,
        // 0).
        int dx = axisIndex == 0 ? sign : 0;
        int dy = axisIndex == 1 ? sign : 0;
        int dz = axisIndex == 2 ? sign : 0;
        // With no connection the click sends nothing.
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(
                new ProjectorAnchorOffsetPayload(pos, dx, dy, dz)));
        }
    }

    private void sendStop() {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(
                new ProjectorStopPayload(this.menu.blockPos())));
        }
    }

    private void openBlueprintChooser() {
        if (this.minecraft != null) {
            // Passing this as the parent gives the chooser a screen to return to.
            this.minecraft.setScreen(new BlueprintChooserScreen(this.menu.blockPos(), this));
        }
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Stop button enabled only while actively projecting.
        if (this.stopBtn != null) this.stopBtn.active = this.menu.isProjecting();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // Drawn from a fixed translation key rather than from the title passed to the constructor.
        Component title = Component.translatable("sylenix.menu.ghost_projector.title");
        int titleW = this.font.width(title);
        gfx.text(this.font, title, this.leftPos + (this.imageWidth - titleW) / 2, this.topPos + 10,
                theme.titleColor(), shadow);
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + 22, this.imageWidth - 16);

        // Status line — projecting / idle. Drawn above the anchor grid.
        Component statusLine = this.menu.isProjecting()
            ? Component.translatable("sylenix.menu.ghost_projector.status.projecting")
            : Component.translatable("sylenix.menu.ghost_projector.status.idle");
        gfx.text(this.font, statusLine, this.leftPos + 12, this.topPos + 32,
                theme.bodyColor(), shadow);

        // Header above the anchor-offset rows.
        Component anchorHeader = Component.translatable("sylenix.menu.ghost_projector.anchor_header");
        gfx.text(this.font, anchorHeader, this.leftPos + 12, this.topPos + 48,
                theme.mutedColor(), shadow);

        // Per-axis row: label and value between the - and + buttons.
        BlockPos offset = this.menu.anchorOffset();
        // The y values match axisY + axis * rowH from init, so each label lines up with its button
        // pair.
        renderAxisRow(gfx, theme, shadow, 0, "X", offset.getX(), this.topPos + 60);
        renderAxisRow(gfx, theme, shadow, 1, "Y", offset.getY(), this.topPos + 60 + 24);
        renderAxisRow(gfx, theme, shadow, 2, "Z", offset.getZ(), this.topPos + 60 + 48);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderAxisRow(GuiGraphicsExtractor gfx,
                               MenuTheme theme,
                               boolean shadow,
                               int axisIndex, String axisLabel, int value, int y) {
        // Each row: [−][ label / value ][+] using buttons placed in init(). This just draws
        // the axis label and the formatted value between the two buttons. Widget layout
        // must match the constants used in init() above.
        int axisLabelW = 72;
        int valueW = 56;
        int gap = 4;
        int rowW = BTN_W_TINY + gap + axisLabelW + gap + valueW + gap + BTN_W_TINY;
        int rowX = this.leftPos + (IMG_W - rowW) / 2;
        int labelX = rowX + BTN_W_TINY + gap;
        int valueX = labelX + axisLabelW + gap;
        // Text sits 6 pixels below the row top, inside the 20-pixel button height.
        int textY = y + 6;
        // The key is built from the lowercased label, so "X" becomes
        // "sylenix.menu.ghost_projector.anchor_axis_x".
        Component lbl = Component.translatable("sylenix.menu.ghost_projector.anchor_axis_"
            + axisLabel.toLowerCase());
        gfx.text(this.font, lbl, labelX, textY, theme.bodyColor(), shadow);
        // Value is centered in the value slot.
        Component val = Component.literal(String.valueOf(value));
        int valTextW = this.font.width(val);
        // Centres the number in the 56-pixel slot. Example: text 12 pixels wide starts at valueX +
        // 22.
        gfx.text(this.font, val, valueX + (valueW - valTextW) / 2, textY,
                theme.accentColor(), shadow);
    }

}
