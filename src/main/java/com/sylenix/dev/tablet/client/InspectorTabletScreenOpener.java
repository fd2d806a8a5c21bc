package com.sylenix.dev.tablet.client;

import net.minecraft.client.Minecraft;

/** Opens the inspector tablet screen on the client. */
public final class InspectorTabletScreenOpener {

    private InspectorTabletScreenOpener() {}

    public static void open() {
        // A new screen each time, so the active tab is read again from the cache's progress.
        Minecraft.getInstance().setScreen(new InspectorTabletScreen());
    }
}
