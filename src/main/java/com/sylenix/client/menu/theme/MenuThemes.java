package com.sylenix.client.menu.theme;

import com.sylenix.Config;

/**
 * The single client-side switch point: returns the {@link MenuTheme}
 * for the style chosen in {@link Config#menuTheme}.
 */
public final class MenuThemes {

    /** Which presentation a menu screen paints with. */
    public enum Style {
        SYLENIX,
        VANILLA;

        public MenuTheme theme() {
            // Any style other than VANILLA resolves to the Sylenix theme.
            return this == VANILLA ? VanillaTheme.INSTANCE : SylenixTheme.INSTANCE;
        }
    }

    private MenuThemes() {}

    public static MenuTheme current() {
        // The config is read on every call, so a style change applies to the next frame that asks.
        return Config.menuTheme().theme();
    }
}
