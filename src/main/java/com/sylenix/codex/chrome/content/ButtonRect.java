package com.sylenix.codex.chrome.content;

/**
 * Screen-space click rectangle with the action it triggers, gathered each frame.
 */
public record ButtonRect(int x, int y, int w, int h, Runnable action) {
    public boolean contains(int mx, int my) {
        // Half-open bounds: the right and bottom edges are outside, so adjacent hit zones
        // never both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
