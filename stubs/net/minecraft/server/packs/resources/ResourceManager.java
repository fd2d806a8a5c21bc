// Stand-in for the host's net.minecraft.server.packs.resources.ResourceManager, written from this project's calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

/**
 * Finds pack files by id. The host's implementation is {@link MultiPackResourceManager}
 * (see {@code MultiPackResourceManager.fromClassPath(PackType)}).
 */
public interface ResourceManager {
    /** The file with this id (namespace + path under assets/ or data/), if any. */
    Optional<Resource> getResource(Identifier id);

    /** Every file under {@code folder} (in any namespace) whose id passes the filter, by id. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    /** As listResources, but each id with the files of every pack that has it, the earliest pack first. */
    Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter);

    Set<String> getNamespaces();

    default Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    default InputStream open(Identifier id) throws IOException {
        return getResourceOrThrow(id).open();
    }

    default BufferedReader openAsReader(Identifier id) throws IOException {
        return getResourceOrThrow(id).openAsReader();
    }
}
