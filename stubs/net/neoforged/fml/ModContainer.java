// Stand-in for the NeoForge loader's ModContainer, written from this project's calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** One loaded mod: its id, its mod bus, its configs and extension points. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final ModInfo modInfo;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new LinkedHashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.modInfo = new ModInfo(modId, readVersion(modId));
        ModList.get().add(this);
    }

    public String getModId() {
        return modId;
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    /** Records a config of the given type; its values are loaded (defaults) at once. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, this, fileName);
        configs.add(config);
        spec.acceptConfig(config);
        standin.Joined.add("config", fileName);
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    /** Reads the mod's version from META-INF/neoforge.mods.toml on the class path, if present. */
    private static String readVersion(String modId) {
        try (InputStream in = ModContainer.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) {
                return "0.0.0";
            }
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            int at = toml.indexOf("modId=\"" + modId + "\"");
            if (at < 0) {
                return "0.0.0";
            }
            Matcher m = Pattern.compile("version\\s*=\\s*\"([^\"]*)\"").matcher(toml.substring(at));
            return m.find() ? m.group(1) : "0.0.0";
        } catch (IOException e) {
            return "0.0.0";
        }
    }

    /** What the mod's metadata says about it. */
    public static final class ModInfo {
        private final String modId;
        private final Version version;

        ModInfo(String modId, String version) {
            this.modId = modId;
            this.version = new Version(version);
        }

        public String getModId() {
            return modId;
        }

        public Version getVersion() {
            return version;
        }
    }

    /** A mod version; toString gives it as written in the metadata. */
    public record Version(String text) {
        @Override
        public String toString() {
            return text;
        }
    }
}
