// Stand-in for the host's net.minecraft.client.gui.GuiGraphicsExtractor, written from this project's calls.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * What screens and HUD layers draw into. Drawing does nothing in the stand-in; the window size,
 * the pose stack, the scissor stack, the text drawn and the tooltip asked for this frame are kept.
 */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private List<Component> tooltip;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Draws nothing in this stub, unlike the host class, which fills the rectangle with the color.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int color) {
    }

    /** A one-pixel frame of the given size. */
    public void outline(int x, int y, int width, int height, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder b = new StringBuilder();
        text.accept((i, style, cp) -> b.appendCodePoint(cp) != null);
        texts.add(b.toString());
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, false);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        texts.add(text.getString());
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        texts.add(text);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        // Pushes the rectangle exactly as given. The host class first intersects it with the
        // enclosing scissor area, so a nested scissor here keeps its full size.
        scissors.push(new int[] {x0, y0, x1, y1});
    }

    public void disableScissor() {
        // A call with nothing pushed is ignored here, whereas the host scissor stack throws on
        // underflow.
        if (!scissors.isEmpty()) {
            scissors.pop();
        }
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        this.tooltip = List.of(text);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, java.util.Optional<?> image, int x, int y) {
        this.tooltip = List.copyOf(lines);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        java.util.List<Component> out = new java.util.ArrayList<>();
        for (FormattedCharSequence line : lines) {
            out.add(Component.literal(FormattedCharSequence.plainText(line)));
        }
        this.tooltip = out;
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        this.tooltip = List.of(stack.getHoverName());
    }

    /** Stand-in: the text drawn into this frame, one entry a line, in the order drawn. */
    public List<String> texts() {
        return texts;
    }
}
