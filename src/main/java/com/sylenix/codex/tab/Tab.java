package com.sylenix.codex.tab;

/**
 * Identity of each tab in the Codex, with the display name shown for it.
 */
public enum Tab {
    HOME("Home"),
    PAGES("Pages"),
    QUESTS("Quests"),
    SETTINGS("Settings"),
    /** Research map view. */
    RESEARCH_MAP("Research"),
    /** Correspondence tray. */
    CORRESPONDENCE("Mail");

    private final String displayName;

    Tab(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Tab render/display order.
     */
    public static final Tab[] DISPLAY_ORDER = {HOME, RESEARCH_MAP, CORRESPONDENCE, PAGES, QUESTS, SETTINGS};
}
