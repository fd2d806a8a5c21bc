// Stand-in for the host's net.neoforged.neoforge.client.model.standalone.StandaloneModelKey, written from this project's calls.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelDebugName;

/** Identity key of a standalone model (compared by identity, as the host does). */
public final class StandaloneModelKey<T> {
    private final ModelDebugName name;

    public StandaloneModelKey(ModelDebugName name) {
        this.name = name;
    }

    public ModelDebugName name() {
        return name;
    }

    @Override
    public String toString() {
        return name.debugName();
    }
}
