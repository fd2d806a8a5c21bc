/*
 * A 16x16 Button that keeps the superclass's click, focus and narration handling with the given
 * OnPress and replaces only the painting. Each frame it reads the isOpen supplier, so the plate
 * follows the panel's state without the button storing it.
 */
package com.sylenix.client.gui.sideconfig;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The wrench-icon toggle button for screens that support endpoint side
 * configuration. The plate switches to the highlight colour while the
 * panel is open or the button is hovered.
 */
public class SideConfigToggleButton extends Button {

    private static final Identifier WRENCH =
        Identifier.fromNamespaceAndPath("sylenix", "textures/gui/icon/wrench_16.png");

    private static final int SIZE = 16;

    /**
     * Read each frame instead of cached, so the plate updates as soon as the panel opens or
     * closes.
     */
    private final BooleanSupplier isOpen;

    public SideConfigToggleButton(
        int x, int y,
        OnPress onPress,
        BooleanSupplier isOpen
    ) {
        // Width and height are both SIZE, which is also the painted plate and icon size, so the
        // click area matches the plate.
        super(x, y, SIZE, SIZE, Component.translatable("sylenix.sideconfig.toggle"),
            onPress, Button.DEFAULT_NARRATION);
        this.isOpen = isOpen;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        boolean hovered = isHoveredOrFocused();
        boolean open = isOpen.getAsBoolean();

        int plate = open ? 0xFFD98A4A : 0xFFF3E9D2;
        // Hover or focus forces the highlight even when the panel is closed, so the plate looks
        // the same in both states.
        if (hovered) plate = 0xFFD98A4A;

        // The outline goes 1px outside the widget bounds, so the outline pixels are not part of
        // the click area.
        gfx.fill(x - 1, y - 1, x + SIZE + 1, y + SIZE + 1, 0xFF6A4418);
        gfx.fill(x, y, x + SIZE, y + SIZE, plate);
        gfx.blit(RenderPipelines.GUI_TEXTURED, WRENCH,
            x, y, 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);
    }
}
