// Stand-in for JEI's mezz.jei.api.registration.IGuiHandlerRegistration, written from this project's calls.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IScreenHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Holds three GUI handler registrations; real JEI also registers recipe click areas here.
 */
public interface IGuiHandlerRegistration {
    <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                                                                      IGuiContainerHandler<T> handler);

    <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler);

    <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler);
}
