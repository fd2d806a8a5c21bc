package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.block.StubSteamSourceBlockEntity;
import com.sylenix.tier.t2_steam.command.ConfigureStubSteamSourcePayload;
import com.sylenix.tier.t2_steam.menu.StubSteamSourceMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;

/**
 * Configuration screen for the stub steam source: three EditBoxes
 * (pressure / temperature / throughput), one Enabled toggle, one Apply
 * button, and a small read-out at the bottom showing live network stats
 * (drawn from {@link StubSteamSourceMenu}). On Apply we pack the three
 * EditBox values + enabled flag into a {@link ConfigureStubSteamSourcePayload}
 * and send it to the server.
 *
 * <p>Pressure is a clamped int 0..100 in tenths, temperature is a clamped
 * int 0..1000 K, throughput is a clamped int 0..10000 mB/tick.</p>
 */
public class StubSteamSourceScreen extends AbstractContainerScreen<StubSteamSourceMenu> {

    private static final int PANEL_W = 200;
    private static final int PANEL_H = 196;

    private EditBox pressureBox;
    private EditBox tempBox;
    private EditBox mbBox;
    private Button enabledButton;

    private boolean enabled = true;

    public StubSteamSourceScreen(StubSteamSourceMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, PANEL_W, PANEL_H);
        // Title in the panel header; we don't render a separate inventory label.
        this.titleLabelY     = -1000;
        // Places the inventory label far above the panel, out of view.
        this.inventoryLabelY = -1000; // off-screen
    }

    @Override
    protected void init() {
        super.init();

        // Prime the EditBox values from the client-side block entity if it
        // is present; otherwise fall back to the defaults below.
        int initialPressure = 50;
        int initialTemp     = 400;
        int initialMb       = 100;
        // The defaults 50 / 400 / 100 stay when there is no level, or when the block entity at the
        // menu's position is absent or not a stub source. In that case enabled keeps its current
        // value.
        if (minecraft != null && minecraft.level != null) {
            net.minecraft.world.level.block.entity.BlockEntity be =
                    minecraft.level.getBlockEntity(menu.blockPos());
            if (be instanceof StubSteamSourceBlockEntity stub) {
                initialPressure = stub.pressureTenths();
                initialTemp     = stub.temperatureK();
                initialMb       = stub.mBPerTick();
                // init runs again on resize, and each run reloads all four values from the block
                // entity.
                enabled         = stub.isEnabled();
            }
        }

        int fieldX = leftPos + 110;
        int fieldW = 78;
        int fieldH = 16;

        pressureBox = new EditBox(font, fieldX, topPos + 24,  fieldW, fieldH, Component.translatable("sylenix.menu.stub_steam.pressure"));
        // Lengths of 4, 5 and 6 characters only cap typing. Ranges are enforced on Apply, not
        // while typing.
        pressureBox.setMaxLength(4);
        pressureBox.setValue(Integer.toString(initialPressure));
        addRenderableWidget(pressureBox);

        tempBox = new EditBox(font,     fieldX, topPos + 46,  fieldW, fieldH, Component.translatable("sylenix.menu.stub_steam.temp"));
        tempBox.setMaxLength(5);
        tempBox.setValue(Integer.toString(initialTemp));
        addRenderableWidget(tempBox);

        mbBox = new EditBox(font,       fieldX, topPos + 68,  fieldW, fieldH, Component.translatable("sylenix.menu.stub_steam.mb"));
        mbBox.setMaxLength(6);
        mbBox.setValue(Integer.toString(initialMb));
        addRenderableWidget(mbBox);

        // Flips only local state. Nothing reaches the server until Apply.
        enabledButton = Button.builder(enabledLabel(), btn -> {
            enabled = !enabled;
            enabledButton.setMessage(enabledLabel());
        }).bounds(fieldX, topPos + 90, fieldW, 18).build();
        addRenderableWidget(enabledButton);

        // Apply button - wide, centred horizontally below the fields. We send
        // the values when clicked.
        int applyW = 80;
        int applyX = leftPos + (PANEL_W - applyW) / 2;
        Button apply = Button.builder(Component.translatable("sylenix.menu.stub_steam.apply"), btn -> sendApply())
                .bounds(applyX, topPos + 114, applyW, 18)
                .build();
        addRenderableWidget(apply);
    }

    private Component enabledLabel() {
        return Component.translatable(enabled
                ? "sylenix.menu.stub_steam.enabled.on"
                : "sylenix.menu.stub_steam.enabled.off");
    }

    private void sendApply() {
        // Blank or non-numeric text becomes 0, not the initial value. Out-of-range numbers clamp,
        // so temperature "2000" sends 1000 and "-5" sends 0.
        int pressure = parseInt(pressureBox.getValue(), 0, 100, 0);
        int temp     = parseInt(tempBox.getValue(),     0, 1000, 0);
        int mb       = parseInt(mbBox.getValue(),       0, 10_000, 0);

        // Reflect the clamped values back into the EditBoxes so the player
        // sees what actually got sent.
        pressureBox.setValue(Integer.toString(pressure));
        tempBox.setValue(Integer.toString(temp));
        mbBox.setValue(Integer.toString(mb));

        // The boxes are already rewritten at this point, so they change even when there is no
        // connection and nothing is sent.
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(new ConfigureStubSteamSourcePayload(
                    menu.blockPos(), pressure, temp, mb, enabled)));
        }
    }

    private static int parseInt(String raw, int min, int max, int fallback) {
        try {
            // trim lets " 250 " parse. Text beyond int range throws NumberFormatException and
            // yields the fallback.
            int v = Integer.parseInt(raw.trim());
            return Math.max(min, Math.min(max, v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g,
                                   int mouseX, int mouseY, float partialTick) {
        MenuThemes.current().paintPanel(g, leftPos, topPos, imageWidth, imageHeight);

        // Title prominently at top.
        g.text(font, title, leftPos + 8, topPos + 6, MenuThemes.current().titleColor(), MenuThemes.current().dropShadow());

        // Left-hand labels, one per field row.
        int labelColor = 0xFF202020;
        int readoutColor = 0xFF404040;
        int headerColor  = 0xFF1A1A1A;
        // Each label sits at its field's y + 4 (24→28, 46→50, 68→72, 90→94) to line up with the 16
        // px boxes. Labels use fixed colours rather than the theme, with no shadow.
        g.text(font, Component.translatable("sylenix.menu.stub_steam.pressure"), leftPos + 12, topPos + 28,  labelColor, false);
        g.text(font, Component.translatable("sylenix.menu.stub_steam.temp"),     leftPos + 12, topPos + 50,  labelColor, false);
        g.text(font, Component.translatable("sylenix.menu.stub_steam.mb"),       leftPos + 12, topPos + 72,  labelColor, false);
        g.text(font, Component.translatable("sylenix.menu.stub_steam.enabled"),  leftPos + 12, topPos + 94,  labelColor, false);

        // --- Readout block. Updated live each frame from the menu's
        // synced data.
        int readoutY = topPos + 142;
        g.text(font, Component.translatable("sylenix.menu.stub_steam.readout"), leftPos + 12, readoutY, headerColor, false);

        int p = menu.networkPressure();
        Component line;
        // -1 from the menu means no network. Any other value is shown as is, together with
        // temperature, consumers and size.
        if (p == -1) {
            line = Component.translatable("sylenix.menu.stub_steam.readout.disconnected");
        } else {
            line = Component.translatable("sylenix.menu.stub_steam.readout.line",
                    p,
                    menu.networkTemperatureK(),
                    menu.networkConsumers(),
                    menu.networkSize());
        }
        g.text(font, line, leftPos + 12, readoutY + 12, readoutColor, false);

        // Runs last, so the edit boxes, buttons and whatever the superclass draws land on top of
        // the panel.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
