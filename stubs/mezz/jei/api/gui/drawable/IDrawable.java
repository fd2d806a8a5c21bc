// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable, written from this project's calls.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Something JEI can draw at a position (icons, backgrounds). */
public interface IDrawable {
    int getWidth();

    int getHeight();

    default void draw(GuiGraphicsExtractor gfx, int xOffset, int yOffset) {
    }
}
