// Stand-in for the NeoForge loader's ModList, written from this project's calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The mods the launcher constructed (each ModContainer adds itself). */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<ModContainer> mods = new ArrayList<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    synchronized void add(ModContainer container) {
        mods.removeIf(m -> m.getModId().equals(container.getModId()));
        mods.add(container);
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.stream().anyMatch(m -> m.getModId().equals(modId));
    }

    public synchronized Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }
}
