// Stand-in for JEI's mezz.jei.api.gui.handlers.IGhostIngredientHandler, written from this project's calls.
package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

/** Lets ingredients be dragged from JEI onto targets in a screen. */
public interface IGhostIngredientHandler<T extends Screen> {
    <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart);

    default void onComplete() {
    }

    /** An area of the screen that accepts a dropped ingredient. */
    interface Target<I> {
        Rect2i getArea();

        void accept(I ingredient);
    }
}
