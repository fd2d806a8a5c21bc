/*
 * Lists the states shown for a station, each giving a language-key suffix (its lowercase name) and
 * an indicator dot colour.
 */
package com.sylenix.tier.t2_transport.data;

import com.sylenix.client.menu.theme.MenuTheme;

import java.util.Locale;

public enum StationStatus {
    NO_LOCO, IDLE, LOADING, UNLOADING, BLOCKED;

    public String langKeySuffix() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** 0 means the colour comes from the caller's theme. Hard-coded colours for
     *  LOADING / BLOCKED. */
    public int fixedDotColor() {
        return switch (this) {
            case LOADING  -> 0xFF6CB85A;
            case BLOCKED  -> 0xFFC65A2A;
            default       -> 0;
        };
    }

    /**
     * A nonzero fixed colour is returned first. Otherwise NO_LOCO and IDLE take the theme's muted
     * colour and UNLOADING its accent colour.
     */
    public int dotColor(MenuTheme theme) {
        int fixed = fixedDotColor();
        if (fixed != 0) return fixed;
        return switch (this) {
            case NO_LOCO, IDLE -> theme.mutedColor();
            case LOADING, BLOCKED -> fixed;
            case UNLOADING -> theme.accentColor();
        };
    }
}
