// Stand-in for the host's net.minecraft.client.renderer.Rect2i, written from this project's calls.
package net.minecraft.client.renderer;

/** An integer rectangle (x, y, width, height). */
public class Rect2i {
    private int xPos;
    private int yPos;
    private int width;
    private int height;

    public Rect2i(int x, int y, int width, int height) {
        this.xPos = x;
        this.yPos = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return xPos;
    }

    public int getY() {
        return yPos;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.xPos = x;
    }

    public void setY(int y) {
        this.yPos = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.xPos = x;
        this.yPos = y;
    }

    public boolean contains(int x, int y) {
        return x >= xPos && x <= xPos + width && y >= yPos && y <= yPos + height;
    }

    /**
     * This stub returns a new rectangle and leaves both inputs unchanged, unlike Minecraft's
     * Rect2i, which writes the overlap into this rectangle and returns it. With no overlap, width
     * or height is clamped to 0.
     */
    public Rect2i intersect(Rect2i other) {
        int x0 = Math.max(xPos, other.xPos);
        int y0 = Math.max(yPos, other.yPos);
        int x1 = Math.min(xPos + width, other.xPos + other.width);
        int y1 = Math.min(yPos + height, other.yPos + other.height);
        return new Rect2i(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
    }

    @Override
    public String toString() {
        return "Rect2i[" + xPos + "," + yPos + " " + width + "x" + height + "]";
    }
}
