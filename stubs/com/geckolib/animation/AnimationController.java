// Stand-in for GeckoLib's com.geckolib.animation.AnimationController, written from this project's calls.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

/**
 * One named animation channel of an animatable. On each host tick ({@link #tick}) it calls its
 * state handler, which picks the animation and speed; nothing is drawn.
 */
public class AnimationController<T extends GeoAnimatable> {
    /** Picks the animation for this tick. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }

    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> stateHandler;
    private double animationSpeed = 1.0;
    private RawAnimation currentAnimation;
    private PlayState lastState = PlayState.STOP;
    private double animationTime;

    public AnimationController(String name, AnimationStateHandler<T> stateHandler) {
        this(name, 0, stateHandler);
    }

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
        return this;
    }

    public AnimationController<T> setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
        return this;
    }

    /** Host tick: runs the state handler for {@code animatable} and advances the play time. */
    public PlayState tick(T animatable) {
        PlayState state = stateHandler.handle(new AnimationTest<>(animatable, this));
        lastState = state == null ? PlayState.STOP : state;
        if (lastState == PlayState.CONTINUE) {
            animationTime += animationSpeed;
        } else {
            currentAnimation = null;
        }
        return lastState;
    }

    @Override
    public String toString() {
        return "AnimationController[" + name + ", " + currentAnimation + " x" + animationSpeed + "]";
    }
}
