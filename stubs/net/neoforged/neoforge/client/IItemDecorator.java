// Stand-in for the host's net.neoforged.neoforge.client.IItemDecorator, written from this project's calls.
package net.neoforged.neoforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

/** Draws extra decoration over an item in a slot; returns whether it drew anything. */
@FunctionalInterface
public interface IItemDecorator {
    boolean render(GuiGraphicsExtractor gfx, Font font, ItemStack stack, int x, int y);
}
