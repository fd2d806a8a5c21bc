package com.sylenix.client.gui.sideconfig;

import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigConflictDetector;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Cube net — six 28px cells arranged with the "front" face centred in a 3-col × 4-row grid:
 *
 * <pre>
 *          ┌──────┐
 *          │  TOP │
 *  ┌──────┬──────┬──────┐
 *  │  L   │FRONT │  R   │
 *  └──────┼──────┼──────┘
 *         │ BTM  │
 *         ├──────┤
 *         │ BACK │
 *         └──────┘
 * </pre>
 *
 * <p>"Front" is the horizontal facing set via {@link #setFacing(Direction)}; the side cells
 * rotate with it while TOP/BTM stay absolute.</p>
 *
 * <p>Click routing: any click on a cell is forwarded as
 * {@code host.onFaceClicked(face, button)}; the host decides what each button does.</p>
 *
 * <p>The owner positions the net via {@link #setPosition(int, int)}.</p>
 */
public class SideConfigCubeNet {

    /** Cell dimension in pixels (square). 28px cell + 2px gap = 30px slot in the grid. */
    public static final int CELL = 28;

    /** Inter-cell gap. */
    public static final int GAP = 2;

    /** Grid spans 3 cols × 4 rows. */
    public static final int WIDTH = CELL * 3 + GAP * 2;
    /**
     * WIDTH = 28·3 + 2·2 = 88 and HEIGHT = 28·4 + 2·3 = 118 pixels.
     */
    public static final int HEIGHT = CELL * 4 + GAP * 3;

    private static final Identifier CONFLICT_GLYPH = Identifier.parse(
            "sylenix:textures/gui/sideconfig/conflict.png");

    /** Accent colour for the selected-face border and the front chevron. */
    private static final int FRONT_RING = 0xFFFFD633;
    /** Cell interior. */
    private static final int CELL_BG = 0xFFD8B888;
    /** Hovered cell interior. */
    private static final int CELL_BG_HV = 0xFFE8D39A;

    /** Receives click events on the cube cells. */
    public interface Host {
        /**
         * Cube-cell click on {@code face} with the given mouse button.
         */
        void onFaceClicked(Direction face, int mouseButton);
    }

    private final SideConfig config;
    private final Function<SideConfigEndpoint, String> labelFn;
    private final Host host;

    /** Top-left of the cube net in screen pixels. */
    private int x;
    private int y;

    /** Authoritative facing for the next render — set by the drawer that owns this cube net. */
    private Direction facing = Direction.NORTH;

    /** Most-recently selected face for the popup overlay; null = no popup. */
    private Direction selectedFace = null;

    public SideConfigCubeNet(SideConfig config, Function<SideConfigEndpoint, String> labelFn,
                             Host host) {
        this.config = config;
        this.labelFn = labelFn;
        this.host = host;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    /**
     * Null and vertical facings fall back to NORTH. This keeps FRONT, BACK, L and R on the four
     * horizontal faces, so none of them collides with TOP or BTM.
     */
    public void setFacing(Direction f) {
        // Only horizontal directions make sense for the front-anchored net.
        this.facing = (f != null && f.getAxis().isHorizontal()) ? f : Direction.NORTH;
    }

    public Direction facing() {
        return facing;
    }

    public void setSelectedFace(Direction f) {
        this.selectedFace = f;
    }

    public Direction selectedFace() {
        return selectedFace;
    }

    /**
     * Resolve cell coordinates on the grid for {@code face} given the current facing.
     * Returns {@code null} for {@code face = null}.
     */
    public CellPos cellOf(Direction face) {
        // With a horizontal facing, the six faces map to six distinct cells. Worked for NORTH:
        // EAST is the left cell (0,1), WEST the right cell (2,1) and SOUTH the bottom cell (1,3).
        if (face == facing) return new CellPos(1, 1);                          // center
        if (face == Direction.DOWN) return new CellPos(1, 2);                  // below center
        if (face == facing.getOpposite()) return new CellPos(1, 3);            // below BTM
        if (face == Direction.UP) return new CellPos(1, 0);                    // above center
        if (face == facing.getClockWise()) return new CellPos(0, 1);           // left
        if (face == facing.getCounterClockWise()) return new CellPos(2, 1);    // right
        return null;
    }

    public int cellX(CellPos c) {
        // Each column step is CELL + GAP = 30px, so column 2 starts at x + 60.
        return x + c.col() * (CELL + GAP);
    }

    public int cellY(CellPos c) {
        return y + c.row() * (CELL + GAP);
    }

    /** Resolve a face's relative label given the current facing — used by popup header + tooltips. */
    public String relativeLabel(Direction face) {
        if (face == facing) return "FRONT";
        if (face == facing.getOpposite()) return "BACK";
        if (face == Direction.UP) return "TOP";
        if (face == Direction.DOWN) return "BTM";
        if (face == facing.getClockWise()) return "L";
        if (face == facing.getCounterClockWise()) return "R";
        return face.getName().toUpperCase();
    }

    public void render(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY) {
        // Conflicts are recomputed from the config on every frame.
        Map<Direction, SideConfigConflictDetector.ConflictKind> conflicts =
                SideConfigConflictDetector.detect(config);

        for (Direction face : Direction.values()) {
            CellPos cell = cellOf(face);
            if (cell == null) continue;
            renderFace(gfx, font, face, cell, conflicts.containsKey(face),
                    isHovered(mouseX, mouseY, cellX(cell), cellY(cell)));
        }
    }

    private void renderFace(GuiGraphicsExtractor gfx, Font font, Direction face, CellPos cell,
                            boolean conflict, boolean hovered) {
        int cx = cellX(cell);
        int cy = cellY(cell);
        // Cell background.
        gfx.fill(cx, cy, cx + CELL, cy + CELL, hovered ? CELL_BG_HV : CELL_BG);
        // 2px border, highlighted on the selected face.
        int borderColour = (face == selectedFace) ? FRONT_RING : 0xFF6A4418;
        int borderWidth = 2;
        // Pass 0 draws the outermost 1px ring and pass 1 draws the ring just inside it.
        for (int i = 0; i < borderWidth; i++) {
            gfx.fill(cx + i, cy + i, cx + CELL - i, cy + i + 1, borderColour);
            gfx.fill(cx + i, cy + CELL - i - 1, cx + CELL - i, cy + CELL - i, borderColour);
            gfx.fill(cx + i, cy + i, cx + i + 1, cy + CELL - i, borderColour);
            gfx.fill(cx + CELL - i - 1, cy + i, cx + CELL - i, cy + CELL - i, borderColour);
        }

        // Stack chips — up to 4 per cell at 8px each in a 28-px cell.
        // Overflow gets clipped (popup shows the full list when the player clicks the face).
        List<SideConfigEndpoint> assigned = config.endpointsAt(face);
        int padInner = 4;
        // (28 − 8) / 10 = 2 chips per row. Each step is 10px: an 8px chip plus a 2px gap.
        int chipsPerRow = Math.max(1, (CELL - padInner * 2) / (SideConfigChipRenderer.SIZE + 2));
        int idx = 0;
        for (SideConfigEndpoint endpoint : assigned) {
            int col = idx % chipsPerRow;
            int row = idx / chipsPerRow;
            int px = cx + padInner + col * (SideConfigChipRenderer.SIZE + 2);
            int py = cy + padInner + row * (SideConfigChipRenderer.SIZE + 2);
            // Rows start at cy+4 and cy+14. A third row would end at cy+32, past cy+24, so at most
            // 2×2 = 4 chips are drawn and the loop stops at the first chip that doesn't fit.
            if (py + SideConfigChipRenderer.SIZE > cy + CELL - padInner) break;
            SideConfigChipRenderer.draw(gfx, font, endpoint, px, py, labelFn.apply(endpoint), false);
            idx++;
        }

        // Front indicator — chevron in the bottom-right corner of the FRONT cell.
        if (face == facing) {
            // For a 28px cell the chevron's text origin is (cx+19, cy+17).
            gfx.text(font, Component.literal("▸"), cx + CELL - 8 - 1, cy + CELL - 8 - 3,
                    FRONT_RING, false);
        }

        // Conflict glyph in the top-right corner.
        if (conflict) {
            // The glyph sits 2px in from the cell's top and right edges.
            gfx.blit(RenderPipelines.GUI_TEXTURED, CONFLICT_GLYPH,
                    cx + CELL - SideConfigChipRenderer.SIZE - 2, cy + 2,
                    0.0F, 0.0F, SideConfigChipRenderer.SIZE, SideConfigChipRenderer.SIZE,
                    SideConfigChipRenderer.SIZE, SideConfigChipRenderer.SIZE);
        }
    }

    private static boolean isHovered(int mx, int my, int x, int y) {
        // Bounds are half-open on both axes. With the 2px gap between cells, no pixel hits two
        // cells and gap pixels hit none.
        return mx >= x && mx < x + CELL && my >= y && my < y + CELL;
    }

    /** Forwards a click on a cell to the host; returns whether any cell was hit. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Cells never overlap, so the first hit is the only hit.
        for (Direction face : Direction.values()) {
            CellPos cell = cellOf(face);
            if (cell == null) continue;
            int cx = cellX(cell);
            int cy = cellY(cell);
            if (mouseX >= cx && mouseX < cx + CELL
                    && mouseY >= cy && mouseY < cy + CELL) {
                host.onFaceClicked(face, button);
                return true;
            }
        }
        return false;
    }

    /** Resolve which face (if any) is currently under the cursor. */
    public Direction faceAt(double mouseX, double mouseY) {
        for (Direction face : Direction.values()) {
            CellPos cell = cellOf(face);
            if (cell == null) continue;
            int cx = cellX(cell);
            int cy = cellY(cell);
            if (mouseX >= cx && mouseX < cx + CELL
                    && mouseY >= cy && mouseY < cy + CELL) {
                return face;
            }
        }
        return null;
    }

    /** Resolve which chip (if any) is under the cursor across all six cells. */
    public SideConfigEndpoint chipAt(double mouseX, double mouseY) {
        for (Direction face : Direction.values()) {
            CellPos cell = cellOf(face);
            if (cell == null) continue;
            int cx = cellX(cell);
            int cy = cellY(cell);
            int padInner = 4;
            // The hit area stops at the inner padding on the left, right, top and bottom; its
            // bottom edge is cy + 24.
            if (mouseX < cx + padInner || mouseX >= cx + CELL - padInner) continue;
            if (mouseY < cy + padInner || mouseY >= cy + CELL - padInner) continue;
            // Both offsets are non-negative after the checks above, so the int cast floors them.
            int relX = (int) (mouseX - cx - padInner);
            int relY = (int) (mouseY - cy - padInner);
            int chipsPerRow = Math.max(1, (CELL - padInner * 2) / (SideConfigChipRenderer.SIZE + 2));
            // Each 10px step includes the 2px gap, so a gap to the right of or below a chip
            // resolves to that chip. Since relX < 20 and relY < 20, col and row are each 0 or 1.
            int col = relX / (SideConfigChipRenderer.SIZE + 2);
            int row = relY / (SideConfigChipRenderer.SIZE + 2);
            // The index is row-major, as in renderFace, so index k here is the k-th chip drawn. An
            // index past the list falls through to the next face.
            int idx = row * chipsPerRow + col;
            List<SideConfigEndpoint> assigned = config.endpointsAt(face);
            if (idx < 0 || idx >= assigned.size()) continue;
            return assigned.get(idx);
        }
        return null;
    }

    /** (col, row) pair on the grid — origin top-left. */
    public record CellPos(int col, int row) {}
}
