// Stand-in for GeckoLib's animation test (the argument of a controller's state handler), written from this project's calls.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

/** What a controller's state handler sees on each tick: the animatable and its controller. */
public final class AnimationTest<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;

    public AnimationTest(T animatable, AnimationController<T> controller) {
        this.animatable = animatable;
        this.controller = controller;
    }

    /** The animatable; typed by the caller's target, as the controllers read their own class. */
    @SuppressWarnings("unchecked")
    public <A extends T> A animatable() {
        return (A) animatable;
    }

    public AnimationController<T> controller() {
        return controller;
    }

    /** Sets the controller's animation and keeps playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
