package com.sylenix.client.gui.sideconfig;

import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Reusable per-endpoint chip — an 8×8 sprite chosen by the endpoint's kind and role.
 *
 * <p>The scheme:</p>
 * <ul>
 *   <li>{@link SideConfigEndpoint.Kind#ITEM} role {@link SideConfigEndpoint.Role#IN} →
 *       {@code chip_in.png}, label {@code I} (or {@code I1}, {@code I2}, … when there are
 *       several item inputs).</li>
 *   <li>{@link SideConfigEndpoint.Kind#ITEM} role {@link SideConfigEndpoint.Role#OUT} →
 *       {@code chip_out.png}, label {@code O} for the main item output, or {@code B} for
 *       a byproduct slot.</li>
 *   <li>{@link SideConfigEndpoint.Kind#FLUID} role {@link SideConfigEndpoint.Role#IN} →
 *       {@code chip_in.png}, label {@code F} (or {@code F1}, {@code F2}, … when there are
 *       several fluid inputs).</li>
 *   <li>{@link SideConfigEndpoint.Kind#FLUID} role {@link SideConfigEndpoint.Role#OUT} →
 *       {@code chip_out.png}, label {@code FO}.</li>
 *   <li>{@link SideConfigEndpoint.Kind#GAS} role any → {@code chip_gas.png}, label
 *       {@code G}.</li>
 * </ul>
 *
 * <p>The renderer is purely a {@link GuiGraphicsExtractor#blit} + {@link GuiGraphicsExtractor#fill}
 * wrapper; it does not own positional state. {@link SideConfigCubeNet} stacks these per cell
 * and {@link SideConfigDisabledTray} renders them in a horizontal row.</p>
 */
public final class SideConfigChipRenderer {

    /** Native sprite dimension. The chip textures live at 8×8 so blit sizes match exactly. */
    public static final int SIZE = 8;

    private static final Identifier CHIP_IN = Identifier.parse(
            "sylenix:textures/gui/sideconfig/chip_in.png");
    private static final Identifier CHIP_OUT = Identifier.parse(
            "sylenix:textures/gui/sideconfig/chip_out.png");
    private static final Identifier CHIP_GAS = Identifier.parse(
            "sylenix:textures/gui/sideconfig/chip_gas.png");

    /** Highlight colour, drawn as a 1px frame border around the chip. */
    private static final int HIGHLIGHT_FRAME = 0xFFFFD633;
    /** Pure white label ink. */
    private static final int LABEL_INK = 0xFFFFFFFF;

    private SideConfigChipRenderer() {
    }

    /**
     * Render a single chip at {@code (x, y)} top-left.
     *
     * @param endpoint which endpoint's role/kind drives the sprite choice.
     * @param shortLabel short text for the chip (e.g. {@code "I"}, {@code "B"}); not drawn.
     * @param selected when true, draws a highlight frame around the chip.
     */
    public static void draw(GuiGraphicsExtractor gfx, Font font, SideConfigEndpoint endpoint,
                            int x, int y, String shortLabel, boolean selected) {
        Identifier sprite;
        // Gas is tested before role, so a gas endpoint gets the gas sprite for either role.
        if (endpoint.kind() == SideConfigEndpoint.Kind.GAS) {
            sprite = CHIP_GAS;
        } else if (endpoint.role() == SideConfigEndpoint.Role.IN) {
            sprite = CHIP_IN;
        } else {
            sprite = CHIP_OUT;
        }
        // The source region and the texture size are both SIZE, so the full 8×8 texture is drawn
        // 1:1 with no scaling.
        gfx.blit(RenderPipelines.GUI_TEXTURED, sprite, x, y, 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);

        // fill's right and bottom bounds are exclusive. The four 1px strips therefore lie inside
        // the 8×8 footprint, over the sprite's edge pixels, and a selected chip keeps its size.
        if (selected) {
            // 1px frame around the chip.
            gfx.fill(x, y, x + SIZE, y + 1, HIGHLIGHT_FRAME);
            gfx.fill(x, y + SIZE - 1, x + SIZE, y + SIZE, HIGHLIGHT_FRAME);
            gfx.fill(x, y, x + 1, y + SIZE, HIGHLIGHT_FRAME);
            gfx.fill(x + SIZE - 1, y, x + SIZE, y + SIZE, HIGHLIGHT_FRAME);
        }

    }

    /**
     * Resolve the default short label for an endpoint. Input chips that share an
     * {@code (kind, role)} bucket get an index suffix via {@code multiIndexOrZero} — pass
     * the chip's 1-based position within that bucket, or 0 when the bucket has only one
     * endpoint. Items get {@code I/I1/I2}, {@code O/B}; fluids get {@code F/F1/F2} for
     * input and {@code FO} for the output.
     */
    public static String defaultLabel(SideConfigEndpoint endpoint, int multiIndexOrZero) {
        if (endpoint.kind() == SideConfigEndpoint.Kind.GAS) {
            return "G";
        }
        // Every kind other than ITEM and GAS takes the fluid letter.
        char kindCh = endpoint.kind() == SideConfigEndpoint.Kind.ITEM ? 'I' : 'F';
        if (endpoint.role() == SideConfigEndpoint.Role.IN) {
            // Worked: an item input with index 0 → "I"; with index 2 → "I2".
            return multiIndexOrZero == 0 ? String.valueOf(kindCh) : kindCh + Integer.toString(multiIndexOrZero);
        }
        // OUT — item ports label as O or B (byproduct detected from the endpoint id path).
        if (endpoint.kind() == SideConfigEndpoint.Kind.ITEM) {
            String path = endpoint.id().getPath();
            // Any id path containing "byproduct" as a substring is labelled B; every other item
            // output is labelled O.
            return path.contains("byproduct") ? "B" : "O";
        }
        // OUT fluid.
        return "FO";
    }

    /** Faint label colour for disabled-icon path. */
    public static int disabledLabelColor() {
        // Same colour as the tray's empty-placeholder text.
        return 0xFF8B7E6A;
    }
}
