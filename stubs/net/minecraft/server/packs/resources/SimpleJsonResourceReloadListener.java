// Stand-in for the host's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener, written from this project's calls.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads every JSON file the converter lists (e.g. data/&lt;ns&gt;/quest/*.json), decodes each with
 * the codec, and hands the map (file id without folder and extension -> value) to apply.
 * A file that fails to parse or decode is logged and skipped.
 */
public abstract class SimpleJsonResourceReloadListener<T> extends SimplePreparableReloadListener<Map<Identifier, T>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    @Override
    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> out = new LinkedHashMap<>();
        scanDirectory(manager, lister, codec, out);
        return out;
    }

    /** Reads and decodes every file the lister finds into {@code out}. */
    public static <T> void scanDirectory(ResourceManager manager, FileToIdConverter lister, Codec<T> codec,
                                         Map<Identifier, T> out) {
        for (Map.Entry<Identifier, Resource> e : lister.listMatchingResources(manager).entrySet()) {
            Identifier file = e.getKey();
            Identifier id = lister.fileToId(file);
            try (Reader reader = e.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
                result.resultOrPartial(msg -> LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, file, msg))
                        .ifPresent(value -> {
                            if (out.putIfAbsent(id, value) != null) {
                                throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                            }
                        });
            } catch (Exception ex) {
                LOGGER.error("Couldn't parse data file '{}' from '{}'", id, file, ex);
            }
        }
    }
}
