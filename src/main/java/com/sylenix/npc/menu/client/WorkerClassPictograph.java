package com.sylenix.npc.menu.client;

import com.sylenix.npc.api.WorkerClass;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Static 12×12 pictograph used by the menu UI. One glyph per {@link WorkerClass}.
 */
public final class WorkerClassPictograph {

    /**
     * Nominal glyph edge in pixels, measured from the (x, y) passed to paint.
     */
    public static final int SIZE = 12;

    private WorkerClassPictograph() {}

    public static void paint(GuiGraphicsExtractor g, WorkerClass cls, int x, int y, int argb) {
        // There is no default branch, so a new WorkerClass constant draws nothing until a case is
        // added here. A null class throws NullPointerException.
        switch (cls) {
            case LABORER     -> paintLaborer(g, x, y, argb);
            case OPERATOR    -> paintOperator(g, x, y, argb);
            case TECHNICIAN  -> paintTechnician(g, x, y, argb);
            case ENGINEER    -> paintEngineer(g, x, y, argb);
            case SPECIALIST  -> paintSpecialist(g, x, y, argb);
        }
    }

    /** Resolves a class selection's {@link Identifier} to a {@link WorkerClass}, defaulting to LABORER for unknown IDs. */
    public static WorkerClass classFromId(Identifier classId) {
        // Only the path's last segment counts and the namespace is ignored: "x/engineer" maps to
        // ENGINEER. Matching is case-sensitive, and anything unmatched falls back to LABORER.
        String tail = classId.getPath();
        int slash = tail.lastIndexOf('/');
        if (slash >= 0) tail = tail.substring(slash + 1);
        return switch (tail) {
            case "laborer"    -> WorkerClass.LABORER;
            case "operator"   -> WorkerClass.OPERATOR;
            case "technician" -> WorkerClass.TECHNICIAN;
            case "engineer"   -> WorkerClass.ENGINEER;
            case "specialist" -> WorkerClass.SPECIALIST;
            default           -> WorkerClass.LABORER;
        };
    }

    // --- shapes ---

    /** Two diagonal strokes crossing at the centre, spreading out again
     *  below it, with a block at each bottom corner. */
    private static void paintLaborer(GuiGraphicsExtractor g, int x, int y, int c) {
        // Upper-left stroke running down to the centre.
        plot2(g, x + 0, y + 1, c);
        // Consecutive 2×2 blocks offset by one pixel diagonally overlap, forming a 2 px thick
        // stroke.
        plot2(g, x + 1, y + 2, c);
        plot2(g, x + 2, y + 3, c);
        plot2(g, x + 3, y + 4, c);
        plot2(g, x + 4, y + 5, c);
        // Upper-right stroke running down to the centre.
        plot2(g, x + 10, y + 1, c); plot2(g, x + 9, y + 2, c);
        plot2(g, x +  8, y + 3, c); plot2(g, x + 7, y + 4, c);
        plot2(g, x +  6, y + 5, c);
        // Centre block where the strokes cross.
        g.fill(x + 5, y + 5, x + 7, y + 7, c);
        // Lower strokes spreading out from the centre.
        plot2(g, x + 4, y + 7, c); plot2(g, x + 3, y + 8, c); plot2(g, x + 2, y + 9, c);
        plot2(g, x + 6, y + 7, c); plot2(g, x + 7, y + 8, c); plot2(g, x + 8, y + 9, c);
        // Blocks at the bottom corners.
        g.fill(x +  0, y + 10, x +  4, y + 12, c);
        g.fill(x +  8, y + 10, x + 12, y + 12, c);
    }

    /** Rounded knob on a narrow vertical stem standing on a wide base. */
    private static void paintOperator(GuiGraphicsExtractor g, int x, int y, int c) {
        // Knob.
        g.fill(x + 4, y + 0, x + 8, y + 1, c);
        g.fill(x + 3, y + 1, x + 9, y + 4, c);
        // Knob underside and stem.
        g.fill(x + 4, y + 4, x + 8, y + 5, c);
        // The stem runs to y + 11, overlapping the base that starts at y + 10, so there is no gap
        // between them.
        g.fill(x + 5, y + 5, x + 7, y + 11, c);
        // Base.
        g.fill(x + 3, y + 10, x + 9, y + 12, c);
    }

