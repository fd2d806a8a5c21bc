package com.sylenix.codex.client;

import com.sylenix.codex.CodexScreen;

import net.minecraft.client.Minecraft;

/**
 * Opens the Codex screen. Called only on the client side of the Field Journal's use.
 */
public final class CodexScreenOpener {
    private CodexScreenOpener() {}

    public static void open() {
        // This replaces whatever screen is currently open.
        Minecraft.getInstance().setScreen(new CodexScreen());
    }
}
