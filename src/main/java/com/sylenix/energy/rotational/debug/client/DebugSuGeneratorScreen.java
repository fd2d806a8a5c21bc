package com.sylenix.energy.rotational.debug.client;

import com.sylenix.energy.rotational.debug.ConfigureDebugSuPayload;
import com.sylenix.energy.rotational.debug.DebugSuGeneratorBlockEntity;
import com.sylenix.energy.rotational.debug.DebugSuGeneratorMenu;
import com.sylenix.tier.t1_mechanical.client.screen.AbstractDrivetrainScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;

/**
 * Configuration screen for the debug SU generator. Layout (top-to-bottom):
 * <ul>
 *   <li>Two {@link EditBox} rows for the SU contribution and target RPM.</li>
 *   <li>Toggle buttons for the SU sense and the enabled flag.</li>
 *   <li>Apply button that ships a {@link ConfigureDebugSuPayload}.</li>
 *   <li>Read-only per-axis (X, Y, Z) RPM / capacity / load readout read
 *       from the menu each frame.</li>
 * </ul>
 */
public class DebugSuGeneratorScreen extends AbstractDrivetrainScreen<DebugSuGeneratorMenu> {

    /** Panel size: room for the edit rows, the toggle rows, the Apply
     *  button and the per-axis readout. */
    private static final int PANEL_W = 200;
    /**
     * The readout starts at topPos + 142 and its Z line draws at topPos + 178, so 196 leaves room
     * below the last line.
     */
    private static final int PANEL_H = 196;

    private EditBox suBox;
    private EditBox rpmBox;
    /**
     * "SU sense" toggle button (positive / zero / negative). Clicking it
     * cycles through the three states; the current state is rendered into
     * the button's own label.
     */
    private Button senseButton;
    /** "Enabled" toggle button. Same rendering pattern. */
    private Button enabledButton;
    /** Mirrors {@link DebugSuGeneratorBlockEntity#sense} on screen open. */
    private int sense = 1;
    /** Mirrors {@link DebugSuGeneratorBlockEntity#isEnabled} on screen open. */
    private boolean enabled = true;

