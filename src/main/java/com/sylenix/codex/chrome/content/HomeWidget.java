package com.sylenix.codex.chrome.content;

/**
 * Widget rendered on the Home tab. Returned int is the y after this widget so
 * the next widget can place itself contiguously.
 */
@FunctionalInterface
public interface HomeWidget {
    /**
     * Callers chain widgets by passing each returned y into the next render.
     */
    int render(RenderContext ctx, int y);
}
