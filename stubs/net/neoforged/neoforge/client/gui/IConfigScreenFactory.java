// Stand-in for the host's net.neoforged.neoforge.client.gui.IConfigScreenFactory, written from this project's calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Builds a mod's config screen for the mods list (registered as an extension point). */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
