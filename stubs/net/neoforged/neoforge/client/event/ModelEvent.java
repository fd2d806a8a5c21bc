// Stand-in for the host's net.neoforged.neoforge.client.event.ModelEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/** Mod-bus events of the model loading. */
public abstract class ModelEvent extends Event {
    private static final Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> STANDALONE = new LinkedHashMap<>();

    protected ModelEvent() {
    }

    /** The mod registers its standalone models: {@code new ModelEvent.RegisterStandalone()}. */
    public static class RegisterStandalone extends ModelEvent {
        public RegisterStandalone() {
        }

        public <T> void register(StandaloneModelKey<T> key, SimpleUnbakedStandaloneModel<T> model) {
            synchronized (ModelEvent.class) {
                STANDALONE.put(key, model);
            }
            standin.Joined.add("standalone models", key);
        }
    }

    /**
     * Posted once models are baked: {@code new ModelEvent.BakingCompleted(modelManager)} (or with
     * no argument when there is no model manager).
     */
    public static class BakingCompleted extends ModelEvent {
        private final ModelManager modelManager;

        public BakingCompleted() {
            this(null);
        }

        public BakingCompleted(ModelManager modelManager) {
            this.modelManager = modelManager;
        }

        public ModelManager getModelManager() {
            return modelManager;
        }
    }
}
