package com.sylenix.codex.chrome.content;

import net.minecraft.resources.Identifier;

/**
 * Screen-space click rectangle of an in-page link, carrying the page it navigates to.
 */
public record ClickableLinkRect(int x, int y, int w, int h, Identifier targetPageId) {
    public boolean contains(int mx, int my) {
        // Half-open bounds, as ButtonRect.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
