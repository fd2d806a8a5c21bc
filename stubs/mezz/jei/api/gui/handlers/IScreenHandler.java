// Stand-in for JEI's mezz.jei.api.gui.handlers.IScreenHandler, written from this project's calls.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

/** Gives JEI the GUI properties of a screen that is not a container screen. */
@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    IGuiProperties apply(T screen);
}
