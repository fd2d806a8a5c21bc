// Stand-in for the host's net.minecraft.server.packs.PackType, written from this project's calls.
package net.minecraft.server.packs;

/** The two kinds of packs: client assets and server data. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /** The top folder of this kind of pack ("assets" or "data"). */
    public String getDirectory() {
        return directory;
    }
}
