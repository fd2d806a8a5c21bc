package com.sylenix.codex.chrome.content;

import com.sylenix.codex.chrome.BookFrameRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable rendering context for a single page. Holds the graphics context, the
 * Font, the bounded content area, the scroll offset, and the cursor y position
 * for the next block. Each block's {@code render()} reads / writes
 * {@link #cursorY}.
 *
 * <p>{@link #isVisible(int, int)} uses {@link #visibleH} and
 * {@link #scrollOffset} to tell whether a block falls inside the visible
 * area.</p>
 */
public final class RenderContext {

    public final GuiGraphicsExtractor gfx;
    public final Font font;
    public final BookFrameRenderer.Bounds bounds;

    /** Left x of content area. */
    public final int contentX;
    /** Top y of content area. */
    public final int contentTopY;
    /** Width of content area. */
    public final int contentW;
    /** Visible height of content area. */
    public final int visibleH;
    /** Current scroll offset in content-local pixels. */
    public final int scrollOffset;

    /** Mutable cursor: next block's y in CONTENT-LOCAL coords (origin = contentTopY). */
    public int cursorY;

    /** Click rectangles for links, built up during render. */
    public final List<ClickableLinkRect> linkRects;

    /** Click rectangles for buttons. */
    public final List<ButtonRect> buttonRects;

    /** Mouse position, or -1 when not supplied. */
    public final int mouseX;
    /**
     * Both mouse coordinates are -1 when built with the shortest constructor.
     */
    public final int mouseY;

    /** Optional current page id. */
    @Nullable
    public final net.minecraft.resources.Identifier pageId;

    /** Y positions recorded for rendered blocks. */
    public final List<Integer> blockYPositions;

    public RenderContext(
            GuiGraphicsExtractor gfx,
            Font font,
            BookFrameRenderer.Bounds bounds,
            int contentX,
            int contentTopY,
            int contentW,
            int visibleH,
            int scrollOffset,
            List<ClickableLinkRect> linkRects,
            List<ButtonRect> buttonRects,
            int mouseX,
            int mouseY,
            @Nullable net.minecraft.resources.Identifier pageId
    ) {
        // Every context starts with its own empty list, so positions never carry over between
        // renders.
        this.blockYPositions = new ArrayList<>();
        this.gfx = gfx;
        this.font = font;
        this.bounds = bounds;
        this.contentX = contentX;
        this.contentTopY = contentTopY;
        this.contentW = contentW;
        this.visibleH = visibleH;
        this.scrollOffset = scrollOffset;
        // The lists are kept by reference, and rects added during render land in the caller's
        // lists.
        this.linkRects = linkRects;
        this.buttonRects = buttonRects;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.pageId = pageId;
        // cursorY 0 means the top of the content area, before any scrolling.
        this.cursorY = 0;
    }

    public RenderContext(
            GuiGraphicsExtractor gfx,
            Font font,
            BookFrameRenderer.Bounds bounds,
            int contentX,
            int contentTopY,
            int contentW,
            int visibleH,
            int scrollOffset,
            List<ClickableLinkRect> linkRects,
            List<ButtonRect> buttonRects,
            int mouseX,
            int mouseY
    ) {
        this(gfx, font, bounds, contentX, contentTopY, contentW, visibleH, scrollOffset, linkRects, buttonRects, mouseX, mouseY, null);
    }

    public RenderContext(
            GuiGraphicsExtractor gfx,
            Font font,
            BookFrameRenderer.Bounds bounds,
            int contentX,
            int contentTopY,
            int contentW,
            int visibleH,
            int scrollOffset,
            List<ClickableLinkRect> linkRects,
            List<ButtonRect> buttonRects
    ) {
        // No mouse is supplied (-1, -1) and there is no page id.
        this(gfx, font, bounds, contentX, contentTopY, contentW, visibleH, scrollOffset, linkRects, buttonRects, -1, -1, null);
    }

    /** y in screen-space coordinates (for fill / drawString). */
    public int screenY(int contentY) {
        // Example: with contentTopY 40, contentY 100 and scrollOffset 80, the result is screen y
        // 60.
        return contentTopY + contentY - scrollOffset;
    }

    /** True if a block at content-local [startY, startY+h] is visible at this scroll. */
    public boolean isVisible(int contentY, int h) {
        int sy = screenY(contentY);
        // This tests half-open overlap with [contentTopY, contentTopY + visibleH). A block ending
        // exactly at the top edge, or starting exactly at the bottom edge, counts as hidden. A
        // zero-height block counts only when strictly inside.
        return sy + h > contentTopY && sy < contentTopY + visibleH;
    }
}
