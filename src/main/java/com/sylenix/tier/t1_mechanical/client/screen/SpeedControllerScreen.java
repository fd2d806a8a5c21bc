package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.tier.t1_mechanical.menu.SpeedControllerMenu;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client-side container screen for {@code SpeedControllerMenu}. Shows a
 * horizontal slider that writes through to the target RPM via a menu
 * button click, plus four nudge buttons for fine adjustment.
 */
public class SpeedControllerScreen extends AbstractDrivetrainScreen<SpeedControllerMenu> {

    /** Slider's minimum + maximum RPM. */
    private static final int MIN_RPM = 1;
    private static final int MAX_RPM = 500;

    private RpmSlider slider;

    public SpeedControllerScreen(SpeedControllerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 200, 110);
    }

    @Override
    protected void init() {
        super.init();

        // Slider gets the upper half. Each committed slider value is sent
        // as the button id of a {@code handleInventoryButtonClick} call.
        int sliderX = leftPos + 16;
        int sliderY = topPos + 38;
        int sliderW = imageWidth - 32;
        // The committed RPM itself is sent as the button id, so the menu has to read the id as a
        // value in MIN_RPM..MAX_RPM rather than as a button index.
        slider = new RpmSlider(sliderX, sliderY, sliderW, 18, menu.targetRpm(), rpm ->
                Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, rpm));
        addRenderableWidget(slider);

        // Nudge buttons. Each fires a single button click with the clamped
        // new target so players can dial in an exact value after the slider
        // gets them close.
        int row = topPos + 62;
        int btnW = 36;
        int gap = 4;
        // 4 × 36 + 3 × 4 = 156 px. With the 200 px panel the row starts 22 px in and is centred.
        int totalW = btnW * 4 + gap * 3;
        int startX = leftPos + (imageWidth - totalW) / 2;
        addRenderableWidget(Button.builder(Component.literal("-10"), b -> nudge(-10))
                .bounds(startX, row, btnW, 18).build());
        addRenderableWidget(Button.builder(Component.literal("-1"), b -> nudge(-1))
                .bounds(startX + btnW + gap, row, btnW, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+1"), b -> nudge(1))
                .bounds(startX + 2 * (btnW + gap), row, btnW, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+10"), b -> nudge(10))
                .bounds(startX + 3 * (btnW + gap), row, btnW, 18).build());
    }

    private void nudge(int delta) {
        // The nudge starts from the menu's synced target, not the slider, and is clamped before
        // sending: 495 + 10 sends 500, and 5 - 10 sends 1.
        int next = clamp(menu.targetRpm() + delta);
        Minecraft.getInstance().gameMode
                .handleInventoryButtonClick(menu.containerId, next);
    }

    private static int clamp(int rpm) {
        return Math.max(MIN_RPM, Math.min(MAX_RPM, rpm));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Sync the slider with the authoritative value when the player
        // isn't interacting with it — otherwise a server-side clamp would
        // snap the knob into a value the player didn't pick.
        if (slider != null) {
            // This runs every tick. The refresh returns at once when nothing changed and leaves
            // the knob alone while it is focused.
            slider.refreshFromMenu(menu.targetRpm());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        renderPanelBackground(gfx);

        // Headline value above the slider — the slider drag is forgiving
        // but the number is the contract.
        Component label = Component.translatable("sylenix.menu.speed_controller.label", menu.targetRpm());
        gfx.text(font, label, leftPos + 16, topPos + 20, 0xFF202020, false);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Custom slider that writes through to a packet send via
     * {@link #onCommit}. {@link #updateMessage} shows the snapped RPM
     * value, and {@link #applyValue} snaps the value to integer steps
     * before sending it.
     */
    private static final class RpmSlider extends AbstractSliderButton {
        private final IntConsumer onCommit;
        private int currentRpm;
        private boolean externallyDriven = false;

        RpmSlider(int x, int y, int w, int h, int initialRpm, IntConsumer onCommit) {
            super(x, y, w, h, Component.empty(),
                    normalize(initialRpm));
            this.onCommit = onCommit;
            this.currentRpm = initialRpm;
            updateMessage();
        }

        private static double normalize(int rpm) {
            int span = MAX_RPM - MIN_RPM;
            // With a non-positive span the slider has no travel, and this guard avoids dividing by
            // it.
            if (span <= 0) return 0d;
            // This is the inverse of snap: 251 gives 250 / 499 ≈ 0.501, and values outside the
            // range pin to 0 or 1.
            return Math.max(0d, Math.min(1d, (rpm - MIN_RPM) / (double) span));
        }

        private static int snap(double v) {
            int span = MAX_RPM - MIN_RPM;
            if (span <= 0) return MIN_RPM;
            // This maps 0..1 onto whole RPM steps: 0.5 gives 1 + round(249.5) = 251. The final
            // clamp keeps values outside 0..1 in range.
            int rpm = MIN_RPM + (int) Math.round(v * span);
            return Math.max(MIN_RPM, Math.min(MAX_RPM, rpm));
        }

        /**
         * Rebase the slider's displayed value onto the server-side
         * target without firing a packet. Used when the authoritative
         * value changes under us while the slider isn't focused.
         */
        void refreshFromMenu(int serverRpm) {
            if (serverRpm == currentRpm) return;
            if (!isFocused()) {
                // The flag is held only for the duration of the rebase, so any applyValue
                // triggered meanwhile sends no click back to the server.
                externallyDriven = true;
                this.value = normalize(serverRpm);
                this.currentRpm = serverRpm;
                updateMessage();
                externallyDriven = false;
            }
        }

        @Override
        protected void updateMessage() {
            int rpm = snap(this.value);
            // The message and currentRpm always reflect the snapped value, never the raw slider
            // position.
            this.currentRpm = rpm;
            this.setMessage(Component.translatable(
                    "sylenix.menu.speed_controller.slider", rpm));
        }

        @Override
        protected void applyValue() {
            if (externallyDriven) return; // don't echo server-driven updates
            int rpm = snap(this.value);
            // Snap the visual value back onto an integer boundary so the
            // next drag starts from a clean grid (otherwise premature
            // updates accumulate sub-RPM drift).
            this.value = normalize(rpm);
            this.currentRpm = rpm;
            onCommit.accept(rpm);
        }
    }
}
