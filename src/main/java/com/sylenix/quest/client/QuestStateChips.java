package com.sylenix.quest.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Reusable atlas-chip blit helper. One source of truth for which UV row maps
 * to which semantic name, so changes to the atlas layout happen in one place.
 *
 * <p>Atlas dimensions: 32×64 PNG, four 32×16 chips stacked vertically.
 */
public final class QuestStateChips {

    private QuestStateChips() {}

    /** Atlas PNG (32×64). */
    public static final Identifier ATLAS = Identifier.fromNamespaceAndPath(
        "sylenix",
        "textures/gui/codex/quest_state_chips.png"
    );

    /**
     * Public so the HUD can reserve layout space for a chip.
     */
    public static final int CHIP_W = 32;
    public static final int CHIP_H = 16;
    private static final int ATLAS_W = 32;
    private static final int ATLAS_H = 64;

    /** Row Y offsets within the atlas. Single source of truth. */
    public enum Row {
        /**
         * Offsets step by CHIP_H. Four rows of 16 fill ATLAS_H of 64, so adding a row needs a
         * taller atlas and a new ATLAS_H.
         */
        ACTIVE (0),
        AVAILABLE (16),
        COMPLETE (32),
        PINNED (48);

        private final int v;
        Row(int v) { this.v = v; }
        public int vOffset() { return v; }
    }

    /**
     * Blit one chip at {@code (x, y)} using the
     * {@code RenderPipelines.GUI_TEXTURED} pipeline.
     */
    public static void blit(GuiGraphicsExtractor gfx, Row row, int x, int y) {
        // u stays 0 because the atlas is one chip wide. The atlas size lets blit turn pixel
        // offsets into texture coordinates.
        gfx.blit(
            RenderPipelines.GUI_TEXTURED,
            ATLAS,
            x,
            y,
            0.0F,
            (float) row.vOffset(),
            CHIP_W,
            CHIP_H,
            ATLAS_W,
            ATLAS_H
        );
    }
}
