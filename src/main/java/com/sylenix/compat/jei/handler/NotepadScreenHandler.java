/*
 * Tells JEI where the notepad screen's GUI sits. On each call, apply reads the frame position and
 * size and the full screen dimensions from the screen, then packs them into an immutable record.
 */
package com.sylenix.compat.jei.handler;

import com.sylenix.notepad.client.NotepadScreen;

import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;

import net.minecraft.client.gui.screens.Screen;

/**
 * JEI {@link IScreenHandler} for {@link NotepadScreen}: reports the notepad frame
 * and the screen size as the screen's GUI properties.
 */
public final class NotepadScreenHandler implements IScreenHandler<NotepadScreen> {

    @Override
    public IGuiProperties apply(NotepadScreen screen) {
        return new Properties(
                screen.frameLeft(), screen.frameTop(),
                screen.frameWidth(), screen.frameHeight(),
                screen.width, screen.height
        );
    }

    /**
     * The record components serve as the IGuiProperties accessors, so only screenClass is written
     * by hand.
     */
    private record Properties(int guiLeft, int guiTop,
                              int guiXSize, int guiYSize,
                              int screenWidth, int screenHeight) implements IGuiProperties {
        @Override
        public Class<? extends Screen> screenClass() {
            return NotepadScreen.class;
        }
    }
}
