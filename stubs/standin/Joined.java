// Part of the host stand-in: what the host's registration points joined, so that the launcher
// (standin.Launcher) can report it. Stand-in register events and registries add to it.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Joined {
    private static final Map<String, List<String>> KINDS = new LinkedHashMap<>();

    private Joined() {
    }

    /** Records one joined thing of a kind ("blocks", "payloads", "menu screens", ...). */
    public static synchronized void add(String kind, Object name) {
        KINDS.computeIfAbsent(kind, k -> new ArrayList<>()).add(String.valueOf(name));
    }

    public static synchronized List<String> get(String kind) {
        return List.copyOf(KINDS.getOrDefault(kind, List.of()));
    }

    public static synchronized Map<String, List<String>> all() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        KINDS.forEach((k, v) -> copy.put(k, List.copyOf(v)));
        return copy;
    }

    public static synchronized void clear() {
        KINDS.clear();
    }
}
