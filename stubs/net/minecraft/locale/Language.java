// Stand-in for the host's net.minecraft.locale.Language, written from this project's calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The loaded translations: every assets/<namespace>/lang/en_us.json found on the class path
 * (folders and jars), read once on first use.
 */
public class Language {
    private static volatile Language instance;

    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language(loadFromClassPath());
                }
                l = instance;
            }
        }
        return l;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        String v = entries.get(key);
        return v != null ? v : fallback;
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    private static Map<String, String> loadFromClassPath() {
        Map<String, String> out = new HashMap<>();
        String cp = System.getProperty("java.class.path", "");
        java.util.Set<String> entries = new java.util.LinkedHashSet<>(java.util.List.of(cp.split(File.pathSeparator)));
        try {
            // Under mvn exec:java the project's folders are only on the context class loader.
            for (java.net.URL url : java.util.Collections.list(
                    Thread.currentThread().getContextClassLoader().getResources("assets"))) {
                if ("file".equals(url.getProtocol())) {
                    entries.add(Path.of(url.toURI()).getParent().toString());
                }
            }
        } catch (IOException | java.net.URISyntaxException ignored) {
            // only the class path then
        }
        for (String entry : entries) {
            if (entry.isEmpty()) {
                continue;
            }
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root)) {
                    Path assets = root.resolve("assets");
                    if (!Files.isDirectory(assets)) {
                        continue;
                    }
                    try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
                        for (Path ns : namespaces) {
                            Path lang = ns.resolve("lang").resolve("en_us.json");
                            if (Files.isRegularFile(lang)) {
                                try (Reader r = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
                                    read(r, out);
                                }
                            }
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        Enumeration<? extends ZipEntry> e = zip.entries();
                        while (e.hasMoreElements()) {
                            ZipEntry z = e.nextElement();
                            String n = z.getName();
                            if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json")
                                    && n.split("/").length == 4) {
                                try (InputStream in = zip.getInputStream(z)) {
                                    read(new InputStreamReader(in, StandardCharsets.UTF_8), out);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // An unreadable entry is skipped; its keys show as themselves.
            }
        }
        return out;
    }

    private static void read(Reader reader, Map<String, String> out) {
        JsonElement root = JsonParser.parseReader(reader);
        if (root instanceof JsonObject o) {
            o.entrySet().forEach(e -> {
                if (e.getValue().isJsonPrimitive()) {
                    // Values are kept exactly as written, and values that are not primitives are
                    // skipped; the game's Language rewrites %d and %f style specifiers such as
                    // %1$d into %1$s and treats a value that is not a string as a parse error.
                    out.put(e.getKey(), e.getValue().getAsString());
                }
            });
        }
    }
}