    /** Wrench: a hollow square head at the top-left and a 2-px-thick
     *  diagonal shaft running down-right to the corner. */
    private static void paintTechnician(GuiGraphicsExtractor g, int x, int y, int c) {
        // Hollow square head: top, left, right and bottom edges.
        g.fill(x + 1, y + 0, x + 5, y + 1, c);
        g.fill(x + 1, y + 1, x + 2, y + 5, c);
        g.fill(x + 4, y + 1, x + 5, y + 5, c);
        g.fill(x + 1, y + 4, x + 5, y + 5, c);
        // Shaft, 6 segments going down-right, each 2×2.
        for (int i = 0; i < 6; i++) {
            // Segment i has its top-left corner at (5 + i, 5 + i), continuing the diagonal from
            // the head's bottom-right corner.
            plot2(g, x + 5 + i, y + 5 + i, c);
        }
    }

    /** Drafting compass: a hinge block at the top, two legs spreading
     *  downward, a crossbar between them and a foot under each leg. */
    private static void paintEngineer(GuiGraphicsExtractor g, int x, int y, int c) {
        // Hinge: 2×2 block at the top centre.
        g.fill(x + 5, y + 0, x + 7, y + 2, c);
        // Left leg, stepping down-left.
        for (int i = 0; i < 9; i++) {
            // Integer i / 2 shifts the leg one pixel every two rows. Offsets for i = 0..8 are
            // 0,0,1,1,2,2,3,3,4, so the left leg ends at x + 1 and the right leg at x + 9.
            int sx = x + 5 - i / 2;
            g.fill(sx, y + 2 + i, sx + 2, y + 3 + i, c);
        }
        // Right leg, stepping down-right.
        for (int i = 0; i < 9; i++) {
            int sx = x + 5 + i / 2;
            g.fill(sx, y + 2 + i, sx + 2, y + 3 + i, c);
        }
        // Crossbar.
        g.fill(x + 3, y + 7, x + 9, y + 8, c);
        // Feet.
        g.fill(x + 0, y + 10, x + 3, y + 12, c);
        g.fill(x + 9, y + 10, x + 12, y + 12, c);
    }

    /** Diamond outline drawn with single-pixel strokes, with a small
     *  wedge mark in its centre. */
    private static void paintSpecialist(GuiGraphicsExtractor g, int x, int y, int c) {
        // Top point (2 px).
        g.fill(x + 5, y + 0, x + 7, y + 1, c);
        // Upper edges widening out to the side points.
        plot(g, x + 4, y + 1, c); plot(g, x + 7, y + 1, c);
        plot(g, x + 3, y + 2, c); plot(g, x + 8, y + 2, c);
        plot(g, x + 2, y + 3, c); plot(g, x + 9, y + 3, c);
        plot(g, x + 1, y + 4, c); plot(g, x + 10, y + 4, c);
        plot(g, x + 0, y + 5, c); plot(g, x + 11, y + 5, c);
        // Lower edges narrowing to the bottom point.
        plot(g, x + 1, y + 6, c); plot(g, x + 10, y + 6, c);
        plot(g, x + 2, y + 7, c); plot(g, x + 9, y + 7, c);
        plot(g, x + 3, y + 8, c); plot(g, x + 8, y + 8, c);
        plot(g, x + 4, y + 9, c); plot(g, x + 7, y + 9, c);
        plot(g, x + 5, y + 10, c); plot(g, x + 6, y + 10, c);
        // Centre wedge.
        g.fill(x + 4, y + 4, x + 8, y + 5, c);
        g.fill(x + 5, y + 5, x + 7, y + 6, c);
    }

    /**
     * Single pixel at (x, y). plot2 below fills a 2×2 block with its top-left corner at (x, y).
     */
    private static void plot(GuiGraphicsExtractor g, int x, int y, int c) {
        g.fill(x, y, x + 1, y + 1, c);
    }

    private static void plot2(GuiGraphicsExtractor g, int x, int y, int c) {
        g.fill(x, y, x + 2, y + 2, c);
    }
}
