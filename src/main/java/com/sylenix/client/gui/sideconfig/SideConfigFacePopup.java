/*
 * Shows a popup that lists every endpoint of a SideConfig's spec, one row each, with a checkbox
 * marking the endpoints that sit on the popup's face. open stores the face and the position, and a
 * non-null face is the only open flag: close() or a click on the corner close area clears it.
 * render and mouseClicked use the same geometry, a HEADER_H header and then ROW_H rows in spec
 * order, so height() and the row index found for a click match what was drawn. A left click on a
 * row goes to the Host with the endpoint and face. The static encodeToggle turns such a click into
 * the menu's encoded value.
 */
package com.sylenix.client.gui.sideconfig;

import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

public class SideConfigFacePopup {

    /**
     * Used by both drawing and hit testing, so changing it moves the close area and the row bounds
     * together.
     */
    public static final int WIDTH = 168;
    public static final int ROW_H = 12;
    public static final int HEADER_H = 18;
    public static final int FOOTER_PAD = 6;

    private final SideConfig config;
    private final Function<SideConfigEndpoint, String> labelFn;
    private final Host host;

    private int x;
    private int y;
    /**
     * Null means closed; render and mouseClicked do nothing while it is null.
     */
    private Direction face;

    public SideConfigFacePopup(SideConfig config, Function<SideConfigEndpoint, String> labelFn, Host host) {
        this.config = config;
        this.labelFn = labelFn;
        this.host = host;
    }

    public void open(Direction face, int x, int y) {
        this.face = face;
        this.x = x;
        this.y = y;
    }

    public boolean isOpen() {
        return face != null;
    }

    public void close() {
        this.face = null;
    }

    public Direction face() {
        return face;
    }

    public int height() {
        // Example: three endpoints give 18 + 3*12 + 6 = 60 px, which is the frame height render
        // draws.
        return HEADER_H + config.spec().endpoints().size() * ROW_H + FOOTER_PAD;
    }

    public void render(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY, String faceLabel) {
        if (face == null) return;
        int h = height();

        // Popup body with a gold frame.
        int bg = 0xFF231510;
        gfx.fill(x, y, x + WIDTH, y + h, bg);

        int frame = 0xFFFFD633;
        // Outer border (2px).
        gfx.fill(x, y, x + WIDTH, y + 2, frame);
        // The frame is filled over the body, so the body colour shows only inside the 2px border.
        gfx.fill(x, y + h - 2, x + WIDTH, y + h, frame);
        gfx.fill(x, y, x + 2, y + h, frame);
        gfx.fill(x + WIDTH - 2, y, x + WIDTH, y + h, frame);

        // Header — direction label + a small "×" close hint anchored on the right.
        gfx.text(font, Component.literal("\u25b4 " + faceLabel + " face"), x + 6, y + 5, frame, false);
        gfx.text(font, Component.literal("\u00d7"), x + WIDTH - 12, y + 5, 0xFFA89066, false);
        // Hint line below the header.
        gfx.text(font,
            Component.translatable("gui.sylenix.side_config.popup.hint"),
            x + 6, y + HEADER_H - 7, 0xFFA89066, false);

        int rowY = y + HEADER_H;
        for (SideConfigEndpoint endpoint : config.spec().endpoints()) {
            Direction onThis = config.directionFor(endpoint);
            // Identity comparison with the open face, so an endpoint assigned to any other
            // direction draws the grey box.
            boolean checked = (onThis == face);
            // Tiny checkbox — green when checked, grey otherwise.
            int boxX = x + 6;
            int boxColour = checked ? 0xFF4AD94A : 0xFF555555;
            gfx.fill(boxX, rowY + 1, boxX + 8, rowY + 9, boxColour);
            if (checked) {
                gfx.text(font, Component.literal("\u2713"), boxX + 1, rowY + 1, 0xFF231510, false);
            }

            // Leading chip drawn by the shared renderer.
            SideConfigChipRenderer.draw(gfx, font, endpoint, boxX + 12, rowY + 1,
                labelFn.apply(endpoint), false);

            int textColour = checked ? 0xFFF3E9D2 : 0xFFD8C394;
            gfx.text(font, Component.translatable(endpoint.langKey()), boxX + 24, rowY + 2, textColour, false);
            // Advances by ROW_H, the same step mouseClicked divides by, so the click rows line up
            // with the drawn rows.
            rowY += ROW_H;
        }
    }

    /** @return true if the popup consumed the click (a row toggle or the close button). */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A closed popup returns false so the screen behind it still gets the click.
        if (face == null) return false;
        if (button != 0) return false;

        // Close button — top-right corner.
        if (mouseX >= x + WIDTH - 14 && mouseX < x + WIDTH - 4 && mouseY >= y + 4 && mouseY < y + 14) {
            // The 10x10 area from x+WIDTH-14 to x+WIDTH-4 and y+4 to y+14 surrounds the glyph
            // drawn at x+WIDTH-12, y+5; clearing face closes the popup and swallows the click.
            face = null;
            return true;
        }

        // Endpoint rows.
        int rowY0 = y + HEADER_H;
        // Needed because the int cast truncates toward zero: a click 5px above the first row would
        // give (int)(-5/12) = 0 and select the first endpoint.
        if (mouseY < rowY0) return false;
        // Example: y=40 and mouseY=75 give rowY0=58 and (75-58)/12 = 1.41, so idx 1 picks the
        // second endpoint.
        int idx = (int) ((mouseY - rowY0) / ROW_H);
        if (idx < 0 || idx >= config.spec().endpoints().size()) return false;
        // Rows react only 4px in from each side, inside the gold frame.
        if (mouseX < x + 4 || mouseX >= x + WIDTH - 4) return false;

        SideConfigEndpoint endpoint = config.spec().endpoints().get(idx);
        // The popup changes no state itself; the Host decides how to apply the toggle.
        host.onEndpointToggle(endpoint, face);
        // The popup stays open after a toggle.
        return true;
    }

    /** Encoded toggle for a click: disable if the endpoint already sits on this face, otherwise move it here. */
    public static int encodeToggle(SideConfig config, SideConfigEndpoint endpoint, Direction face) {
        // Compared by identity against the clicked face.
        Direction current = config.directionFor(endpoint);
        if (current == face) {
            // Clicking the face the endpoint already uses asks to disable it rather than re-send
            // the same face.
            return SideConfigMenu.encodeEndpointDisable(endpoint.ordinal());
        }
        // Otherwise the endpoint is moved to this face, whatever direction it had before.
        return SideConfigMenu.encode(face, endpoint.ordinal());
    }

    public interface Host {
        void onEndpointToggle(SideConfigEndpoint endpoint, Direction newDirection);
    }
}
