// Stand-in for the host's com.mojang.blaze3d.platform.Window, written from this project's calls.
package com.mojang.blaze3d.platform;

/** The game window: a fixed GUI-scaled size (no real window). */
public class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;
    private int guiScale = 3;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public int getScreenWidth() {
        return guiScaledWidth * guiScale;
    }

    public int getScreenHeight() {
        return guiScaledHeight * guiScale;
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }
}
