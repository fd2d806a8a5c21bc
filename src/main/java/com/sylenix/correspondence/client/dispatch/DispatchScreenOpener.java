package com.sylenix.correspondence.client.dispatch;

import com.sylenix.correspondence.dispatch.DispatchRegistry;
import com.sylenix.correspondence.dispatch.DispatchSpec;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Client-only entry point. Resolves the spec from {@link DispatchRegistry}
 * and opens {@link DispatchScreen}; unknown ids are ignored.
 */
public final class DispatchScreenOpener {

    private DispatchScreenOpener() {}

    public static void open(Identifier dispatchId) {
        // An id missing from the registry opens nothing and leaves the current screen in place.
        DispatchSpec spec = DispatchRegistry.get(dispatchId).orElse(null);
        if (spec == null) return;
        Minecraft.getInstance().setScreen(new DispatchScreen(spec));
    }
}
