// Stand-in for the host's net.minecraft.client.renderer.rendertype.RenderTypes, written from this project's calls.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** The render types the project asks for. */
public final class RenderTypes {
    /**
     * Each render type here is only a name and a translucent flag; Minecraft's carry real draw
     * state.
     */
    public static final RenderType LINES = new RenderType("lines", false);
    private static final RenderType CUTOUT_MOVING_BLOCK = new RenderType("cutout_moving_block", false);
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", true);
    private static final Map<Identifier, RenderType> ENTITY_CUTOUT = new ConcurrentHashMap<>();

    private RenderTypes() {
    }

    public static RenderType cutoutMovingBlock() {
        return CUTOUT_MOVING_BLOCK;
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }

    public static RenderType lines() {
        return LINES;
    }
}
