// Stand-in for the host's net.minecraft.client.renderer.texture.SpriteContents, written from this project's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A sprite's image: its name and size in pixels. */
public record SpriteContents(Identifier name, int width, int height) {
}
