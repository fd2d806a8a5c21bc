// The start: a short launcher that does the host's part (the loader's and the game's), as the
// host stand-in allows. It names no class of the mod; it finds the @Mod classes on the class path.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

public final class Launcher {
    private static final String MOD_MARKER = "Lnet/neoforged/fml/common/Mod;";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        boolean client = true;
        boolean names = false;
        for (String arg : args) {
            switch (arg) {
                case "--server" -> client = false;
                case "--client" -> client = true;
                case "--names" -> names = true;
                default -> {
                    System.err.println("usage: Launcher [--client|--server] [--names]");
                    System.exit(2);
                }
            }
        }
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        System.out.println("[host] starting as " + dist);

        // 1. Find the @Mod classes and construct each with (IEventBus, ModContainer).
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> mods = findMods(dist);
        if (mods.isEmpty()) {
            System.out.println("[host] no mod found on the class path");
        }
        for (Class<?> modClass : mods) {
            Mod mod = modClass.getAnnotation(Mod.class);
            System.out.println("[host] constructing " + mod.value() + " (" + modClass.getName() + ")");
            modClass.getConstructor(IEventBus.class, ModContainer.class)
                    .newInstance(modBus, new ModContainer(mod.value(), modBus));
            Joined.add("mods", modClass.getName());
        }
        modBus.start();

        // 3. Report what got joined.
        report(names);

        // 4. Commands from standard input.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                System.out.println("[host] no command dispatcher yet");
            }
        }
        System.out.println("[host] end of input, stopping");
    }

    static void report(boolean names) {
        for (Map.Entry<String, List<String>> e : Joined.all().entrySet()) {
            System.out.println("[joined] " + e.getKey() + ": " + e.getValue().size()
                    + (names ? " " + e.getValue() : ""));
        }
    }

    /** Scans the class-path folders for classes annotated with @Mod whose dist includes this one. */
    static List<Class<?>> findMods(Dist dist) throws IOException {
        List<Class<?>> common = new ArrayList<>();
        List<Class<?>> sided = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root)) {
                continue;
            }
            List<Path> classes;
            try (Stream<Path> walk = Files.walk(root)) {
                classes = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classes) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains(MOD_MARKER)) {
                    continue;
                }
                String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                Class<?> type;
                try {
                    type = Class.forName(name, false, Launcher.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null || !List.of(mod.dist()).contains(dist)) {
                    continue;
                }
                (mod.dist().length == Dist.values().length ? common : sided).add(type);
            }
        }
        common.addAll(sided);
        return common;
    }
}
