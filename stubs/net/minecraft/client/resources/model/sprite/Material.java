// Stand-in for the host's net.minecraft.client.resources.model.sprite.Material, written from this project's calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

/** A texture by id (a sprite in the block atlas). */
public record Material(Identifier texture) {
}
