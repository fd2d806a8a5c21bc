// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiProperties, written from this project's calls.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

/** Where a screen's GUI sits, so JEI can place itself beside it. */
public interface IGuiProperties {
    Class<? extends Screen> screenClass();

    int guiLeft();

    int guiTop();

    int guiXSize();

    int guiYSize();

    int screenWidth();

    int screenHeight();
}
