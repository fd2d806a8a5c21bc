/*
 * Shows a centered modal card for one DispatchSpec: translated title, wrapped body text and one
 * button per choice, stacked up from the bottom edge. The layout is recomputed on every frame in
 * extractRenderState, which also rebuilds buttonHits, the click rectangles that mouseClicked
 * tests, so a click can only hit a button after at least one frame has been rendered. Picking a
 * choice sends the spec id and the option id to the server, then closes the screen. Escape closes
 * it without sending anything.
 */
package com.sylenix.correspondence.client.dispatch;

import com.sylenix.correspondence.LangSubst;
import com.sylenix.correspondence.dispatch.DispatchChoice;
import com.sylenix.correspondence.dispatch.DispatchSpec;
import com.sylenix.correspondence.network.DispatchChoicePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.FormattedCharSequence;

/**
 * Client-side choice modal: a centered bordered card with title, body and
 * vertically stacked buttons.
 * Each button click sends a {@link DispatchChoicePayload} then closes the screen.
 */
public final class DispatchScreen extends Screen {

    /**
     * The card has a fixed size of 280 by 200 GUI pixels and is centered whatever the window size.
     */
    private static final int WIDTH = 280;
    private static final int HEIGHT = 200;
    private static final int PAD_X = 16;
    private static final int PAD_Y = 14;
    private static final int BUTTON_H = 22;
    private static final int BUTTON_GAP = 6;

    private final DispatchSpec spec;
    private int frameLeft;
    private int frameTop;
    /**
     * Holds the button rectangles from the last rendered frame. It is empty before the first
     * render, so clicks then fall through to the superclass.
     */
    private final List<ButtonHit> buttonHits = new ArrayList<>();

    public DispatchScreen(DispatchSpec spec) {
        super(Component.translatable(spec.titleKey()));
        this.spec = spec;
    }

