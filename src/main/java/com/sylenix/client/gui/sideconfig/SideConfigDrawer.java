package com.sylenix.client.gui.sideconfig;

import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;
import com.sylenix.platform.transfer.sideconfig.SideConfigSpec;

import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.lwjgl.glfw.GLFW;

/**
 * Side-config drawer docked to the right edge of the parent screen.
 *
 * <p>Layout — top-down, 168px wide, height matched to the parent's {@code imageHeight}:</p>
 * <pre>
 *   ┌─────────────────────────────┐
 *   │  Title                      │   ← header strip (14px)
 *   ├─────────────────────────────┤
 *   │           cube net          │   ← {@link SideConfigCubeNet}
 *   ├─────────────────────────────┤
 *   │  Disabled                    │   ← tray row of endpoints with no face
 *   │  ◌ ◌ ◌                       │
 *   ├─────────────────────────────┤
 *   │     (Reset button)           │
 *   └─────────────────────────────┘
 * </pre>
 *
 * <p>The popup (when a face is selected) renders to the drawer's left.</p>
 *
 * <p>The drawer renders into the parent screen's root coordinate space.</p>
 */
public class SideConfigDrawer implements
        SideConfigCubeNet.Host,
        SideConfigFacePopup.Host,
        SideConfigResetButton.Host {

    /** Drawer body width. */
    public static final int WIDTH = 168;
    /** Header strip height. */
    private static final int HEADER_H = 14;
    private static final int CUBE_PAD_TOP = 4;
    /** Vertical gap between sections and horizontal inset of the tray. */
    private static final int SECTION_GAP = 4;

    private final SideConfigSpec spec;
    /** Client mirror of the server SideConfig — refreshed from {@link #faceLookup} every render. */
    private final SideConfig clientConfig;
    /** Live server-config lookup — kept so {@link #syncClientFromContainer} can refresh. */
    private final Function<SideConfigEndpoint, Direction> faceLookup;
    private final AbstractContainerMenu menu;
    private final Component title;

    private final SideConfigCubeNet cube;
    private final SideConfigFacePopup popup;
    private final SideConfigDisabledTray tray;
    private final SideConfigResetButton resetBtn;

    private boolean open = false;
    /** Top-left in screen pixels; layout per {@link #layout(int, int, int, int)}. */
    private int x;
    private int y;
    private int height;

    public SideConfigDrawer(SideConfigSpec spec,
                            Function<SideConfigEndpoint, Direction> faceLookup,
                            AbstractContainerMenu menu,
                            Component title) {
        this.spec = spec;
        this.faceLookup = faceLookup;
        this.menu = menu;
        this.title = title;
        // The mirror starts as a fresh SideConfig and is overwritten from faceLookup at the start
        // of each render.
        this.clientConfig = new SideConfig(spec);
        // Labels are computed on each call, so multiIndex rescans the spec for every chip drawn.
        Function<SideConfigEndpoint, String> labelFn = e -> SideConfigChipRenderer.defaultLabel(e,
                multiIndex(e));
        this.cube = new SideConfigCubeNet(clientConfig, labelFn, this);
        this.popup = new SideConfigFacePopup(clientConfig, labelFn, this);
        this.tray = new SideConfigDisabledTray(clientConfig, labelFn);
        this.resetBtn = new SideConfigResetButton(this);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean v) {
        this.open = v;
        // Closing the drawer also closes the popup, so reopening the drawer never shows a stale
        // popup.
        if (!v) {
            popup.close();
            cube.setSelectedFace(null);
        }
    }

    public void toggle() {
        setOpen(!open);
    }

    /** X-coord of the drawer's left edge — used by screen mouse-routing to decide drawer hit. */
    public int x() {
        return x;
    }

    /** Y-coord of the drawer's top edge. */
    public int y() {
        return y;
    }

    /** Right edge of the drawer's footprint on screen. */
    public int rightEdge() {
        return x + WIDTH;
    }

    /** Bounds rect for hit detection by the screen's mouse routers. */
    public Rect2i bounds() {
        return new Rect2i(x, y, WIDTH, height);
    }

    /**
     * Lay out the drawer relative to the parent screen's {@code imageWidth/imageHeight}.
     * Anchors 2px right of the parent's right edge; the drawer's height equals the parent's
     * {@code imageHeight}.
     *
     * @param parentX the de-facto {@code leftPos} of the host screen.
     * @param parentY the de-facto {@code topPos} of the host screen.
     * @param parentImageWidth the host screen's {@code imageWidth}.
     * @param parentImageHeight the host screen's {@code imageHeight}.
     */
    public void layout(int parentX, int parentY, int parentImageWidth, int parentImageHeight) {
        // Leaves a 2px gap between the parent's right edge and the drawer.
        this.x = parentX + parentImageWidth + 2;
        this.y = parentY;
        this.height = parentImageHeight;

        // Cube net — centred horizontally, directly under the header.
        int cubeX = x + (WIDTH - SideConfigCubeNet.WIDTH) / 2;
        int cubeY = y + HEADER_H + SECTION_GAP;
        cube.setPosition(cubeX, cubeY);

        // Tray — below cube.
        int trayY = cubeY + SideConfigCubeNet.HEIGHT + SECTION_GAP;
        // Worked: trayY = y + 18 + 118 + 4 = y + 140, and the tray spans x+4 to x+164.
        tray.setBounds(x + SECTION_GAP, trayY, WIDTH - SECTION_GAP * 2);

        // Reset button — below the tray.
        int resetX = x + 34;
        // The reset row lands at y + 140 + 22 + 4 = y + 166.
        int resetY = trayY + SideConfigDisabledTray.HEIGHT + SECTION_GAP;
        resetBtn.setPosition(resetX, resetY);
    }

    /** Track the player's horizontal facing for cube-net front alignment. */
    public void setFacing(Direction facing) {
        cube.setFacing(facing);
    }

    public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (!open) return;
        // Sync runs before any drawing, so the cube and tray show this frame's server state.
        syncClientFromContainer();

        // Drawer body with a 1px border.
        gfx.fill(x - 1, y - 1, x + WIDTH + 1, y + height + 1, 0xFF6A4418);
        gfx.fill(x, y, x + WIDTH, y + height, 0xFFF3E9D2);
        // Header strip.
        gfx.fill(x, y, x + WIDTH, y + HEADER_H, 0xFF6A4418);
        Font font = Minecraft.getInstance().font;
        gfx.text(font, title, x + 22, y + 3, 0xFFF3E9D2, false);

        cube.render(gfx, font, mouseX, mouseY);
        tray.render(gfx, font, mouseX, mouseY);
        resetBtn.render(gfx, font, mouseX, mouseY);
    }

    /** Popup is rendered last so it draws OVER the cube + tray. */
    public void renderPopup(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (!open) return;
        Font font = Minecraft.getInstance().font;
        if (popup.isOpen()) {
            // Popup anchors to the cube cell it was opened from, clamped to the drawer's height.
            SideConfigCubeNet.CellPos cell = cube.cellOf(popup.face());
            if (cell == null) return;
            // The popup's left edge sits one drawer width plus 4px to the left of the drawer's
            // left edge.
            int popupX = x - WIDTH - 4; // 4px gap to the left of the drawer
            int popupY = cube.cellY(cell);
            // Clamp into the parent container so the popup never escapes past the bottom edge.
            int popupH = popup.height();
            // The bottom clamp runs before the top clamp, so a popup taller than the drawer ends
            // up aligned with the drawer's top.
            int maxY = y + height - popupH;
            if (popupY > maxY) popupY = maxY;
            if (popupY < y) popupY = y;
            // The popup's screen position is assigned only here, once per frame. Until the first
            // renderPopup it keeps the (0, 0) given in onFaceClicked.
            popup.open(popup.face(), popupX, popupY);
            popup.render(gfx, font, mouseX, mouseY, cube.relativeLabel(popup.face()));
            return;
        }
        // No popup → render a small chip/face tooltip near the cursor. Height is 9 (font)
        // + 6 vertical pad = 15px, text drawn at y+3.
        SideConfigEndpoint hovered = cube.chipAt(mouseX, mouseY);
        if (hovered == null) hovered = tray.chipAt(mouseX, mouseY);
        Component tipName = null;
        if (hovered != null) {
            tipName = Component.translatable(hovered.langKey());
        } else {
            Direction face = cube.faceAt(mouseX, mouseY);
            if (face != null) {
                // The key suffix is the lowercased relative label, e.g.
                // sylenix.sideconfig.face.front or sylenix.sideconfig.face.btm.
                tipName = Component.translatable("sylenix.sideconfig.face."
                        + cube.relativeLabel(face).toLowerCase(Locale.ROOT));
            }
        }
        if (tipName != null) {
            int tipW = font.width(tipName) + 8;
            int tipH = font.lineHeight + 6; // 9 + 6 = 15
            int tipX = mouseX + 10;
            // By default the tooltip sits above the cursor. If that crosses the 2px top margin, it
            // flips to 12px below the cursor, and then the bottom clamp applies.
            int tipY = mouseY - tipH - 2;
            // Keep the tooltip on-screen — clamp to the GUI's scaled width/height.
            int screenW = Minecraft.getInstance().getWindow().getGuiScaledWidth();
            int screenH = Minecraft.getInstance().getWindow().getGuiScaledHeight();
            if (tipX + tipW > screenW - 2) tipX = screenW - 2 - tipW;
            if (tipY < 2) tipY = mouseY + 12;
            if (tipY + tipH > screenH - 2) tipY = screenH - 2 - tipH;
            gfx.fill(tipX - 1, tipY - 1, tipX + tipW + 1, tipY + tipH + 1, 0xFF6A4418);
            gfx.fill(tipX, tipY, tipX + tipW, tipY + tipH, 0xFF231510);
            gfx.text(font, tipName, tipX + 4, tipY + 3, 0xFFF3E9D2, false);
        }
    }

    /** Refresh client mirror from server state — invoked at the top of every render frame. */
    private void syncClientFromContainer() {
        for (SideConfigEndpoint endpoint : spec.endpoints()) {
            Direction serverFace = faceLookup.apply(endpoint);
            Direction localFace = clientConfig.directionFor(endpoint);
            // Only differences are written; a null server face is mirrored as disabled.
            if (serverFace != localFace) {
                clientConfig.set(endpoint, serverFace);
            }
        }
    }

    /** Forward clicks through popup → cube → reset → drawer body. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!open) return false;
        if (popup.isOpen()) {
            // A popup that consumes the click ends routing here. Any other click closes the popup
            // and clears the selection, then continues.
            if (popup.mouseClicked(mouseX, mouseY, button)) return true;
            Direction prevFace = popup.face();
            popup.close();
            cube.setSelectedFace(null);
            // A left-click on the popup's own face only dismisses it.
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                    && cube.faceAt((int) mouseX, (int) mouseY) == prevFace) return true;
            // Otherwise fall through — the click also reaches the cube if it hits a face cell.
        }
        // Only clicks inside the drawer's bounds are handled.
        if (mouseX < x || mouseX >= x + WIDTH) return false;
        if (mouseY < y || mouseY >= y + height) return false;

        // Header tab area.
        if (mouseX >= x + 2 && mouseX < x + 2 + 16 && mouseY >= y + 4 && mouseY < y + 4 + 16) {
            // This 16×16 square at (x+2, y+4) is the only part inside the drawer bounds that is
            // returned unhandled.
            return false; // Let the screen widget handle the tab.
        }
        // Cube net / reset.
        if (cube.mouseClicked(mouseX, mouseY, button)) return true;
        if (resetBtn.mouseClicked(mouseX, mouseY, button)) return true;
        // Returning true keeps clicks on empty drawer body from reaching the parent screen.
        return true; // swallow the rest of the drawer body
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        // Only the horizontal span is tested, so scrolls above or below the drawer in that column
        // are swallowed too.
        if (!open) return false;
        // Swallow scrolls within the drawer's horizontal span so the parent inventory doesn't compete.
        return mouseX >= x && mouseX < x + WIDTH;
    }

    // ===== host callbacks =====

    @Override
    public void onFaceClicked(Direction face, int mouseButton) {
        // Right-click sends the disable immediately, without touching the popup or the selection.
        if (mouseButton == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Right-click = disable the face via the menu button.
            sendButton(SideConfigMenu.encodeDisabled(face));
            return;
        }
        if (mouseButton != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

        // Left-click opens the face popup OR closes when toggling off.
        if (popup.isOpen() && popup.face() == face) {
            popup.close();
            cube.setSelectedFace(null);
        } else {
            popup.open(face, 0, 0);
            cube.setSelectedFace(face);
        }
    }

    @Override
    public void onEndpointToggle(SideConfigEndpoint ep, Direction nextFace) {
        // The encoding is computed from the client mirror, which reflects server state as of the
        // last render.
        sendButton(SideConfigFacePopup.encodeToggle(clientConfig, ep, nextFace));
    }

    @Override
    public void onResetClicked() {
        // Sent as a raw id rather than through a SideConfigMenu encoder.
        sendButton(99); // reset button id
    }

    /** Fire a {@code handleInventoryButtonClick} for the parent menu's container. */
    private void sendButton(int id) {
        // Without a game mode the click is silently dropped.
        if (Minecraft.getInstance().gameMode == null) return;
        // No local state changes here; the mirror picks up the server's result through faceLookup
        // on a later render.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Resolve the per-(kind, role) index for chip-labeling — the {@code N}-th endpoint of a
     * given (kind, role) bucket gets a numeric suffix when the bucket has multiple entries
     * (e.g. {@code I1/I2}). Single-entry buckets return {@code 0} so labels collapse to the
     * unsuffixed letter.
     */
    private int multiIndex(SideConfigEndpoint target) {
        // Worked: for [item-in A, fluid-in, item-in B], A → 1, B → 2 and the fluid input → 0.
        // Matching uses identity, so an endpoint not in the spec always gets 0.
        int seen = 0;
        int idx = 0;
        for (SideConfigEndpoint other : spec.endpoints()) {
            if (other.kind() != target.kind() || other.role() != target.role()) continue;
            seen++;
            if (other == target) idx = seen;
        }
        return seen <= 1 ? 0 : idx;
    }
}
