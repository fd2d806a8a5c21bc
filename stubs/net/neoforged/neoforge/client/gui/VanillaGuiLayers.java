// Stand-in for the host's net.neoforged.neoforge.client.gui.VanillaGuiLayers, written from this project's calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

/** Ids of the game's own HUD layers, which mod layers are ordered against. */
public final class VanillaGuiLayers {
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");

    private VanillaGuiLayers() {
    }
}