    @Override
    protected void init() {
        super.init();
        // Centering example: a screen 480 wide gives (480 - 280) / 2 = 100. If the screen is
        // narrower than WIDTH, the result is negative.
        this.frameLeft = (this.width - WIDTH) / 2;
        this.frameTop = (this.height - HEIGHT) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this modal is open.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // Frame border + parchment fill.
        int border = 0xFF140A04;
        int parchment = 0xFFF3E9D2;
        g.fill(this.frameLeft - 2, this.frameTop - 2,
                this.frameLeft + WIDTH + 2, this.frameTop + HEIGHT + 2, border);
        g.fill(this.frameLeft, this.frameTop,
                this.frameLeft + WIDTH, this.frameTop + HEIGHT, parchment);
        // Inner highlight.
        g.outline(this.frameLeft, this.frameTop, WIDTH, HEIGHT, 0xFFBFA672);

        // Title.
        Component titleText = LangSubst.format(Component.translatable(spec.titleKey()),
                Minecraft.getInstance().player);
        int titleW = this.font.width(titleText);
        g.text(this.font, titleText,
                this.frameLeft + (WIDTH - titleW) / 2,
                this.frameTop + PAD_Y,
                0xFF1B1008, false);

        // Divider under title.
        int dividerY = this.frameTop + PAD_Y + this.font.lineHeight + 4;
        g.fill(this.frameLeft + PAD_X - 4, dividerY,
                this.frameLeft + WIDTH - PAD_X + 4, dividerY + 1, 0xFFD4C094);

        // Body (wrapped).
        Component bodyText = LangSubst.format(Component.translatable(spec.bodyKey()),
                Minecraft.getInstance().player);
        // The divider sits lineHeight + 4 below the title's top and is 1 pixel tall, so the body
        // starts 7 pixels below it.
        int bodyTop = this.frameTop + PAD_Y + this.font.lineHeight + 12;
        int bodyWidth = WIDTH - (PAD_X * 2);
        List<FormattedCharSequence> wrapped =
                this.font.split(bodyText, bodyWidth);
        // Leaves one pixel of spacing between wrapped lines.
        int linePitch = this.font.lineHeight + 1;
        for (int i = 0; i < wrapped.size(); i++) {
            g.text(this.font, wrapped.get(i),
                    this.frameLeft + PAD_X,
                    bodyTop + (i * linePitch),
                    0xFF231510, false);
        }

        // Body bottom, used to detect overlap with the buttons.
        int bodyBottom = bodyTop + wrapped.size() * linePitch;

        // Buttons, anchored to the bottom of the frame.
        buttonHits.clear();
        // Each button takes its height plus a gap, minus the gap after the last one. With 3
        // choices that is 3 * 28 - 6 = 78, so buttonsTop = frameTop + 200 - 14 - 78 = frameTop +
        // 108. With no choices the loop draws nothing.
        int totalButtonsH = (spec.choices().size() * (BUTTON_H + BUTTON_GAP)) - BUTTON_GAP;
        int buttonsAnchorBottom = this.frameTop + HEIGHT - PAD_Y;
        int buttonsTop = buttonsAnchorBottom - totalButtonsH;
        int buttonW = WIDTH - (PAD_X * 2);
        for (int i = 0; i < spec.choices().size(); i++) {
            DispatchChoice choice = spec.choices().get(i);
            int bx = this.frameLeft + PAD_X;
            int by = buttonsTop + i * (BUTTON_H + BUTTON_GAP);
            // Uses the same half-open bounds as ButtonHit.contains, so the highlighted button is
            // exactly the one a click would hit.
            boolean hovered = mouseX >= bx && mouseX < bx + buttonW
                    && mouseY >= by && mouseY < by + BUTTON_H;
            int fill = hovered ? 0xFFD8C394 : 0xFFE0CFA6;
            g.fill(bx, by, bx + buttonW, by + BUTTON_H, fill);
            g.outline(bx, by, buttonW, BUTTON_H, 0xFFBFA672);
            Component label = LangSubst.format(Component.translatable(choice.labelKey()),
                    Minecraft.getInstance().player);
            int labelW = this.font.width(label);
            int labelX = bx + (buttonW - labelW) / 2;
            int labelY = by + (BUTTON_H - this.font.lineHeight) / 2;
            g.text(this.font, label, labelX, labelY, 0xFF231510, false);
            // The lambda captures this iteration's choice, so each rectangle sends its own option.
            buttonHits.add(new ButtonHit(bx, by, buttonW, BUTTON_H,
                    () -> pick(choice)));
        }

        // Ellipsis hint when the body runs into the buttons.
        if (bodyBottom > buttonsTop - 4) {
            // Every wrapped body line is drawn and the buttons are painted after them, so this
            // marker only signals overflow just above the top button.
            g.text(this.font, Component.literal("…"),
                    this.frameLeft + WIDTH - PAD_X - 6,
                    buttonsTop - 6, 0xFF7A6648, false);
        }
        super.extractRenderState(g, mouseX, mouseY, partial);
    }

    private void pick(DispatchChoice choice) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // Without a connection nothing is sent, but the screen still closes.
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(
                    new DispatchChoicePayload(spec.id(), choice.optionId())));
        }
        onClose();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only button 0, the primary mouse button, can pick a choice.
        if (click.button() == 0) {
            // The double coordinates are truncated to match the integer rectangles.
            int x = (int) click.x();
            int y = (int) click.y();
            for (ButtonHit b : buttonHits) {
                if (b.contains(x, y)) {
                    // The first containing rectangle wins; buttons are separated by BUTTON_GAP, so
                    // none overlap.
                    b.action.run();
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Escape closes the screen without sending any choice.
        if (input.key() == 256) { // GLFW_KEY_ESCAPE
            onClose();
            return true;
        }
        return super.keyPressed(input);
    }

    private record ButtonHit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open bounds: the pixel at x + w or y + h is outside, so adjacent rectangles never
         * both match.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }
}
