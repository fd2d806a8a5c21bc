package com.sylenix.compat.jei.handler;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

/**
 * Generic JEI "exclusion area" handler for {@link AbstractContainerScreen}s: registers
 * the GUI frame area as a JEI exclusion zone so the ingredient panel won't overlap the
 * menu.
 *
 * <p>Plus {@link JeiExclusionAware}: if a screen implements this interface, the handler
 * appends any additional rectangles the screen reports via
 * {@link JeiExclusionAware#additionalExclusionRects()}.
 */
public class SylenixExclusionHandler<T extends AbstractContainerScreen<?>>
        implements IGuiContainerHandler<T> {

    /**
     * Screens implement this, not handlers. A screen without it gets only its frame excluded.
     */
    public interface JeiExclusionAware {
        /** Default: no additional exclusion rects. Override to add detached panels etc. */
        default List<Rect2i> additionalExclusionRects() { return List.of(); }
    }

    @Override
    public List<Rect2i> getGuiExtraAreas(T screen) {
        // Sized for the frame plus one extra rect, and grows if a screen reports more.
        List<Rect2i> rects = new ArrayList<>(2);
        // The frame covers the container background: left/top position with image width and
        // height.
        rects.add(new Rect2i(screen.getLeftPos(), screen.getTopPos(),
                screen.getImageWidth(), screen.getImageHeight()));
        if (screen instanceof JeiExclusionAware aware) {
            // The screen's rects are appended into this new list, after the frame.
            rects.addAll(aware.additionalExclusionRects());
        }
        return rects;
    }
}
