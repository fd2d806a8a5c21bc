// Stand-in for GeckoLib's com.geckolib.animatable.manager.AnimatableManager, written from this project's calls.
package com.geckolib.animatable.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

/** The controllers of one animatable instance, built by its registerControllers. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final T animatable;
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(T animatable) {
        this.animatable = animatable;
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers()) {
            controllers.put(controller.getName(), controller);
        }
    }

    public T animatable() {
        return animatable;
    }

    /** Host tick: calls every controller's state handler once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        // This stub runs every controller's state handler straight from the manager's tick, in
        // registration order, whereas GeckoLib drives its controllers from render-time animation
        // processing.
        for (AnimationController controller : controllers.values()) {
            controller.tick(animatable);
        }
    }

    /** Collects the controllers an animatable adds in registerControllers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers;

        public ControllerRegistrar(List<AnimationController<?>> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(AnimationController<?>... added) {
            Collections.addAll(controllers, added);
            return this;
        }

        public List<AnimationController<?>> controllers() {
            return controllers;
        }
    }
}
