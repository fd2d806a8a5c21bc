// Stand-in for the host's net.minecraft.resources.FileToIdConverter, written from this project's calls.
package net.minecraft.resources;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import java.util.Map;

/** Maps ids to files under a folder with an extension ("quest" + ".json"), and back. */
public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public static FileToIdConverter json(String folder) {
        return new FileToIdConverter(folder, ".json");
    }

    public String prefix() {
        return prefix;
    }

    public String extension() {
        return extension;
    }

    /** sylenix:quest/foo.json -> sylenix:foo */
    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }

    /** Every file of the folder with the extension, by file id. */
    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, id -> id.getPath().endsWith(extension));
    }
}
