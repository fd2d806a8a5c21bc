// Stand-in for the host's net.minecraft.world.item.crafting.display.SlotDisplayContext, written from this project's calls.
package net.minecraft.world.item.crafting.display;

import net.minecraft.core.HolderLookup;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

/** The context slot displays resolve in: the registries of a level. */
public final class SlotDisplayContext {
    public static final ContextKey<HolderLookup.Provider> REGISTRIES = ContextKey.vanilla("registries");

    private SlotDisplayContext() {
    }

    public static ContextMap fromLevel(Level level) {
        return new ContextMap.Builder().withParameter(REGISTRIES, level.registryAccess()).create();
    }
}
