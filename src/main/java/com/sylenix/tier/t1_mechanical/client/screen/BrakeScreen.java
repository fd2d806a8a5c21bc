package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.tier.t1_mechanical.menu.BrakeMenu;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Brake panel. Horizontal "drain rate" slider mapping 0..32 SU/t.
 * Server-side drainSU changes reach the client through the menu; we update
 * the slider's visual state from that feedback (without re-firing the
 * button-click callback).
 */
public class BrakeScreen extends AbstractDrivetrainScreen<BrakeMenu> {

    private DrainSlider slider;

    public BrakeScreen(BrakeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 96);
    }

    @Override
    protected void init() {
        super.init();
        // Slider sits below the label drawn at +18 in extractRenderState().
        int sliderX = leftPos + 16;
        int sliderY = topPos + 36;
        int sliderW = imageWidth - 32;
        this.slider = new DrainSlider(sliderX, sliderY, sliderW, 20,
                menu.drainSU(),
                v -> Minecraft.getInstance().gameMode.handleInventoryButtonClick(
                        menu.containerId, v));
        addRenderableWidget(slider);
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (slider != null) {
            // The slider is polled once per tick so that server-side changes to drainSU move it.
            slider.refreshFromMenu(menu.drainSU());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Panel background.
        renderPanelBackground(gfx);
        Component label = Component.translatable(
                "sylenix.menu.brake.label", menu.drainSU(), 32);
        gfx.text(font, label, leftPos + 16, topPos + 18, 0xFF202020, false);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Slider subclass that maps its position to 0..32 and commits each change.
     * Accepts server-pushed updates via {@link #refreshFromMenu(int)}.
     */
    private static final class DrainSlider extends AbstractSliderButton {
        private final IntConsumer onCommit;
        /** Tracks the last int we accepted, to distinguish local vs inbound. */
        private int currentValue;
        /**
         * Guard flag: {@code true} while {@link #refreshFromMenu} is writing
         * {@code this.value} itself. Checked in {@link #applyValue()} so the
         * server's own value is never sent back as a click.
         */
        private boolean externallyDriven = false;

        DrainSlider(int x, int y, int w, int h, int initial, IntConsumer onCommit) {
            // Maps the integer rate onto the slider's 0..1 range: 8 becomes 0.25, and anything
            // above 32 becomes 1.0.
            super(x, y, w, h, Component.empty(), normalize(initial));
            this.onCommit = onCommit;
            this.currentValue = initial;
            // updateMessage re-derives currentValue from the slider position, so an initial value
            // of 40 ends up as 32.
            updateMessage();
        }

        private static double normalize(int v) {
            return Math.max(0.0, Math.min(1.0, v / 32.0));
        }

        /**
         * Inbound-sync entry point from {@code BrakeScreen.containerTick}.
         * Silent overwrite only if the value actually changed and the slider
         * is not currently focused. The focus check prevents clobbering the
         * operator's in-progress adjustment.
         */
        void refreshFromMenu(int serverValue) {
            if (serverValue == currentValue) return;
            if (isFocused()) return;
            externallyDriven = true;
            // The field is written directly and the write is bracketed by the flag, so no
            // applyValue during the refresh sends the value back.
            this.value = normalize(serverValue);
            this.currentValue = serverValue;
            // A server value above 32 leaves currentValue at 32. This refresh then repeats every
            // tick without committing.
            updateMessage();
            externallyDriven = false;
        }

        @Override
        protected void updateMessage() {
            // 0.5 rounds to 16. The slider has 33 integer positions, from 0 to 32.
            int v = (int) Math.round(this.value * 32.0);
            currentValue = v;
            setMessage(Component.translatable("sylenix.menu.brake.slider", v));
        }

        @Override
        protected void applyValue() {
            // Don't transmit server-originated values as operator input.
            if (externallyDriven) return;
            int v = (int) Math.round(this.value * 32.0);
            currentValue = v;
            // Sends on every call, even when rounding yields the same integer as the previous
            // send.
            onCommit.accept(v);
        }
    }
}
