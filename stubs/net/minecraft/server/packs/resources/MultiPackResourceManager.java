// Stand-in for the host's net.minecraft.server.packs.resources.MultiPackResourceManager, written from this project's calls.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/**
 * The host's resource manager: reads pack folders on disk, each holding {@code assets/} or
 * {@code data/} (e.g. target/classes). A later root wins over an earlier one for the same id.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> roots;

    /**
     * Takes pack folders directly, whereas Minecraft's constructor takes a list of PackResources.
     */
    public MultiPackResourceManager(PackType type, List<Path> roots) {
        this.type = type;
        this.roots = List.copyOf(roots);
    }

    /** A manager over every class-path folder that holds this pack type's top folder. */
    public static MultiPackResourceManager fromClassPath(PackType type) {
        // This class-path factory exists only in this stub; Minecraft's class has no such method.
        List<Path> roots = new ArrayList<>();
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Path.of(entry);
            if (Files.isDirectory(p.resolve(type.getDirectory())) && !roots.contains(p)) {
                roots.add(p);
            }
        }
        // Under mvn exec:java the project's folders are only on the context class loader.
        try {
            var urls = Thread.currentThread().getContextClassLoader().getResources(type.getDirectory());
            while (urls.hasMoreElements()) {
                var url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path p = Path.of(url.toURI()).getParent();
                    if (!roots.contains(p)) roots.add(p);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            // no further folders
        }
        return new MultiPackResourceManager(type, roots);
    }

    public PackType type() {
        return type;
    }

    public List<Path> roots() {
        return roots;
    }

    private Path file(Path root, Identifier id) {
        return root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
    }

    private static Resource resourceOf(Path root, Path file) {
        return new Resource(root.toString(), () -> Files.newInputStream(file));
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path f = file(roots.get(i), id);
            if (Files.isRegularFile(f)) {
                return Optional.of(resourceOf(roots.get(i), f));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        listResourceStacks(folder, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : roots) {
            Path top = root.resolve(type.getDirectory());
            for (String ns : namespacesIn(top)) {
                Path base = top.resolve(ns);
                Path dir = base.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> walk = Files.walk(dir)) {
                    walk.filter(Files::isRegularFile).sorted().forEach(f -> {
                        String rel = base.relativize(f).toString().replace(File.separatorChar, '/');
                        Identifier id = Identifier.fromNamespaceAndPath(ns, rel);
                        if (filter.test(id)) {
                            out.computeIfAbsent(id, k -> new ArrayList<>()).add(resourceOf(root, f));
                        }
                    });
                } catch (IOException e) {
                    // an unreadable folder lists nothing
                }
            }
        }
        return out;
    }

    private static Set<String> namespacesIn(Path top) {
        Set<String> out = new TreeSet<>();
        if (!Files.isDirectory(top)) return out;
        try (Stream<Path> s = Files.list(top)) {
            s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
        } catch (IOException e) {
            // none
        }
        return out;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (Path root : roots) {
            out.addAll(namespacesIn(root.resolve(type.getDirectory())));
        }
        return out;
    }
}
