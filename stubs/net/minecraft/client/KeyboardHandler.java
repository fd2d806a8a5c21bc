// Stand-in for the host's net.minecraft.client.KeyboardHandler, written from this project's calls.
package net.minecraft.client;

/** Keyboard glue; the stand-in keeps a plain clipboard string. */
public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        this.clipboard = text == null ? "" : text;
    }
}