    public DebugSuGeneratorScreen(DebugSuGeneratorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, PANEL_W, PANEL_H);
    }

    @Override
    protected void init() {
        super.init();

        // Pull initial values from the BE so the text boxes start populated
        // with the block's current settings.
        long initialSu = 4096L;
        int initialRpm = 64;
        if (this.minecraft != null && this.minecraft.level != null
                && this.minecraft.level.getBlockEntity(menu.blockPos()) instanceof DebugSuGeneratorBlockEntity be) {
            initialSu = be.suProvided();
            initialRpm = be.preferredRPM();
            this.sense = be.sense();
            this.enabled = be.isEnabled();
        }

        int labelX = leftPos + 12;
        int fieldX = leftPos + 110;
        int fieldW = 78;
        int fieldH = 16;

        // SU row at y = topPos + 24, RPM row at y = topPos + 46, matching
        // the labelY +4 baseline in extractRenderState.
        suBox = new EditBox(font, fieldX, topPos + 24, fieldW, fieldH,
                Component.translatable("sylenix.menu.debug_su.su"));
        // Length caps only limit typing. The real bounds are the clamps in sendApply (1,000,000
        // SU, 10,000 RPM), which fit in 7 and 5 digits.
        suBox.setMaxLength(8);
        suBox.setValue(Long.toString(initialSu));
        addRenderableWidget(suBox);

        rpmBox = new EditBox(font, fieldX, topPos + 46, fieldW, fieldH,
                Component.translatable("sylenix.menu.debug_su.rpm"));
        rpmBox.setMaxLength(6);
        rpmBox.setValue(Integer.toString(initialRpm));
        addRenderableWidget(rpmBox);

        // Cycle-button for SU sense: positive -> zero -> negative -> ... so
        // one click loop covers all three options without an enum picker.
        senseButton = Button.builder(senseLabel(), b -> {
            // Cycles 1 -> 0 -> -1 -> 1. Any other value read from the block entity jumps to 1 on
            // the first click, while senseLabel shows it as zero.
            this.sense = (this.sense == 1) ? 0 : (this.sense == 0) ? -1 : 1;
            senseButton.setMessage(senseLabel());
        }).bounds(fieldX, topPos + 68, fieldW, 18).build();
        addRenderableWidget(senseButton);

        // Toggle button for the enabled flag. Same style as the sense
        // button so the two ride visually as a row of "mode" controls.
        enabledButton = Button.builder(enabledLabel(), b -> {
            this.enabled = !this.enabled;
            enabledButton.setMessage(enabledLabel());
        }).bounds(fieldX, topPos + 90, fieldW, 18).build();
        addRenderableWidget(enabledButton);

        // Apply button, horizontally centered in the panel.
        int applyW = 80;
        // With a 200-wide panel this gives leftPos + (200 - 80) / 2 = leftPos + 60.
        int applyX = leftPos + (imageWidth - applyW) / 2;
        Button apply = Button.builder(Component.translatable("sylenix.menu.debug_su.apply"),
                        b -> sendApply())
                .bounds(applyX, topPos + 114, applyW, 18)
                .build();
        addRenderableWidget(apply);
    }

    private Component senseLabel() {
        String key = switch (sense) {
            case -1 -> "sylenix.menu.debug_su.sense.negative";
            case 1 -> "sylenix.menu.debug_su.sense.positive";
            default -> "sylenix.menu.debug_su.sense.zero";
        };
        return Component.translatable(key);
    }

    private Component enabledLabel() {
        return Component.translatable(enabled
                ? "sylenix.menu.debug_su.enabled.on"
                : "sylenix.menu.debug_su.enabled.off");
    }

    /** Parse + clamp the current text boxes, then send the payload. */
    private void sendApply() {
        // Empty, non-numeric or overflowing text falls back to 0 rather than the previous value.
        // Examples: "abc" -> 0, "-5" -> 0, "2000000" -> 1000000.
        long su = parseLong(suBox.getValue(), 0L, 1_000_000L, 0L);
        // The cast cannot truncate, since the value is already clamped to at most 10,000.
        int rpm = (int) parseLong(rpmBox.getValue(), 0L, 10_000L, 0L);
        // Update the visible boxes so the operator sees the clamped number.
        suBox.setValue(Long.toString(su));
        rpmBox.setValue(Integer.toString(rpm));
        // Without a connection nothing is sent, but the boxes still show the clamped values.
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send((Packet) new ServerboundCustomPayloadPacket(
                    new ConfigureDebugSuPayload(menu.blockPos(), su, rpm, sense, enabled)));
        }
    }

    private static long parseLong(String raw, long min, long max, long fallback) {
        try {
            // Trim lets surrounding spaces parse. Math.max(min, Math.min(max, v)) pins v into
            // [min, max].
            long v = Long.parseLong(raw.trim());
            return Math.max(min, Math.min(max, v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Chrome first, then the labels over it, and super last so the widgets draw on top.
        renderPanelChrome(gfx);

        int labelColor = 0xFF202020;
        int readoutColor = 0xFF404040;
        int headerColor = 0xFF1A1A1A;

        // Field labels beside each input row. Drawn at panel's left inset.
        gfx.text(font, Component.translatable("sylenix.menu.debug_su.su"),
                leftPos + 12, topPos + 28, labelColor, false);
        gfx.text(font, Component.translatable("sylenix.menu.debug_su.rpm"),
                leftPos + 12, topPos + 50, labelColor, false);
        gfx.text(font, Component.translatable("sylenix.menu.debug_su.sense"),
                leftPos + 12, topPos + 72, labelColor, false);
        gfx.text(font, Component.translatable("sylenix.menu.debug_su.enabled"),
                leftPos + 12, topPos + 94, labelColor, false);

        // Per-axis readout. Three lines pinned under the Apply button so
        // it's clear these are the LIVE values, not the inputs above.
        int readoutY = topPos + 142;
        gfx.text(font, Component.translatable("sylenix.menu.debug_su.readout"),
                leftPos + 12, readoutY, headerColor, false);
        // Ordinals 0, 1, 2 index the menu's per-axis data as X, Y, Z. These must match the menu's
        // order.
        renderAxis(gfx, "X", 0, leftPos + 12, readoutY + 12, readoutColor);
        renderAxis(gfx, "Y", 1, leftPos + 12, readoutY + 24, readoutColor);
        renderAxis(gfx, "Z", 2, leftPos + 12, readoutY + 36, readoutColor);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderAxis(GuiGraphicsExtractor gfx, String axis, int ord, int x, int y, int color) {
        // Translation arguments in order: axis letter, RPM, capacity, load.
        Component line = Component.translatable("sylenix.menu.debug_su.readout.axis",
                axis,
                menu.rpmFor(ord),
                menu.capacityFor(ord),
                menu.loadFor(ord));
        gfx.text(font, line, x, y, color, false);
    }
}
