// Stand-in for the host's net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel, written from this project's calls.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.resources.Identifier;

/** An unbaked standalone model naming the model file it wraps; nothing is baked here. */
public final class SimpleUnbakedStandaloneModel<T> {
    private final Identifier model;

    private SimpleUnbakedStandaloneModel(Identifier model) {
        this.model = model;
    }

    public static <T> SimpleUnbakedStandaloneModel<T> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model);
    }

    public Identifier model() {
        return model;
    }

    @Override
    public String toString() {
        return String.valueOf(model);
    }
}
