package com.sylenix.tier.t1_mechanical.tools.clipboard;

import com.sylenix.tier.t1_mechanical.client.screen.ClipboardScreen;

import net.minecraft.client.Minecraft;

/**
 * Client-side handler — opens the {@link ClipboardScreen} when the
 * snapshot payload arrives.
 *
 * <p>Only called behind a client-dist check in {@link ClipboardNetwork},
 * so the server never touches this client-side reference.
 */
public final class ClipboardClientHandler {

    private ClipboardClientHandler() {}

    /**
     * Replaces whatever screen is open. This must run on the client main thread, which the
     * enqueued work in ClipboardNetwork ensures.
     */
    public static void openScreen(ClipboardSnapshot snapshot) {
        Minecraft.getInstance().setScreen(new ClipboardScreen(snapshot));
    }
}
