// Stand-in for the host's net.minecraft.world.MenuProvider, written from this project's calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something that opens a menu: a title and a menu factory. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
