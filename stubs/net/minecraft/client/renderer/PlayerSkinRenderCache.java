// Stand-in for the host's net.minecraft.client.renderer.PlayerSkinRenderCache, written from this project's calls.
package net.minecraft.client.renderer;

/** Caches player skins for heads; nothing to cache in the stand-in. */
public class PlayerSkinRenderCache {
}
